/*
 * Shows and edits the signed-in user's profile, kept in the shared UserManager user object. Text
 * fields go out to ChangeInfoActivity and come back through onActivityResult. Gender and birthday
 * are picked in dialogs on this screen. Name, phone, email, gender and birthday changes are
 * written onto that user object and pushed with setUserInfo. The avatar runs from camera or album,
 * through the system crop activity, into a saved file that updateHead uploads. If no cached
 * username exists, the user is fetched first and the views are filled in onActionSuccess.
 */
package com.quavalor.jy.qiche.activity.user;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavalor.jy.qiche.BaseActivity;
import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.UserApiImpl;
import com.quavalor.jy.qiche.core.listener.OnActionListener;
import com.quavalor.jy.qiche.core.manager.UserManager;
import com.quavalor.jy.qiche.models.UpdateHeadModel;
import com.quavalor.jy.qiche.models.UserInfo;
import com.quavalor.jy.qiche.utils.CustomToast;
import com.quavalor.jy.qiche.utils.FileUtil;
import com.quavalor.jy.qiche.utils.Util;
import com.quavalor.jy.qiche.view.MyDatePickerDialog;
import com.quavalor.jy.qiche.view.MyMenuDialog;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener, OnActionListener {

	private static final String TAG = "PersonalInfoActivity";
	
	/**
	 * Request codes for ChangeInfoActivity. Each is also sent as its "type" extra, so one screen
	 * can edit every field, and onActivityResult routes its "info" result back by the same code.
	 */
	public static final int NAME_INFO_REQUEST = 1001;
	public static final int PHONE_INFO_REQUEST = 1002;
	public static final int EMAIL_INFO_REQUEST = 1003;
	public static final int IDENTIFY_INFO_REQUEST = 1004;
	public static final int ADDRESS_INFO_REQUEST = 1005;

	/**
	 * Request codes for the avatar flow: 3012 for the camera or album result, 3013 for the crop
	 * result that carries the final bitmap.
	 */
	public static final int PHOTO_SELETED = 3012;
	public static final int PHOTO_SCROP = 3013;
	
	private ImageView headPhoto;
	private TextView myName;
	private TextView myPhone;
	private TextView myGender;
	private TextView myBirthday;
	private TextView myEmail;
	private TextView myIdentityCard;
	private TextView myAddress;
	private View myStoreLay;
	private View myStoreDivider;
	
	private UserManager userManager;
	private UserInfo user;
	
	/**
	 * Reused by every click that opens another screen. It only holds the most recently built
	 * intent.
	 */
	private Intent intent;
	
	private MyMenuDialog genderDialog;
	private MyMenuDialog imageDialog;
	
    /**
     * Birthday picker state, with the month zero-based as in Calendar. All three stay 0 until a
     * birthday is loaded or picked, and setBirthday treats mYear == 0 as "no date yet".
     */
    private int mYear;
    private int mMonth;
    private int mDay;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info);
	
		initBase();
		initView();
		initData();
	}

	private void initBase() {
		context = this;
		showTitleView(R.string.title_activity_personal_info);
		showBackView();
		showStatusView();
	}
	
	private void initView() {
		headPhoto = (ImageView) findViewById(R.id.photo);
		myName = (TextView) findViewById(R.id.my_name);
		myPhone = (TextView) findViewById(R.id.my_phone);
		myEmail = (TextView) findViewById(R.id.my_email);
		myGender = (TextView) findViewById(R.id.my_gender);
		myBirthday = (TextView) findViewById(R.id.my_birthday);
		myIdentityCard = (TextView) findViewById(R.id.my_identity_card);
		myAddress = (TextView) findViewById(R.id.my_address);
		myStoreLay = findViewById(R.id.layout_address);
		myStoreDivider = findViewById(R.id.my_store_divider);
		
		findViewById(R.id.layout_photo).setOnClickListener(this);
		findViewById(R.id.layout_gender).setOnClickListener(this);
		findViewById(R.id.layout_name).setOnClickListener(this);
		findViewById(R.id.layout_phone).setOnClickListener(this);
		findViewById(R.id.layout_email).setOnClickListener(this);
		findViewById(R.id.layout_identity_card).setOnClickListener(this);
		findViewById(R.id.layout_birthday).setOnClickListener(this);
		findViewById(R.id.layout_member_level).setOnClickListener(this);
		findViewById(R.id.layout_change_password).setOnClickListener(this);
	}
	
	private void initData() {
		userManager = UserManager.getInstance();
		user = userManager.getUser();
		Log.d(TAG, "initData.user = " + user);
		
		// A null username is taken to mean the cached user has not been loaded. The fetch reports
		// back through this activity's onActionSuccess, which fills the views; otherwise the cache
		// is shown at once.
		if (user.getUsername() == null) {
			userManager.getUserInfo(this);
		} else {
			updateUserInfo();
		}
	}

	@Override
	public void onClick(View v) {
		Log.d(TAG, "onClick.v = " + v);
		
		// When the user type is 2, every row is read-only and no click has any effect.
		// updateUserInfo shows the store row only for that same type.
		if (UserManager.getInstance().getUserType() == 2) {
			return;
		}
		
		switch (v.getId()) {
		// 头像
		case R.id.layout_photo:
			showImageDialog();
			break;
			
		// 昵称
		case R.id.layout_name:
			intent = new Intent(context, ChangeInfoActivity.class);
			intent.putExtra("type", NAME_INFO_REQUEST);
			// The current label text is passed as "info", so the edit screen starts from the shown
			// value.
			intent.putExtra("info", myName.getText());
			startActivityForResult(intent, NAME_INFO_REQUEST);
			break;
			
		// 手机
		case R.id.layout_phone:
			intent = new Intent(context, ChangeInfoActivity.class);
			intent.putExtra("type", PHONE_INFO_REQUEST);
			intent.putExtra("info", myPhone.getText());
			startActivityForResult(intent, PHONE_INFO_REQUEST);
			break;
			
		// 电子邮箱
		case R.id.layout_email:
			intent = new Intent(context, ChangeInfoActivity.class);
			intent.putExtra("type", EMAIL_INFO_REQUEST);
			intent.putExtra("info", myEmail.getText());
			startActivityForResult(intent, EMAIL_INFO_REQUEST);
			break;
			
		// 性别
		case R.id.layout_gender:
			showGenderDialog();
			break;
					
		// 生日
		case R.id.layout_birthday:
			setBirthday();
			break;
			
		// 从属汽车美容
		case R.id.layout_address:
			intent = new Intent(context, ChangeInfoActivity.class);
			intent.putExtra("type", ADDRESS_INFO_REQUEST);
			intent.putExtra("info", myAddress.getText());
			startActivityForResult(intent, ADDRESS_INFO_REQUEST);
			break;
			
		// 身份证
		case R.id.layout_identity_card:
			intent = new Intent(context, ChangeInfoActivity.class);
			intent.putExtra("type", IDENTIFY_INFO_REQUEST);
			intent.putExtra("info", myIdentityCard.getText());
			startActivityForResult(intent, IDENTIFY_INFO_REQUEST);
			break;
			
		// 会员等级
		case R.id.layout_member_level:
			intent = new Intent(context, MemberLevelActivity.class);
			startActivity(intent);
			break;

		// 修改密码
		case R.id.layout_change_password:
			intent = new Intent(context, ChangePasswordActivity.class);
			startActivity(intent);
			break;
		}
	}
	
    private void setBirthday() {
        //Get the current date as default date for pop date-picker
        if (mYear == 0) {
        	final Calendar calendar = Calendar.getInstance();
        	mYear = calendar.get(Calendar.YEAR);
        	mMonth = calendar.get(Calendar.MONTH);
        	mDay = calendar.get(Calendar.DAY_OF_MONTH);
        }
    	
    	Dialog dialog = new MyDatePickerDialog(context, mDateSetListener,
                mYear, mMonth, mDay);
    	
    	dialog.show();
    }
    
    DatePickerDialog.OnDateSetListener mDateSetListener =
    		new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, 
                                      int monthOfYear, int dayOfMonth) {
                	
                    mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;
                    // Both steps run: the label is refreshed locally, and the new date is written
                    // to the user and sent to the server.
                    updateDateDisplay();
                    updateDateInfo();
                }
            };
    
    /**
     * 更新出生年月日显示
     */
    private void updateDateDisplay() {
        // Month is zero-based, so 1 is added and single digits are zero-padded. For example, year
        // 2015, month 6, day 3 gives "2015年07月03日".
        StringBuilder sb = new StringBuilder().append(mYear).append("年")
        		.append(mMonth + 1 < 10?"0"+(mMonth+1):(mMonth+1))
        		.append("月")
        		.append(mDay < 10?"0"+mDay:mDay).append("日");
      
        Log.d(TAG, "updateDateDisplay.sb.toString() = " + sb.toString());
        myBirthday.setText(sb.toString());
    }
     
    /**
     * Expects the server format year-month-day with three dash-separated parts. "2015-07-31" sets
     * mMonth to 6 (7 − 1) so the picker opens on July. The label reuses the original strings,
     * keeping any zero padding. An empty or null date leaves both the fields and the label
     * unchanged.
     */
    private void updateDateDisplay(String date) {
    	if (!TextUtils.isEmpty(date)) {
    		String[] mdate = date.split("-");
    		mYear = Integer.valueOf(mdate[0]);
    		mMonth = Integer.valueOf(mdate[1])-1;
    		mDay = Integer.valueOf(mdate[2]);
    		myBirthday.setText(new StringBuilder().append(mdate[0]).append("年")
            		.append(mdate[1])
            		.append("月")
            		.append(mdate[2]).append("日"));
    	}
    }
    
    /** 
	 * 向服务器发送服务器端需要的时间格式 “2015-07-31” 
	 */ 
    private void updateDateInfo() { 
		// Builds the same zero-padded date with dashes. For example, 2015, month 6, day 3 gives
		// "2015-07-03".
		StringBuilder sb = new StringBuilder().append(mYear).append("-")
				.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
				.append("-")
				.append((mDay < 10) ? "0" + mDay : mDay);
		userManager.getUser().setBirthday(sb.toString());
		userManager.setUserInfo(updateUserInfoListener);
    }
    
    /**
     * Shared by every profile edit on this screen. Success only logs; failure shows the server
     * message as a toast. The label already changed is left as it is either way.
     */
    OnActionListener updateUserInfoListener = new OnActionListener() {
		
		@Override
		public void onActionSuccess() {
			Log.d(TAG, "upUserInfo.onActionSuccess");
		}
		
		@Override
		public void onActionFailure(int error, String message) {
			CustomToast.showToast(context, message);
			Log.d(TAG, "upUserInfo.onActionFailure.message = " + message);
		}
	};

	private void showGenderDialog() {
		
		// Built once on first use and reused. The window gravity is set right after the first
		// show, and later calls only re-show the dialog if it is hidden.
		if (genderDialog == null) {
			genderDialog = new MyMenuDialog(context);
			List<String> choiceList = new ArrayList<String>();
			choiceList.add(context.getString(R.string.male));
			choiceList.add(context.getString(R.string.female));
			
			genderDialog.setMenu(choiceList);
			genderDialog.setOnItmesClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (position == 0) {
						Log.d(TAG, "onItemClick: 男");
						myGender.setText("男");
						genderDialog.dismiss();
					} else {
						Log.d(TAG, "onItemClick: 女");
						myGender.setText("女");
						genderDialog.dismiss();
					}
					
					// Position 0 (male) is stored as sex "1" and position 1 (female) as "2".
					// updateUserInfo shows male only for "1".
					userManager.getUser().setSex(String.valueOf(position+1));
					userManager.setUserInfo(updateUserInfoListener);
				}
			});
			genderDialog.setOnNegativeListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					genderDialog.dismiss();
				}
			});
	        genderDialog.show();
	        genderDialog.getWindow().setGravity(Gravity.BOTTOM);
			
		} else if (!genderDialog.isShowing()){
			genderDialog.show();
		}
	}
	
	
	private void showImageDialog() {
		
		if (imageDialog == null) {
			imageDialog = new MyMenuDialog(context);
			List<String> choiceList = new ArrayList<String>();
			choiceList.add(context.getString(R.string.open_camera));
			choiceList.add(context.getString(R.string.my_album));
			
			imageDialog.setMenu(choiceList);
			imageDialog.setOnItmesClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
				
					// Position 0 opens the camera and any other position opens the album. Both
					// report back with PHOTO_SELETED.
					if (position == 0) {
						openCamare(PersonalInfoActivity.this);
						imageDialog.dismiss();
					} else {
						openAlbum(PersonalInfoActivity.this);
						imageDialog.dismiss();
					}
				}
			});
			imageDialog.setOnNegativeListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					imageDialog.dismiss();
				}
			});
			imageDialog.show();
			imageDialog.getWindow().setGravity(Gravity.BOTTOM);
			
		} else if (!imageDialog.isShowing()){
			imageDialog.show();
		}
	}
	
	/**
	 * Deletes the previous temp photo named in the "temp" preferences, then stores a new
	 * timestamped name. The name is committed before the camera starts because onActivityResult
	 * rebuilds the file path from that preference when the result has no data Uri.
	 */
	public static void openCamare(Activity context) {
		
        if (!FileUtil.avaiableSDCard()) {
            Util.shortToast(context, "没有检测到存储卡！");
            return;
        } else {
			Intent openCameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			SharedPreferences sp = context.getSharedPreferences("temp", 0);

			FileUtil.deletePhotoAtPathAndName(Environment.
					getExternalStorageDirectory().getAbsolutePath(), sp.getString("tempName", ""));

			String fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("tempName", fileName);
			editor.commit();

			// The camera writes its full-size image into this file instead of returning it in the
			// result intent.
			Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName));
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			context.startActivityForResult(openCameraIntent, PHOTO_SELETED);
		}
	}
	
	// 打开图库
	public static void openAlbum(Activity context) {

		// Requires external storage, like the camera path. Without it, only a toast is shown.
		if (!FileUtil.avaiableSDCard()) {
			Util.shortToast(context, "没有检测到存储卡！");
			return;
		} else {
			Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
			openAlbumIntent.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			context.startActivityForResult(openAlbumIntent, PHOTO_SELETED);
		}

	}
	
	public static void cropImage(Activity context, Uri uri, int outputX,
			int outputY, boolean scale) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		// From API 19, the Uri is turned into a file path by FileUtil.getPath and passed as a file
		// Uri; earlier versions, and a Uri with no file path, pass it unchanged.
		if (Build.VERSION.SDK_INT >= 19) {
			String url = FileUtil.getPath(context, uri);
			intent.setDataAndType(url == null ? uri : Uri.fromFile(new File(url)), "image/*");
		} else {
			intent.setDataAndType(uri, "image/*");
		}
		// Requests a square crop returned as a bitmap in the "data" extra ("return-data"), which
		// the PHOTO_SCROP branch reads. With scale false the output is 100×100, whatever the size
		// arguments.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", scale ? outputX : 100);
		intent.putExtra("outputY", scale ? outputX : 100);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		context.startActivityForResult(intent, PHOTO_SCROP);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// "info" is read before the result code is checked, only so it can be logged. Every branch
		// below runs only for RESULT_OK.
		String info = null;
		if (data != null && data.hasExtra("info")) {
			info = data.getStringExtra("info");
		}
		Log.d(TAG, "onActivityResult.requestCode = " + requestCode + " info: " + info);
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			Bitmap photo = null;
			File headFile = null;
			Uri imageUri = null;
			switch (requestCode) {
			case NAME_INFO_REQUEST:
				// Each of these three fields is updated only when the returned text differs from
				// the label. This avoids a server call when nothing changed.
				if (info != null && !info.equals(myName.getText().toString())) {
					myName.setText(info);
					userManager.getUser().setUsername(info);
					userManager.setUserInfo(updateUserInfoListener);
				}
				break;
				
			case PHONE_INFO_REQUEST:
				if (info != null && !info.equals(myPhone.getText().toString())) {
					myPhone.setText(info);
					userManager.getUser().setMobile(info);
					userManager.setUserInfo(updateUserInfoListener);
				}
				break;
				
			case EMAIL_INFO_REQUEST:
				if (info != null && !info.equals(myEmail.getText().toString())) {
					myEmail.setText(info);
					userManager.getUser().setEmail(info);
					userManager.setUserInfo(updateUserInfoListener);
				}
				break;
				
			case IDENTIFY_INFO_REQUEST:
				// For the identity card and the store address, only the label is updated; neither
				// value is written to the user or sent to the server.
				if (info != null && !info.equals(myIdentityCard.getText().toString())) {
					myIdentityCard.setText(info);
				}
				break;
				
			case ADDRESS_INFO_REQUEST:
				if (info != null && !info.equals(myAddress.getText().toString())) {
					myAddress.setText(info);
				}
				break;
				
			case PHOTO_SELETED:
				// A data intent with a Uri means that Uri is used. Otherwise the camera wrote to the
				// saved temp file, whose path is rebuilt here.
				if (data != null && data.getData() != null) {
					imageUri = data.getData();
				} else {
					SharedPreferences sp = getSharedPreferences("temp", 0);
					String fileName = sp.getString("tempName", "");
					Log.d(TAG, "onActivityResult.fileName = " + fileName);
					imageUri = Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), fileName));
				}
				
				// Called with 320×320 but scale false, so the crop returns 100×100.
				cropImage(this, imageUri, 320, 320, false);

				break;
				
			case PHOTO_SCROP:
				if (data != null) {
					photo = data.getParcelableExtra("data");
					if (photo != null) {
						Log.v(TAG, "width1:" + photo.getWidth() + " height1:"
								+ photo.getHeight());
						// The round version is only for display. The square crop bitmap is what
						// gets saved and uploaded.
						headPhoto.setImageBitmap(Util.toRoundBitmap(photo));
						headFile = null;
						if (FileUtil.avaiableSDCard()) {
							// Saved only when external storage is available. If not, headFile
							// stays null and no upload happens.
							headFile = FileUtil.saveBitmapToFile(Constant.CASH
									+ "head_photo.png", photo);
						}
						
						Log.d(TAG, "onActivityResult.headFile = " + headFile);
						
						if (headFile != null) {
							
							UserApiImpl userApi = new UserApiImpl();
							// On success, the JSON result is parsed into UpdateHeadModel and its
							// head path is stored on the user. A failure is only logged, and the
							// new avatar stays shown locally.
							userApi.updateHead(headFile, new ApiResult() {
								
								@Override
								public void onApiSuccess(String flag, JSONObject result) {
									Gson gson = new Gson();
									UpdateHeadModel updateHeadModel = gson.fromJson(result.toString(), UpdateHeadModel.class);
									user.setHead(updateHeadModel.getHead());
								}
								
								@Override
								public void onApiFailure(String flag, int code, String error) {
									Log.d(TAG, "onApiResult.code = " + code + ", error="+error);
								}
							});
						}
					}
				}
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * Callback for the getUserInfo fetch started in initData. It re-reads the now-loaded user
	 * before filling the views.
	 */
	@Override
	public void onActionSuccess() {
		user = userManager.getUser();
		updateUserInfo();
	}
	
	/**
	 * 更新用户资料（根据本地缓存的用户信息）
	 */
	private void updateUserInfo() {
		myName.setText(user.getUsername());
		myPhone.setText(user.getMobile());
		if (user.getHead() != null) {
			// Head is a server-relative path joined to Constant.DOMAIN. The default avatar shows
			// while loading and if the load fails.
			Picasso.with(context).load(Constant.DOMAIN + user.getHead()).placeholder(R.mipmap.ic_default_user_avatar).error(R.mipmap.ic_default_user_avatar).into(headPhoto);
		}
		updateDateDisplay(user.getBirthday()); 
		myGender.setText("1".equals(user.getSex()) ? "男" : "女");
		myEmail.setText(user.getEmail());
		if (UserManager.getInstance().getUserType() == 2) {
			myStoreLay.setVisibility(View.VISIBLE);
			myAddress.setText(user.getStore());
			myStoreDivider.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onActionFailure(int error, String message) {
		CustomToast.showToast(context, message);
		Log.d(TAG, "onActionFailure.message = " + message);
	}
}

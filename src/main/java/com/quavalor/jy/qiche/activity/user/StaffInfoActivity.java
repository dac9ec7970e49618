/*
 * Shows a staff member's profile and lets them change their password, signature and head photo. On
 * create, the fields are filled from the user cached in UserManager; if no username is loaded yet,
 * UserManager fetches the user first and the fields are filled in onActionSuccess. Tapping the
 * photo opens a two-item menu. When storage is available, the camera or the album starts under
 * PHOTO_SELETED. That result goes to a crop activity, and the cropped bitmap returned under
 * PHOTO_SCROP is shown, saved to a file and uploaded. Signature edits come back under
 * SIGNATURE_INFO_REQUEST and are written onto the same user object.
 */
package com.quavalor.jy.qiche.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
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
import com.quavalor.jy.qiche.view.MyMenuDialog;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 员工个人信息
 */
public class StaffInfoActivity extends BaseActivity implements View.OnClickListener, OnActionListener {
	private static final String TAG = "StaffInfoActivity";
	private TextView myName, myPhone, myEmail, myAddress, myDuty;
	private MyMenuDialog genderDialog;
	/**
	 * Labels loaded from R.array.staff_type; updateUserInfo picks one by using the user's staff
	 * type as an array index.
	 */
	private String[] staffTypeName;
	private UserManager userManager;
	/**
	 * The UserInfo taken from UserManager; onActivityResult changes its signature and head in
	 * place rather than on a copy.
	 */
	private UserInfo user;
	private Intent intent;

	/**
	 * SIGNATURE_INFO_REQUEST tags the signature editor's result, and PHOTO_SELETED is shared by
	 * both camera and album. PHOTO_SCROP equals the literal 3013 that cropImage passes, which is
	 * how crop results reach their case.
	 */
	public static final int SIGNATURE_INFO_REQUEST = 1005;
	public final static int PHOTO_SELETED = 3012;
	public final static int PHOTO_SCROP = 3013;
	private MyMenuDialog imageDialog;

	private ImageView headPhoto;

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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_staff_info);
		// The order matters: initBase sets context, which initData reads, and initView finds the
		// views that updateUserInfo writes into from initData.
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
		headPhoto = (ImageView) this.findViewById(R.id.photo);
		myName = (TextView) this.findViewById(R.id.my_name);
		myPhone = (TextView) this.findViewById(R.id.my_phone);
		myEmail = (TextView) this.findViewById(R.id.my_email);
		myAddress = (TextView) this.findViewById(R.id.my_address);
		myDuty = (TextView) this.findViewById(R.id.my_duty);
		this.findViewById(R.id.layout_change_password).setOnClickListener(this);
		this.findViewById(R.id.layout_signature).setOnClickListener(this);
		headPhoto.setOnClickListener(this);
	}

	private void initData() {
		staffTypeName = context.getResources().getStringArray(R.array.staff_type);
		Log.d(TAG, "initData.staffTypeName = " + staffTypeName);
		userManager = UserManager.getInstance();
		user = userManager.getUser();
		Log.d(TAG, "initData.user = " + user);
		// A null username means the user is not loaded yet. getUserInfo(this) reports back through
		// this activity's onActionSuccess or onActionFailure.
		if (user.getUsername() == null) {
			userManager.getUserInfo(this);
		} else {
			updateUserInfo();
		}
	}

	@Override
	public void onClick(View v) {
		Log.d(TAG, "onClick.v = " + v);
		switch (v.getId()) {
		case R.id.layout_change_password:
			intent = new Intent(context, ChangePasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.photo:
			showImageDialog();
			break;
		case R.id.layout_signature:
			intent = new Intent(context, ChangeSignatureActivity.class);
			// The current signature is sent as the "info" extra, and the editor is expected to
			// return its new text under the same key.
			intent.putExtra("info", user.getSignature());
			startActivityForResult(intent, SIGNATURE_INFO_REQUEST);
			break;
		default:
			break;
		}
	}

	private void showImageDialog() {
		// The dialog is built only on the first tap. Later taps reuse it and show it again only if
		// it is not already visible.
		if (imageDialog == null) {
			imageDialog = new MyMenuDialog(context);
			List<String> choiceList = new ArrayList<>();
			choiceList.add(context.getString(R.string.open_camera));
			choiceList.add(context.getString(R.string.my_album));
			imageDialog.setMenu(choiceList);
			imageDialog.setOnItmesClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Position 0 is the first menu entry, open_camera; any other position opens
					// the album.
					if (position == 0) {
						openCamare(StaffInfoActivity.this);
						imageDialog.dismiss();
					} else {
						openAlbum(StaffInfoActivity.this);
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
			// Gravity is set on the window once, after the first show; later shows reuse the same
			// window.
			imageDialog.getWindow().setGravity(Gravity.BOTTOM);
		} else {
			if (!imageDialog.isShowing()) {
				imageDialog.show();
			}
		}
	}

	/**
	 * 打开摄像头
	 * 
	 * @param activity
	 */
	public static void openCamare(Activity activity) {
		if (FileUtil.avaiableSDCard()) {
			Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The photo's file name is kept in the "temp" preferences so that onActivityResult can
			// rebuild the file Uri. This matters because the camera returns no Uri of its own.
			SharedPreferences shared = activity.getSharedPreferences("temp", 0);
			String tempName = shared.getString("tempName", "");
			// Deletes the file left by the previous capture before a new name is made, so at most
			// one temp photo stays in external storage.
			FileUtil.deletePhotoAtPathAndName(Environment.getExternalStorageDirectory().getAbsolutePath(), tempName);
			tempName = String.valueOf(System.currentTimeMillis()) + ".jpg";
			// 保存好名称
			SharedPreferences.Editor editor = shared.edit();
			editor.putString("tempName", tempName);
			// commit writes synchronously, so the name is stored before the camera starts and
			// onActivityResult can read it back.
			editor.commit();
			Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), tempName));
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			// As a static method, it delivers the result to the onActivityResult of the given
			// activity, not necessarily this one.
			activity.startActivityForResult(openCameraIntent, PHOTO_SELETED);
		} else {
			Util.shortToast(activity, "没有检测到存储卡！");
		}
	}

	/**
	 * 打开相册
	 * 
	 * @param activity
	 */
	public static void openAlbum(Activity activity) {
		if (FileUtil.avaiableSDCard()) {
			// GET_CONTENT returns the chosen image as a content Uri in data.getData(), which
			// onActivityResult checks before falling back to the camera file.
			Intent intent = new Intent("android.intent.action.GET_CONTENT");
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			activity.startActivityForResult(intent, PHOTO_SELETED);
		} else {
			Util.shortToast(activity, "没有检测到存储卡！");
		}
	}

	/**
	 * 剪切图片
	 */
	public static void cropImage(Activity activity, Uri uri, int outputX, int outputY, boolean scale) {
		// 裁剪图片意图
		Intent intent = new Intent("com.android.camera.action.CROP");
		// From KitKat on, the Uri is turned into a file path by FileUtil.getPath and passed on as
		// a file Uri; a Uri with no file path is passed on unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			String url = FileUtil.getPath(activity, uri);
			intent.setDataAndType(url == null ? uri : Uri.fromFile(new File(url)), "image/*");
		} else {
			intent.setDataAndType(uri, "image/*");
		}
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是剪切图片的宽高
		intent.putExtra("outputX", scale ? outputX : 100);
		intent.putExtra("outputY", scale ? outputX : 100);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		// The cropped bitmap comes back in the "data" extra, which the PHOTO_SCROP case reads.
		intent.putExtra("return-data", true); // 让刚才选择裁剪得到的图片显示在界面上
		activity.startActivityForResult(intent, 3013);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The extra is read before the switch, but only the SIGNATURE_INFO_REQUEST case uses it.
		String info = null;
		if (data != null && data.hasExtra("info")) {
			info = data.getStringExtra("info");
		}
		Log.d(TAG, "onActivityResult.requestCode = " + requestCode + " info: " + info);
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored. After a cancelled capture the stored temp name remains
		// and is deleted on the next openCamare.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SIGNATURE_INFO_REQUEST:
				// A null or unchanged signature leaves the user object as it is.
				if (info != null && !info.equals(user.getSignature())) {
					user.setSignature(info);
				}
				break;
			case PHOTO_SELETED:
				// Camera and album both report under PHOTO_SELETED. The album hands back a content
				// Uri in data; when data carries no Uri, the Uri is rebuilt from the file name that
				// openCamare stored under "tempName".
				Uri uri = null;
				if (data != null) {
					uri = data.getData();
				}
				if (uri == null) {
					SharedPreferences shared = getSharedPreferences("temp", 0);
					String fileName = shared.getString("tempName", "");
					Log.d(TAG, "onActivityResult.fileName = " + fileName);
					uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName));
				}
				cropImage(this, uri, 320, 320, false);

				break;
			case PHOTO_SCROP:
				// 获取裁剪的图片数据
				if (data != null) {
					Bitmap bitmap = data.getParcelableExtra("data");
					if (bitmap != null) {
						Log.v("StaffInfoActivity", "width1:" + bitmap.getWidth() + " height1:" + bitmap.getHeight());
						// The round bitmap is shown right away, before the upload. An upload
						// failure is only logged, so the view can keep a photo the server never
						// stored.
						headPhoto.setImageBitmap(Util.toRoundBitmap(bitmap));
						File headFile = null;
						if (FileUtil.avaiableSDCard()) {
							// The bitmap is saved only when storage is available; otherwise
							// headFile stays null and no upload happens.
							headFile = FileUtil.saveBitmapToFile(Constant.CASH + "head_photo.png", bitmap);
						}
						Log.d(TAG, "onActivityResult.headFile = " + headFile);
						if (headFile != null) {
							UserApiImpl userApiImpl = new UserApiImpl();
							userApiImpl.updateHead(headFile, new ApiResult() {
								@Override
								public void onApiSuccess(String flag, JSONObject result) {
									Gson gson = new Gson();
									UpdateHeadModel updateHeadModel = gson.fromJson(result.toString(),
											UpdateHeadModel.class);
									// Stores the server's head path on the user. Nothing is
									// redrawn here; updateUserInfo later prefixes it with
									// Constant.DOMAIN when loading it.
									user.setHead(updateHeadModel.getHead());
								}

								@Override
								public void onApiFailure(String flag, int code, String error) {
									Log.d(TAG, "onApiResult.code = " + code + ", error=" + error);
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

	@Override
	public void onActionSuccess() {
		// The user is read again because getUserInfo may have replaced the cached object since
		// initData.
		user = userManager.getUser();
		updateUserInfo();
	}

	private void updateUserInfo() {
		myName.setText(user.getUsername());
		myPhone.setText(user.getMobile());
		// With no head path, the photo view keeps whatever image the layout gave it.
		if (user.getHead() != null) {
			Picasso.with(context).load(Constant.DOMAIN + user.getHead())
					.placeholder(R.mipmap.ic_default_user_avatar).error(R.mipmap.ic_default_user_avatar)
					.into(headPhoto);
		}
		myAddress.setText(user.getStore());
		// getStaff_type() is used directly as an index, so it must lie within the staff_type
		// array's bounds.
		myDuty.setText(staffTypeName[user.getStaff_type()]);
	}

	@Override
	public void onActionFailure(int error, String message) {
		// On failure only the message is shown, and the profile fields stay as the layout left
		// them.
		CustomToast.showToast(context, message);
		Log.d(TAG, "onActionFailure.message = " + message);
	}
}

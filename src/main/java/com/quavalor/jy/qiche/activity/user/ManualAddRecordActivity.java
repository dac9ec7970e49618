/*
 * Adds a maintenance, repair or insurance record for one car. The "recordType" extra (0, 1 or 2)
 * picks the title texts, which extra rows are shown and which API does the submit. On start the
 * screen asks careRecordPage for the car's brand and model and fills the date with today. Dialogs
 * write mileage, insurance company and date into fields. Chosen photos arrive in onActivityResult
 * as Uris in a list shared with AddPicAdapter, and a Handler removes them on delete. Save
 * compresses up to three photos into files, checks the fields each type requires, and calls the
 * matching API. Its callback closes the screen or toasts the error.
 */
package com.quavalor.jy.qiche.activity.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.BaseActivity;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.adapter.AddPicAdapter;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.InsuranceApiImpl;
import com.quavalor.jy.qiche.core.api.RepairApiImpl;
import com.quavalor.jy.qiche.core.api.TakeCareApiImpl;
import com.quavalor.jy.qiche.utils.CustomToast;
import com.quavalor.jy.qiche.utils.ImageHelper;
import com.quavalor.jy.qiche.utils.SharedPrefUtils;
import com.quavalor.jy.qiche.utils.TimeRender;
import com.quavalor.jy.qiche.view.ChooseImagePopView;
import com.quavalor.jy.qiche.view.MyDatePickerDialog;
import com.quavalor.jy.qiche.view.MyGridView;
import com.quavalor.jy.qiche.view.dialog.EditDialog;
import com.quavalor.jy.qiche.view.roundImage.RoundedImageView;
import com.photoselector.model.PhotoModel;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ManualAddRecordActivity extends BaseActivity implements
		View.OnClickListener, ApiResult {

	private static final String TAG = "ManualAddRecordActivity";

	private ImageView carIcon;
	private TextView carBrandInfo;
	private TextView milesInfo;
	private TextView recordTime;
	private EditText descriptionInfo;
	private TextView descriptionPictureHint;
	private RoundedImageView recordImage1;
	private RoundedImageView recordImage2;
	private RoundedImageView recordImage3;
	private TextView addBtn;
	private TextView insuranceCompany;
	private TextView chooseTimeTitle;
	private TextView addRecordTitle;

	private int carId;
	private int recordType;
	private String miles;
	private String company;
	private String date;
	private String content;

	private String[] insuranceCompanies;
	private View layInsuranceCompany;

	private EditDialog milesDialog;

	private ChooseImagePopView mPopView;

	/** 新添加的添加图片按钮 **/
	private MyGridView gvAddPic;
	/**
	 * Holds image Uris, not bitmaps, in display order. The same list object is handed to
	 * AddPicAdapter, so changes here must be followed by notifyDataSetChanged.
	 */
	private List<Uri> bitmaps;
	private AddPicAdapter addPicAdapter;

	/* 处理新添加的照片删除消息 **/
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.arg1 is taken as the list index to drop; remove(int) removes by position, and an
			// index outside the list throws.
			bitmaps.remove(msg.arg1);
			addPicAdapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_record);
		initBase();
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Closes the image-source popup when returning from the camera or gallery, so it is not
		// left open over the screen.
		if (mPopView != null && mPopView.isShowing()) {
			mPopView.dismiss();
		}
	}

	private void initBase() {
		this.context = this;
		// Falls back to car id 1 when the extra is missing.
		carId = getIntent().getIntExtra("car_id", 1);
		// recordType indexes three-element arrays here and in initView, so any value outside 0..2
		// throws ArrayIndexOutOfBoundsException when the screen is set up.
		recordType = getIntent().getIntExtra("recordType", 0);
		int[] titleStrIds = { R.string.title_activity_manual_add_maintain_records,
				R.string.title_activity_manual_add_repair_records,
				R.string.title_activity_manual_add_insure_records };
		showTitleView(titleStrIds[recordType]);
		showBackView();
		showStatusView();
		// The save button's click reaches onClick as R.id.right_btn, which runs addRecord.
		showRightBtn(R.string.text_save).setOnClickListener(this);
	}

	private void initView() {
		carIcon = (ImageView) findViewById(R.id.car_icon);
		carBrandInfo = (TextView) findViewById(R.id.car_brand_info);
		milesInfo = (TextView) findViewById(R.id.miles_info);
		chooseTimeTitle = (TextView) findViewById(R.id.choose_time_title);
		recordTime = (TextView) findViewById(R.id.record_time);
		addRecordTitle = (TextView) findViewById(R.id.add_record_title);
		descriptionInfo = (EditText) findViewById(R.id.description_info);
		descriptionPictureHint = (TextView) findViewById(R.id.description_picture_hint);
		recordImage1 = (RoundedImageView) findViewById(R.id.record_image1);
		recordImage2 = (RoundedImageView) findViewById(R.id.record_image2);
		recordImage3 = (RoundedImageView) findViewById(R.id.record_image3);
		addBtn = (TextView) findViewById(R.id.add_btn);
		layInsuranceCompany = findViewById(R.id.lay_insurance_company);
		insuranceCompany = (TextView) findViewById(R.id.insurance_company);

		gvAddPic = (MyGridView) findViewById(R.id.gv_add_pic);
		bitmaps = new ArrayList<Uri>();
		addPicAdapter = new AddPicAdapter(this, mHandler, bitmaps, true);
		gvAddPic.setAdapter(addPicAdapter);
		milesInfo.setOnClickListener(this);
		recordTime.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		// The mileage row is made visible only for maintenance (0), and the company row only for
		// insurance (2). Only those two types ever get miles or company set through the dialogs.
		if (recordType == 0) {
			milesInfo.setVisibility(View.VISIBLE);
		}
		if (recordType == 2) {
			layInsuranceCompany.setVisibility(View.VISIBLE);
			insuranceCompany.setOnClickListener(this);
		}
		chooseTimeTitle.setText(new int[] { R.string.choose_maintain_time,
				R.string.choose_repair_time, R.string.choose_insurance_time }[recordType]);
		addRecordTitle.setText(new int[] { R.string.add_maintain_content,
				R.string.add_repair_content, R.string.add_insurance_content }[recordType]);
	}

	private void initData() {
		insuranceCompanies = getResources().getStringArray(R.array.insurance_company);
		// The reply comes back with flag "/api/care/record/page" and fills the car icon and model
		// text.
		TakeCareApiImpl.getDefault().careRecordPage(carId, this);
		// Seeds today's date and writes it to the date field and the date string, so a save
		// without opening the picker still has a date.
		setDate(false);
	}

	private void setMilesInfo() {
		milesDialog = new EditDialog.Builder(context).setTitle("车辆里程")
				.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton(R.string.text_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The raw dialog text is kept as miles, and the dialog is dismissed
						// explicitly only when that text is non-empty.
						miles = milesDialog.getContent();
						if (TextUtils.isEmpty(miles)) {
							CustomToast.showToast(context, "请输入里程数");
						} else {
							milesInfo.setText(miles + "km");
							milesDialog.dismiss();
						}
					}
				}).createView();
		milesDialog.show();
	}

	private void setInsuranceCompany() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setItems(insuranceCompanies, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the tapped row, used as an index into the same array the dialog
						// lists.
						company = insuranceCompanies[which];
						insuranceCompany.setText(company);
						dialog.dismiss();
					}
				});
		builder.show();
	}

	private int mYear;
	private int mMonth;
	private int mDay;

	private void setDate(boolean showDialog) {
		// mYear == 0 marks "not yet set". After the first call the fields keep the last picked
		// date, so the picker reopens on it.
		if (mYear == 0) {
			final Calendar c = Calendar.getInstance();
			mYear = c.get(Calendar.YEAR);
			mMonth = c.get(Calendar.MONTH);
			mDay = c.get(Calendar.DAY_OF_MONTH);
		}
		if (showDialog) {
			// Picking a date goes through mDateSetListener, which stores the values and refreshes
			// the display.
			Dialog dialog = new MyDatePickerDialog(context, mDateSetListener, mYear, mMonth, mDay);
			dialog.show();
		} else {

			updateDateDisplay();
		}
	}

	DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay();
		}
	};

	private void updateDateDisplay() {
		// Calendar months start at 0, so one is added and both parts are zero-padded: month index
		// 2 and day 5 give "-03-05".
		date = new StringBuilder().append(mYear).append("-")
				.append((mMonth + 1) < 10 ? ("0" + (mMonth + 1)) : (mMonth + 1)).append("-")
				.append((mDay < 10) ? ("0" + mDay) : mDay).toString();
		recordTime.setText(date);
		Log.d(TAG, "updateDateDisplay.date = " + date);
	}

	/**
	 * Expects at least three dash-separated integers; fewer parts or non-numeric text throws. It
	 * sets the picker fields and the view but does not assign the date string field.
	 */
	private void updateDateDisplay(String date) {
		if (!TextUtils.isEmpty(date)) {
			String[] mdate = date.split("-");
			mYear = Integer.valueOf(mdate[0]);
			mMonth = Integer.valueOf(mdate[1]) - 1;
			mDay = Integer.valueOf(mdate[2]);
			recordTime.setText(date);
		}
	}

	/**
	 * Same formatting as updateDateDisplay, but only updates the date string, not the on-screen
	 * text.
	 */
	private void updateDateInfo() {
		date = new StringBuilder().append(mYear).append("-")
				.append((mMonth + 1) < 10 ? ("0" + (mMonth + 1)) : (mMonth + 1)).append("-")
				.append((mDay < 10) ? ("0" + mDay) : mDay).toString();
		Log.d(TAG, "updateDateInfo.date = " + date);
	}

	private String getPhotoFileName() {
		// The name carries a millisecond timestamp, so files made in different milliseconds get
		// different names.
		return "img_" + TimeRender.getDate("yyyyMMddHHmmssSSS") + ".jpg";
	}

	private void addRecord() {

		content = descriptionInfo.getText().toString();

		File file1 = null;
		File file2 = null;
		File file3 = null;

		// Photos map in list order onto file1..file3, and unused slots stay null. The files are
		// built before the field checks below, so they are produced even when the save is then
		// rejected.
		if(bitmaps.size() == 3){
			file1 = ImageHelper.Bitmap2File(
					ImageHelper.compressImageFromFile((bitmaps.get(0)).getPath()), getPhotoFileName(), 90);
			file2 = ImageHelper.Bitmap2File(
					ImageHelper.compressImageFromFile((bitmaps.get(1)).getPath()), getPhotoFileName(), 90);
			file3 = ImageHelper.Bitmap2File(
					ImageHelper.compressImageFromFile((bitmaps.get(2)).getPath()), getPhotoFileName(), 90);
		}else if(bitmaps.size() == 2){
			file1 = ImageHelper.Bitmap2File(
					ImageHelper.compressImageFromFile((bitmaps.get(0)).getPath()), getPhotoFileName(), 90);
			file2 = ImageHelper.Bitmap2File(
					ImageHelper.compressImageFromFile((bitmaps.get(1)).getPath()), getPhotoFileName(), 90);
		}else if(bitmaps.size() == 1){
			file1 = ImageHelper.Bitmap2File(
					ImageHelper.compressImageFromFile((bitmaps.get(0)).getPath()), getPhotoFileName(), 90);
		}

		// date is normally non-empty here because initData already filled it.
		if (TextUtils.isEmpty(date)) {

			CustomToast.showToast(context, R.string.date_is_not_set);

		} else {

			switch (recordType) {
				// 保养
				case 0:
					// Maintenance requires both mileage and description text.
					if (TextUtils.isEmpty(miles) || TextUtils.isEmpty(content)) {
						CustomToast.showToast(context, R.string.content_is_not_completed);
					}else{
						showProgressDialog();
						TakeCareApiImpl.getDefault().addCareRecord(carId, date, miles, content, file1, file2, file3, this);
					}
					break;
				// 维修
				case 1:
					// Repair requires only the description. miles is passed as is and stays null
					// unless it was set earlier.
					if(TextUtils.isEmpty(content)){
						CustomToast.showToast(context, R.string.content_is_not_completed);
					}else{
						showProgressDialog();
						RepairApiImpl.getDefault()
								.addRepairRecord(carId, date, miles, content, file1, file2, file3,this);
					}
					break;
				// 保险
				case 2:
					// Insurance requires a chosen company and the description.
					if (TextUtils.isEmpty(company) || TextUtils.isEmpty(content)) {
						CustomToast.showToast(context, R.string.content_is_not_completed);
					}else{
						showProgressDialog();
						InsuranceApiImpl.getDefault().insuranceRecordAdd(carId, date, miles, company,
								content, file1, file2, file3,this);
					}
					break;
				default:
					;
			}
		}

	}

	@Override
	public void onClick(View v) {
		Log.d(TAG, "onClick.v = " + v);
		switch (v.getId()) {
			case R.id.miles_info:
				setMilesInfo();
				break;
			case R.id.record_time:
				setDate(true);
				break;
			case R.id.insurance_company:
				setInsuranceCompany();
				break;
			case R.id.add_btn:
				// Three photos is the cap; further adds are refused before the popup opens.
				if (bitmaps.size() == 3) {
					CustomToast.showToast(this, "您最多只能添加三张描述图片");
					return;
				}
				if (bitmaps.size() == 0) {
					CustomToast.showToast(this, "您最多只能添加三张描述图片");
				}
				if (mPopView == null) {
					mPopView = new ChooseImagePopView(this);
				}
				// Tells the popup how many photos are already chosen.
				mPopView.setCurSum(bitmaps.size());
				// A second tap on the add button closes an open popup instead of reopening it.
				if (mPopView.isShowing()) {
					mPopView.dismiss();
				} else {
					mPopView.showPopAtBottom(addBtn);
				}
				break;
			case R.id.right_btn:
				addRecord();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled or failed picker and camera results are ignored.
		if (resultCode != Activity.RESULT_OK  ) return;
		Uri uri = null;
		switch (requestCode) {
		// 单张图片
		case 1001:
			// A gallery pick returns its Uri in data. A camera shot returns none, so the path is
			// rebuilt from the file name saved under "temp" in shared preferences.
			if (data != null && data.getData() != null) {
				// 相册图片
				uri = data.getData();
			} else {
				// 拍照图片
				String fileName = SharedPrefUtils.getString(this, "temp", "");
				// ChooseImagePopView has the camera write it into Constant.PICS
				uri = Uri.fromFile(new File(Constant.PICS, fileName));
			}
			if (uri != null ) {
				bitmaps.add(uri);
				addPicAdapter.notifyDataSetChanged();
			}
			break;
		// 多选图片
		case 1002:
			// Multi-select returns a serialized list under "photos", and each original path is
			// appended as a file Uri.
			if (data != null && data.getExtras() != null) {
				List<PhotoModel> photos = (List<PhotoModel>) data.getExtras()
						.getSerializable("photos");
				if (photos != null && !photos.isEmpty()) {
					for (PhotoModel photo : photos) {
						uri = Uri.fromFile(new File(photo.getOriginalPath()));
						bitmaps.add(uri);
						addPicAdapter.notifyDataSetChanged();
					}
				}
			}
			break;
		}
	}

	private void updateCarInfo(CarInfo info) {
		// The brand value is appended to Constant.DOMAIN to form the icon URL that Picasso loads.
		Picasso.with(context).load(Constant.DOMAIN + info.getBrand()).into(carIcon);
		carBrandInfo.setText(info.getModel());
	}

	/**
	 * Gson target for the car reply; field names must match the JSON keys brand, car_id and model
	 * for values to be filled.
	 */
	class CarInfo {
		private String brand;
		private int car_id;
		private String model;

		public void setModel(String model) {
			this.model = model;
		}

		public void setCar_id(int car_id) {
			this.car_id = car_id;
		}

		public void setBrand(String brand) {
			this.brand = brand;
		}

		public String getModel() {
			return model;
		}

		public int getCar_id() {
			return car_id;
		}

		public String getBrand() {
			return brand;
		}
	};

	@Override
	public void onApiSuccess(String flag, JSONObject result) {
		hideProgressDialog();
		// The three add flags fall through to the same finish, so any successful save closes the
		// screen.
		switch (flag) {
			// 提交保养记录
			case "/api/care/record/add":
				// 提交维修记录
			case "/api/repair/record/add":
				// 提交保险记录
			case "/api/insurance/record/add":
				finish();
				break;
			case "/api/care/record/page":
				try {
					Gson gson = new Gson();
					// "d" must hold the car object as a JSON string. If the key is missing,
					// getString throws JSONException, which is only printed, and the header stays
					// empty.
					CarInfo carInfo = gson.fromJson(result.getString("d"), CarInfo.class);
					if (carInfo != null) {
						updateCarInfo(carInfo);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
		}

	}

	@Override
	public void onApiFailure(String flag, int code, String error) {
		// The screen stays open after a failure, so the user can correct the input and save again.
		hideProgressDialog();
		CustomToast.showToast(context, error);
	}

}

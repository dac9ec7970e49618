/*
 * Shows the details of one car, loaded from the server by the id passed in the launching intent.
 * onCreate registers the activity with ActivityManager, sets up the title bar, binds the views and
 * then sends the detail request with this activity as the callback. onApiSuccess parses the "d"
 * field into carInfo with Gson and fills the views through updateCarInfo, which splits the plate
 * into a province prefix, a letter and the remaining number. On failure a toast is shown, followed
 * by an empty screen for code 41 or a retry screen for non-positive codes. mYear, mMonth and mDay
 * hold the date shared by the expiry-date parsing, the date picker and the date label.
 */
package com.quavalor.jy.qiche.activity.user;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.ZZBaseActivity;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.UserApiImpl;
import com.quavalor.jy.qiche.models.CarDetailModel;
import com.quavalor.jy.qiche.utils.ActivityManager;
import com.quavalor.jy.qiche.utils.CustomToast;
import com.quavalor.jy.qiche.view.MyDatePickerDialog;
import com.squareup.picasso.Picasso;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowCarInfoActivity extends ZZBaseActivity implements ApiResult {
	private static final String TAG = "AllOrderActivity";
	private int carId;
	private int modelId;
	private String modelName;
	private String logoImage;
	private String miles;
	private String company;
	private String licenseNo;
	//上面是一些数据初始化
	private int mYear;
	private int mMonth;
	private int mDay;
	
	private String province;
	private String letter;
	
	/**
	 * Stays null until the detail response is parsed; the history click handler checks for this.
	 */
	private CarDetailModel carInfo;
	
	private ImageView carIcon;
	private TextView carBrandInfo;
	private TextView milesInfo;
	//车型
	private TextView provinceSpinner;
	private TextView letterSpinner;
	//省份和字母选择
	private TextView licenseNumber;
	//车牌号显示
	private TextView carLicenseNumber;
	//发动机号
	private TextView carFrameNumber;
	//车辆识别码
	private TextView carOwnerName;
	private TextView carOwnerNumber;
	
	private TextView carUserName;
	private TextView carUserNumber;
	//车辆使用人姓名和手机号
	private TextView insuranceCity;
	private TextView insuranceCompany;
	private TextView insuranceLimitDate;
	
	private TextView myCarHistory;
	
	
	private String[] insuranceCompanies;


	@Override
	public int getLayoutId() {
		return R.layout.activity_show_car_info;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().pushActivity(this);
		// Views are bound before initData sends the request, so they are set by the time the
		// response reaches updateCarInfo.
		initBase();
		initView();
		initData();
		//三个基本初始化过程
	}

	private void initBase() {
		context = this;
		showTitleView(R.string.title_activity_car_info);
		showBackView();
		showStatusView();
	}

	private void initView() {
		carIcon = (ImageView)findViewById(R.id.car_icon);
		carBrandInfo = (TextView)findViewById(R.id.car_brand_info);
		milesInfo = (TextView)findViewById(R.id.miles_info);
		//上面是车型相关
		provinceSpinner = (TextView)findViewById(R.id.province_spinner);
		letterSpinner = (TextView)findViewById(R.id.letter_spinner);
		licenseNumber = (TextView)findViewById(R.id.license_number);
		//上面是选择车牌相关
		carLicenseNumber = (TextView)findViewById(R.id.car_license_number);
		carFrameNumber = (TextView)findViewById(R.id.car_frame_number);
		//上面是发动机号和车架号
		carOwnerName = (TextView)findViewById(R.id.car_owner_name);
		carOwnerNumber = (TextView)findViewById(R.id.car_owner_number);
		//上面是车主姓名和车主手机相关
		
		carUserName = (TextView)findViewById(R.id.car_user_name);
		carUserNumber = (TextView)findViewById(R.id.car_user_number);
		//上面是车使用人姓名和手机相关
		
		insuranceCity = (TextView)findViewById(R.id.insurance_city);
		insuranceCompany = (TextView)findViewById(R.id.insurance_company);
		insuranceLimitDate = (TextView)findViewById(R.id.insurance_limit_date);
		//上面是保险公司各个信息相关的
		
		myCarHistory = (TextView)findViewById(R.id.my_car_history);
		//上面是我的车辆历史情况相关
		
		myCarHistory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CustomInfoActivity.class);
				// If the detail has not arrived yet, CustomInfoActivity is started without the
				// "account" extra.
				if (carInfo!=null) {
					intent.putExtra("account", carInfo.getAccount());
				}
				startActivity(intent);
			}
		});
	}

	private void initData() {
		//添加数据
		Intent mIntent = getIntent();
		// With no "car_id" extra no request is sent and the views keep their layout defaults; the
		// progress dialog is hidden again in both API callbacks.
		if (mIntent.hasExtra("car_id")) {
			carId = mIntent.getIntExtra("car_id", 0);
			Log.d(TAG, "initData.carId = " + carId);
			UserApiImpl.getDefault().userCarDetail(String.valueOf(carId), this);
			showProgressDialog();
			//获取车辆数据信息
		}

	}

	/**
	 * Runs only after carInfo has been parsed; the logo path is appended to Constant.DOMAIN, and
	 * the default badge image serves as both placeholder and error image.
	 */
	private void updateCarInfo() {
		//更换要显示的车辆
		Picasso.with(context).load(Constant.DOMAIN + carInfo.getLogo())
				.placeholder(R.mipmap.image_biaozhi)
				.error(R.mipmap.image_biaozhi)
				.into(carIcon);
		carBrandInfo.setText(carInfo.getName());
		miles = String.valueOf(carInfo.getMileage());
		milesInfo.setText(miles + "km");
		//里程显示
		
		String license_no = carInfo.getLicense_no();
		Log.d(TAG, "updateCarInfo.license_no = " + license_no);
		// Expects a non-null plate of at least two characters, or three when it starts with "WJ";
		// e.g. "AB12345" gives province "A", letter "B", number "12345", while "WJ12345" gives
		// "WJ", "1", "2345".
		if(license_no.startsWith("WJ")) {
			province = license_no.substring(0, 2);
			letter = license_no.substring(2, 3);
			licenseNo = license_no.substring(3);
		} 
		else {
			province = license_no.substring(0, 1);
			letter = license_no.substring(1, 2);
			licenseNo = license_no.substring(2);
		}
		
		//获取车牌号信息，并显示
		provinceSpinner.setText(province);
		//省份显示
		letterSpinner.setText(letter);
		//字母显示
		licenseNumber.setText(licenseNo);
		//牌号显示
		
		carLicenseNumber.setText(carInfo.getEngine_no());
		//发动机标识识别码
		carFrameNumber.setText(carInfo.getVin());
		//车架号显示
		
		carOwnerName.setText(carInfo.getOwner_name());
		carOwnerNumber.setText(carInfo.getOwner_mobile());
		//车主姓名信息和车主手机信息
		
		carUserName.setText(carInfo.getUser_name());
		carUserNumber.setText(carInfo.getUser_mobile());
		//更新车辆使用人信息
		
		insuranceCity.setText(carInfo.getCity());
		insuranceCompany.setText(carInfo.getCompany());
		// Also stores the parsed expiry date in mYear/mMonth/mDay; an empty date leaves the label
		// as it is.
		updateDateDisplay(carInfo.getExpire_date());
		//更新保险公司显示
	}

	/**
	 * 成功请求网络之后的回调方法，json解析
	 * @param flag
	 * @param result
     */
	@Override
	public void onApiSuccess(String flag, JSONObject result) {
		hideProgressDialog();
		// Only the car detail flag is handled; any other flag is just logged below.
		switch (flag) {
			case "/api/user/car/detail":
				try {
					//利用gson解析数据成实体类，再更新即可
					carInfo = new Gson().fromJson(result.getString("d"), CarDetailModel.class);
					Log.d(TAG, "onApiSuccess.carInfo = " + carInfo);
					
					updateCarInfo();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
		}
		Log.d(TAG, "onApiSuccess.result = " + result);
	}



	/**
	 * 弹出日期选择框
	 */
	private void setDate() {
		if(mYear == 0 ){
			final Calendar calendar = Calendar.getInstance();
			mYear = calendar.get(Calendar.YEAR);
			mMonth = calendar.get(Calendar.MONTH);
			mDay = calendar.get(Calendar.DAY_OF_MONTH);
		}
		// The chosen date comes back through mDateSetListener.
		Dialog dialog = new MyDatePickerDialog(context, mDateSetListener, mYear, mMonth, mDay);
		dialog.show();
	}

	DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
		                      int dayOfMonth) {
			// Stores the picked date, zero-based month included, so that setDate reopens the
			// picker on it.
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay();
			updateDateInfo();
		}
	};

	/**
	 * 更新日期显示
	 */
	private void updateDateDisplay() {
		// The month is shifted back to one-based and single digits are zero-padded; e.g. mMonth 2,
		// mDay 5 gives the "-03-05" part.
		StringBuilder dateText = new StringBuilder().append(mYear).append("-")
				.append((mMonth + 1) < 10 ? ("0" + (mMonth + 1)) : (mMonth + 1))
				.append("-")
				.append((mDay < 10) ? ("0" + mDay) : (mDay));
		insuranceLimitDate.setText(dateText.toString());
	}

	/**
	 * 更新日期显示
	 */
	private void updateDateDisplay(String date) {
		// Expects "year-month-day" with three numeric parts; fewer parts or non-numbers throw. The
		// month is decremented to match the zero-based convention, e.g. "-03-05" sets mMonth 2 and
		// mDay 5.
		if (!TextUtils.isEmpty(date)) {
			String[] mdate = date.split("-");
			mYear = Integer.valueOf(mdate[0]);
			mMonth = Integer.valueOf(mdate[1]) - 1;
			mDay = Integer.valueOf(mdate[2]);
			insuranceLimitDate.setText(date);
		}
	}

	private void updateDateInfo() {
		StringBuilder dateText = new StringBuilder().append(mYear).append("-")
				.append((mMonth + 1) < 10 ? ("0" + (mMonth + 1)) : (mMonth + 1))
				.append("-")
				.append((mDay < 10) ? ("0" + mDay) : (mDay));
	}

	@Override
	public void onApiFailure(String flag, int code, String error) {
		hideProgressDialog();
		CustomToast.showToast(ShowCarInfoActivity.this, error);
		// Positive codes come from the server and only 41 switches to the empty view; other
		// positive codes show just the toast.
		if (code > 0) {
			if (code == 41) {
				showEmpty(R.mipmap.ic_error_empty, error, "");
				return;
			}
		} else {
			String retry = getResources().getString(R.string.btn_get_vcode_retry);
			String errorTitle = getResources().getString(R.string.error_title_load_data);
			String errorContent = getResources().getString(R.string.error_content_no_network);
			showError(R.mipmap.ic_error_no_wifi, errorTitle, errorContent, retry, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showLoading();
					// Retrying resends the detail request, but only if the intent carries
					// "car_id".
					initData();
				}
			});
			return;
		}
	}
}

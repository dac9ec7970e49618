/*
 * Shows one maintenance, repair or insurance record passed in the intent, with titles and optional
 * sections chosen by recordType. The record's own fields are filled at once from the parcelable in
 * initView, via updateView. Only the car's logo and model come from the network: initData calls
 * careRecordPage, and onApiSuccess parses the "d" field into the inner CarInfo class and passes it
 * to updateCarInfo.
 */
package com.quavalor.jy.qiche.activity.user;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.BaseActivity;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.TakeCareApiImpl;
import com.quavalor.jy.qiche.models.MaintainRecordModel;
import com.quavalor.jy.qiche.view.dialog.EditDialog;
import com.quavalor.jy.qiche.view.roundImage.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowRecordDetailActivity extends BaseActivity implements ApiResult {
	private static final String TAG = "ManualAddRecordActivity";

	private int carId;
	private int recordType;
	
	private ImageView carIcon;
	private TextView carBrandInfo;
	private TextView milesInfo;
	private TextView chooseTimeTitle;
	private TextView recordTime;
	private TextView addRecordTitle;
	private TextView descriptionInfo;
	private RoundedImageView[] recordImage;
	private View layInsuranceCompany;
	private TextView insuranceCompany;
	private View layImage;
	
	private String miles;
	private String date;
	private String content;
	private String company;
	
	private EditDialog milesDialog;
	//对话框

	private MaintainRecordModel model;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_detail);

		initBase();
		initView();
		initData();

	}

	private void initBase() {
		context = this;
		// The car id defaults to 1 and recordType to 0; recordType must be 0, 1 or 2, because it
		// indexes three-element arrays here and in initView.
		carId = getIntent().getIntExtra("car_id", 1);
		recordType = getIntent().getIntExtra("recordType", 0);
		// May be null, and updateView then leaves the record fields at the layout defaults.
		model = getIntent().getParcelableExtra("recordDetail");
		Log.d(TAG, "initBase.carId = " + carId + " recordType = " + recordType + " record = " + model);

		int[] recordTitle = new int[] {R.string.title_activity_maintain_records_detail, R.string.title_activity_repair_records_detail, R.string.title_activity_insure_records_detail};
		showTitleView(recordTitle[recordType]);
		showBackView();
		showStatusView();
	}

	private void initView() {
		carIcon = (ImageView) findViewById(R.id.car_icon);
		carBrandInfo = (TextView) findViewById(R.id.car_brand_info);
		milesInfo = (TextView)findViewById(R.id.miles_info);
		
		chooseTimeTitle = (TextView) findViewById(R.id.choose_time_title);
		recordTime = (TextView) findViewById(R.id.record_time);
		addRecordTitle = (TextView) findViewById(R.id.add_record_title);
		descriptionInfo = (TextView) findViewById(R.id.description_info);
		
		recordImage = new RoundedImageView[3];
		recordImage[0] = (RoundedImageView)findViewById(R.id.record_image1);
		recordImage[1] = (RoundedImageView)findViewById(R.id.record_image2);
		recordImage[2] = (RoundedImageView)findViewById(R.id.record_image3);
		
		layInsuranceCompany = findViewById(R.id.lay_insurance_company);
		insuranceCompany = (TextView)findViewById(R.id.insurance_company);
		layImage = findViewById(R.id.lay_image);
		
		int[] recordTimeTitle = new int[] {R.string.maintain_time, R.string.repair_time, R.string.insurance_time};
		int[] recordContentTitle = new int[] {R.string.maintain_content, R.string.repair_content, R.string.insurance_content};

		chooseTimeTitle.setText(recordTimeTitle[recordType]);
		addRecordTitle.setText(recordContentTitle[recordType]);
		// The description starts as the content title and is replaced by the record's text in
		// updateView when a record exists.
		descriptionInfo.setText(recordContentTitle[recordType]);

		// Mileage is shown only for type 0 and the insurance company row only for type 2, even
		// when no record was passed.
		if (recordType==0) {
			milesInfo.setVisibility(View.VISIBLE);
		}
		
		if (recordType==2) {
			layInsuranceCompany.setVisibility(View.VISIBLE);
		}
		// Must run after all findViewById calls, since it writes to the bound views.
		updateView();
	}

	private void initData() {
		TakeCareApiImpl.getDefault().careRecordPage(carId, this);
	}

	private void updateCarInfo(CarInfo info) {
		// The brand field holds the logo path appended to Constant.DOMAIN; with no placeholder,
		// the view keeps its layout content until the image loads.
		Picasso.with(context).load(Constant.DOMAIN + info.getBrand()).into(carIcon);
		carBrandInfo.setText(info.getModel());
	}

	private void updateView() {
		if (model!=null) {
			if (recordType == 0) {
				milesInfo.setVisibility(View.VISIBLE);
				milesInfo.setText(model.getMileage() + "km");
			}

			if (recordType == 2) {
				layInsuranceCompany.setVisibility(View.VISIBLE);
				insuranceCompany.setText(model.getCompany());
			}
			recordTime.setText(model.getDate());
			descriptionInfo.setText(model.getDesc());

			List<MaintainRecordModel.ListImgEntity> imgList = model.getList_img();
			// Expects a non-null image list; only the first three images are shown, one per image
			// view, and unused views keep their layout content.
			for (int i = 0; i < imgList.size(); i++) {
				if (i < 3) {
					MaintainRecordModel.ListImgEntity imgEntity = imgList.get(i);
					String url = Constant.DOMAIN + imgEntity.getThumb();
					Log.d(TAG, "updateView.url = " + url);
					Picasso.with(context).load(url).into(recordImage[i]);
				}
			}
		}
	}
	
	
	@Override
	public void onApiSuccess(String flag, JSONObject result) {
		switch (flag) {
			case "/api/care/record/page":
				try {
					CarInfo carInfo = new Gson().fromJson(result.getString("d"), CarInfo.class);
					// Gson returns null for a JSON null payload, so the car header is then left
					// unchanged.
					if (carInfo!=null) {
						updateCarInfo(carInfo);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
		}
	}

	/**
	 * Failures are ignored, and the record fields already filled from the intent stay as they are.
	 */
	@Override
	public void onApiFailure(String flag, int code, String error) {

	}

	/**
	 * 记录页返回的车辆信息
	 */
	class CarInfo {

		/**
		 * Gson fills these fields by name, so they must match the JSON keys brand, car_id and
		 * model.
		 */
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
	}


}

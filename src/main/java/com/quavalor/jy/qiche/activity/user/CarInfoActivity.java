/*
 * Shows a form for one car's plate, mileage, engine and frame numbers, owner and user contacts and
 * insurance details, and sends it to the user API to add a new car or edit an existing one. When
 * the launching intent carries a car id, initData requests that car's detail, and onApiSuccess
 * parses the reply into carInfo and fills the form through updateCarInfo. Picker dialogs for
 * mileage, plate province, plate letter, insurance company and expiry date each write both a field
 * and the matching view. The confirm button runs checkCarInfo, which must pass before setCarInfo
 * copies the form into carInfo and the add-or-alter request is made; carId being zero selects add
 * mode throughout.
 */
package com.quavalor.jy.qiche.activity.user;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.UserApiImpl;
import com.quavalor.jy.qiche.core.manager.UserManager;
import com.quavalor.jy.qiche.interfaces.KeyboardListener;
import com.quavalor.jy.qiche.models.CarDetailModel;
import com.quavalor.jy.qiche.models.UserInfo;
import com.quavalor.jy.qiche.utils.ActivityManager;
import com.quavalor.jy.qiche.utils.CustomToast;
import com.quavalor.jy.qiche.view.ClearEditText;
import com.quavalor.jy.qiche.view.CustomDialog;
import com.quavalor.jy.qiche.view.MyDatePickerDialog;
import com.quavalor.jy.qiche.view.dialog.EditDialog;
import com.squareup.picasso.Picasso;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class CarInfoActivity extends BaseActivity implements ApiResult, View.OnClickListener {

    private static final String TAG = "AllOrderActivity";
    /**
     * Held in fields so that the keyboard listener built in the same expression can dismiss its
     * dialog once a value is picked.
     */
    private CustomDialog provinceDialog;
    private CustomDialog letterDialog;

    /**
     * Kept in a field because its own positive button reads the typed content back through it.
     */
    private EditDialog milesDialog;

    private TextView carBrandInfo;
    private TextView milesInfo;
    private TextView provinceSpinner;
    private ClearEditText licenseNumber;
    private TextView letterSpinner;
    private EditText carLicenseNumber;
    private EditText carFrameNumber;
    private EditText carOwnerName;
    private EditText carOwnerNumber;
    private EditText carUserName;
    private EditText carUserNumber;
    private EditText insuranceCity;
    private EditText insuranceCompany;
    private TextView insuranceLimitDate;

    private TextView myCarHistory;

    private ImageView carIcon;
    /**
     * Plate parts picked in the dialogs or split from a loaded plate; checkCarInfo joins them into
     * carLicenseNo, which setCarInfo then sends.
     */
    private String province;
    private String letter;
    private String licenseNo;
    private String carLicenseNo;
    private String company;

    /**
     * Mileage as plain text, kept apart from milesInfo because the view shows it with a "km"
     * suffix.
     */
    private String miles;
    private String logoImage;
    /**
     * Null until a detail reply arrives; setCarInfo creates a fresh model when adding a new car.
     */
    private CarDetailModel carInfo;
    /**
     * Zero means a new car is being added; a nonzero id comes from the intent and switches on edit
     * mode, the history link and the locked frame number field.
     */
    private int carId;
    private int modelId;
    private String modelName;
    private String[] insuranceCompanies;

    /**
     * Last chosen or loaded expiry date, with a zero-based month as Calendar and DatePicker use;
     * mYear of zero means no date yet, so setDate starts from today.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_info);
        // Registered so that popAllActivity, called after a successful add, can close this screen
        // along with the rest of the stack.
        ActivityManager.getInstance().pushActivity(this);
        initBase();
        initView();
        initData();
    }

    private void initBase() {
        context = this;
        showTitleView(R.string.title_activity_car_info);
        showBackView();
        showStatusView();
        // The title bar's right button acts as confirm and is handled by the right_btn case in
        // onClick.
        showRightBtn(R.string.text_confirm).setOnClickListener(this);;
    }

    private void initView() {
        carIcon = (ImageView) findViewById(R.id.car_icon);
        carBrandInfo = (TextView) findViewById(R.id.car_brand_info);
        milesInfo = (TextView) findViewById(R.id.miles_info);
        provinceSpinner = (TextView) findViewById(R.id.province_spinner);
        letterSpinner = (TextView) findViewById(R.id.letter_spinner);
        licenseNumber = (ClearEditText) findViewById(R.id.license_number);
        carLicenseNumber = (EditText) findViewById(R.id.car_license_number);
        carFrameNumber = (EditText) findViewById(R.id.car_frame_number);
        carOwnerName = (EditText) findViewById(R.id.car_owner_name);
        carOwnerNumber = (EditText) findViewById(R.id.car_owner_number);
        carUserName = (EditText) findViewById(R.id.car_user_name);
        carUserNumber = (EditText) findViewById(R.id.car_user_number);
        insuranceCity = (EditText) findViewById(R.id.insurance_city);
        insuranceCompany = (EditText) findViewById(R.id.insurance_company);
        insuranceLimitDate = (TextView) findViewById(R.id.insurance_limit_date);
        myCarHistory = (TextView) findViewById(R.id.my_car_history);

        milesInfo.setOnClickListener(this);
        provinceSpinner.setOnClickListener(this);
        letterSpinner.setOnClickListener(this);
        insuranceCompany.setOnClickListener(this);
        insuranceLimitDate.setOnClickListener(this);

        myCarHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The history screen needs a saved car, so with carId zero only a toast is shown.
                if (carId != 0) {
                    Intent intent = new Intent(context, MyCarHistoryActivity.class);
                    intent.putExtra("car_id", carId);
                    startActivity(intent);
                } else {
                    CustomToast.showToast(context, "请先完善爱车信息！");
                }
            }
        });
    }

    private void initData() {
        Intent intent = getIntent();

        // Edit mode: id and logo come from the car list, and the detail request fills the form
        // later in onApiSuccess; either API callback hides the progress dialog.
        if (intent.hasExtra("car_id")) {
            carId = intent.getIntExtra("car_id", 0);
            logoImage = intent.getStringExtra("brand_logo");
            Log.d(TAG, "initData.carId = " + carId);
            UserApiImpl.getDefault().userCarDetail(String.valueOf(carId), this);
            showProgressDialog();
        }

        if (intent.hasExtra("modelId")) {
            // The default of 1 is used only if the extra is present but not an int.
            modelId = intent.getIntExtra("modelId", 1);
            modelName = intent.getStringExtra("modelName");
            carBrandInfo.setText(modelName);
            Log.d(TAG, "initData.modelId = " + modelId + " modelName = " + modelName + " logoImage = " + logoImage);
        }

        if (carId == 0) {
            myCarHistory.setVisibility(View.GONE);
        } else {
            myCarHistory.setVisibility(View.VISIBLE);
        }

        if (carId != 0) {
            // An existing car's frame number stays read-only.
            carFrameNumber.setEnabled(false);
        }

        // Prefills owner name and mobile from the logged-in user; in edit mode the detail reply
        // arrives afterwards and updateCarInfo overwrites both.
        UserInfo user = UserManager.getInstance().getUser();
        if (user != null) {
            carOwnerName.setText(user.getUsername());
            carOwnerNumber.setText(user.getMobile());
        }
    }

    private void updateCarInfo() {
        // The logo path from the server is joined to Constant.DOMAIN, and the bundled image shows
        // while loading and on error.
        Picasso.with(context)
                .load(Constant.DOMAIN + carInfo.getLogo())
                .placeholder(R.mipmap.image_biaozhi)
                .error(R.mipmap.image_biaozhi)
                .into(carIcon);
        carBrandInfo.setText(carInfo.getName());

        miles = String.valueOf(carInfo.getMileage());
        milesInfo.setText(miles + "km");

        // Splitting needs at least two characters, or three for a "WJ" plate; for example
        // "WJA1234" gives province "WJ", letter "A" and number "1234".
        String license_no = carInfo.getLicense_no();
        Log.d(TAG, "updateCarInfo.license_no = " + license_no);
        // Plates starting with "WJ" carry a two-character province prefix
        if (license_no.startsWith("WJ")) {
            province = license_no.substring(0, 2);
            letter = license_no.substring(2, 3);
            licenseNo = license_no.substring(3);
        } else {
            province = license_no.substring(0, 1);
            letter = license_no.substring(1, 2);
            licenseNo = license_no.substring(2);
        }
        provinceSpinner.setText(province);
        letterSpinner.setText(letter);
        licenseNumber.setText(licenseNo);

        carLicenseNumber.setText(carInfo.getEngine_no());
        carFrameNumber.setText(carInfo.getVin());
        carOwnerName.setText(carInfo.getOwner_name());
        carOwnerNumber.setText(carInfo.getOwner_mobile());
        carUserName.setText(carInfo.getUser_name());
        carUserNumber.setText(carInfo.getUser_mobile());
        insuranceCity.setText(carInfo.getCity());
        insuranceCompany.setText(carInfo.getCompany());
        // Also parses the stored date into mYear, mMonth and mDay so the picker opens on it.
        updateDateDisplay(carInfo.getExpire_date());
    }

    /**
     * Must run after a passing checkCarInfo, since carLicenseNo is only built there; fields this
     * method does not set keep the values from the detail reply.
     */
    private void setCarInfo() {
        if (carInfo == null) {
            carInfo = new CarDetailModel();
            carInfo.setModel_id(String.valueOf(modelId));
            carInfo.setName(modelName);
        }
        carInfo.setMileage(miles);
        carInfo.setLicense_no(carLicenseNo);
        carInfo.setEngine_no(carLicenseNumber.getText().toString());
        carInfo.setVin(carFrameNumber.getText().toString());
        carInfo.setOwner_name(carOwnerName.getText().toString());
        carInfo.setOwner_mobile(carOwnerNumber.getText().toString());
        carInfo.setUser_name(carUserName.getText().toString());
        carInfo.setUser_mobile(carUserNumber.getText().toString());
        carInfo.setCity(insuranceCity.getText().toString());
        carInfo.setCompany(insuranceCompany.getText().toString());
        carInfo.setExpire_date(insuranceLimitDate.getText().toString());
    }

    /**
     * Checks the fields in a fixed order and toasts only the first failure; returns true only when
     * every check passes, and leaves the engine number and car user fields unchecked.
     */
    private boolean checkCarInfo() {
        boolean canContinue = false;

        // Re-read from the view because the user may have edited the number since it was loaded.
        licenseNo = licenseNumber.getText().toString();
        if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(letter) && !TextUtils.isEmpty(licenseNo) && licenseNo.length() >= 5) {
            // For example province "WJ", letter "A" and number "12345" give "WJA12345".
            carLicenseNo = province + letter + licenseNumber.getText().toString();
            if (TextUtils.isEmpty(miles)) {
                CustomToast.showToast(context, "请添加车辆里程！");
            } else if (!TextUtils.isEmpty(carFrameNumber.getText().toString()) && carFrameNumber.getText().toString().length() == 17) {
                if (TextUtils.isEmpty(carOwnerName.getText().toString())) {
                    CustomToast.showToast(context, "请添加车主姓名！");
                } else if (TextUtils.isEmpty(carOwnerNumber.getText().toString())) {
                    CustomToast.showToast(context, "请添加车主电话！");
                } else if (TextUtils.isEmpty(insuranceCity.getText().toString())) {
                    CustomToast.showToast(context, "请添加投保城市！");
                } else if (TextUtils.isEmpty(insuranceCompany.getText().toString())) {
                    CustomToast.showToast(context, "请添加投保公司！");
                } else if (TextUtils.isEmpty(insuranceLimitDate.getText().toString())) {
                    CustomToast.showToast(context, "请选择保险到期日！");
                } else {
                    canContinue = true;
                }
            } else {
                CustomToast.showToast(context, "请完善车架号！");
            }
        } else {
            CustomToast.showToast(context, "请完善车牌详细！");
        }

        return canContinue;
    }

    private void setMilesInfo() {
        // A new dialog is built on every tap.
        milesDialog =
               new EditDialog.Builder(context).setTitle("车辆里程")
                       .setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialogInterface, int which) {
                               dialogInterface.dismiss();
                           }
                       }).setPositiveButton(R.string.text_confirm, new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialogInterface, int which) {
                               // miles is overwritten even with empty text, so a cleared value
                               // stays blank on screen and later fails checkCarInfo; the dialog
                               // stays open until non-empty text is confirmed.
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

    private void setLicenseProvince() {
        // Choices come from the province_code resource array; an empty pick is ignored and the
        // dialog stays open.
        String[] letterStrings = getResources().getStringArray(R.array.province_code);
        provinceDialog =
                new CustomDialog.Builder(context).setMessage(letterStrings)
                        .setKeyboardListener(new KeyboardListener() {
                            @Override
                            public void getContent(String info) {
                                if (!TextUtils.isEmpty(info)) {
                                    province = info;
                                    provinceSpinner.setText(province);
                                    provinceDialog.dismiss();
                                }
                            }
                        }).createDialog();
        provinceDialog.show();
    }

    private void setLicenseLetter() {
        String[] letterStrings = getResources().getStringArray(R.array.letters);
        letterDialog =
                new CustomDialog.Builder(context).setMessage(letterStrings)
                        .setKeyboardListener(new KeyboardListener() {
                            @Override
                            public void getContent(String info) {
                                if (!TextUtils.isEmpty(info)) {
                                    letter = info;
                                    letterSpinner.setText(letter);
                                    letterDialog.dismiss();
                                }
                            }
                        }).createDialog();
        letterDialog.show();
    }

    private void setInsuranceCompany() {
        // Stored in a field so the item listener can map the tapped index back to the same array.
        insuranceCompanies = getResources().getStringArray(R.array.insurance_company);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setItems(insuranceCompanies, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        company = insuranceCompanies[which];
                        insuranceCompany.setText(company);
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    private void setDate() {
        // The picker opens on the last chosen or loaded date, or on today when none exists.
        if (mYear == 0) {
            final Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);
        }

        Dialog dialog = new MyDatePickerDialog(context, mDateSetListener, mYear, mMonth, mDay);
        dialog.show();
    }

    DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;
                    updateDateDisplay();
                    updateDateInfo();
                }
            };

    private void updateDateDisplay() {
        // Formats as year-month-day with month and day zero-padded; month index 2 and day 5 give
        // "-03-05" after the year.
        StringBuilder sb = new StringBuilder().append(mYear).append("-").append(((mMonth + 1) < 10) ? "0" + (mMonth + 1) : (mMonth + 1)).append("-").append((mDay < 10) ? "0" + mDay : mDay);
        insuranceLimitDate.setText(sb.toString());
    }

    /**
     * Expects three dash-separated numbers; empty text leaves both the fields and the view
     * unchanged.
     */
    private void updateDateDisplay(String date) {
        if (!TextUtils.isEmpty(date)) {
            String[] mdate = date.split("-");
            mYear = Integer.valueOf(mdate[0]);
            mMonth = Integer.valueOf(mdate[1]) - 1;
            mDay = Integer.valueOf(mdate[2]);
            insuranceLimitDate.setText(date);
        }
    }

    private void updateDateInfo() {
        new StringBuilder().append(mYear).append("-").append(((mMonth + 1) < 10) ? "0" + (mMonth + 1) : (mMonth + 1)).append("-").append((mDay < 10) ? "0" + mDay : mDay);
    }

    @Override
    public void onApiSuccess(String flag, JSONObject result) {
        hideProgressDialog();
        switch(flag){
            case "/api/user/car/detail":
                try {
                    carInfo = new Gson().fromJson(result.getString("d"), CarDetailModel.class);
                    Log.d(TAG, "onApiSuccess.carInfo = " + carInfo);
                    updateCarInfo();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "/api/user/car/add_or_alter":
                // After an add, every registered activity is closed; after an edit only this
                // screen finishes.
                if (carId == 0) {
                    CustomToast.showToast(context, R.string.add_car_successfully);
                    ActivityManager.getInstance().popAllActivity();
                } else {
                    CustomToast.showToast(context, R.string.edit_car_info_successfully);
                    finish();
                }
                break;
        }

        Log.d(TAG, "onApiSuccess.result = " + result);
    }

    @Override
    public void onApiFailure(String flag, int code, String error) {
        hideProgressDialog();
        CustomToast.showToast(context, error);
        Log.d(TAG, "onActionFailure.message = " + error);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.miles_info :
                setMilesInfo();
                break;
            case R.id.insurance_company :
                setInsuranceCompany();
                break;
            case R.id.province_spinner :
                setLicenseProvince();
                break;
            case R.id.letter_spinner :
                setLicenseLetter();
                break;
            case R.id.insurance_limit_date :
                setDate();
                break;
            case R.id.right_btn :
                // Nothing is sent unless validation passes; setCarInfo runs second because it
                // reads the plate that checkCarInfo assembles.
                if (checkCarInfo()) {
                    setCarInfo();
                    // "1" adds a new car, "2" edits an existing one
                    String type = carId == 0 ? "1": "2";
                    UserApiImpl.getDefault().userAddCar(type, carInfo, this);
                }
                break;
        }
    }
}

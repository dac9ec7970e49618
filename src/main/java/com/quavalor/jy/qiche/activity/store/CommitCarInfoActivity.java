/*
 * Collects a used-car listing (type, city, mileage, brand-time date, colour, contact name and
 * phone) and submits it through StoreApiImpl.addSecondCar for the store id carried by the
 * launching intent. Name and phone are prefilled from the current UserManager user. The date comes
 * from a picker and is written back in yyyy-MM-dd form. Submitting checks every field, shows a
 * progress dialog and passes this activity as the ApiResult callback. Success toasts and closes
 * the screen; failure hides the dialog and toasts the server error.
 */
package com.quavalor.jy.qiche.activity.store;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.quavalor.jy.qiche.BaseActivity;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.StoreApiImpl;
import com.quavalor.jy.qiche.core.manager.UserManager;
import com.quavalor.jy.qiche.utils.CustomToast;
import com.quavalor.jy.qiche.utils.TimeRender;
import com.quavalor.jy.qiche.view.ClearEditText;
import com.quavalor.jy.qiche.view.MyDatePickerDialog;
import com.quavalor.jy.qiche.view.injectview.InjectView;
import com.quavalor.jy.qiche.view.injectview.Injector;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class CommitCarInfoActivity extends BaseActivity implements View.OnClickListener, ApiResult, DatePickerDialog.OnDateSetListener {
    @InjectView(R.id.et_type)
    private ClearEditText etType;
    @InjectView(R.id.et_city)
    private ClearEditText etCity;
    @InjectView(R.id.et_mileage)
    private ClearEditText etMileage;
    /**
     * Bound to the same view id as tvBrandTime, so the validation in onClick reads the text that
     * onDateSet writes through the other field.
     */
    @InjectView(R.id.tv_brand_time)
    private TextView etBrandTime;
    @InjectView(R.id.et_car_color)
    private ClearEditText etCarColor;
    @InjectView(R.id.et_name)
    private ClearEditText etName;
    @InjectView(R.id.et_phone)
    private ClearEditText etPhone;
    @InjectView(R.id.tv_brand_time)
    private TextView tvBrandTime;
    @InjectView(R.id.tv_save_commit)
    private TextView tvSaveCommit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commit_car_info);
        // Injection has to run after setContentView and before initView, because the @InjectView
        // fields are looked up in the inflated layout and initView dereferences them.
        Injector.get(this).inject();
        initView();
    }

    private void initTitle() {
        showBackView();
        showStatusView();
        showTitleView(R.string.commit_car_info);
    }

    private void initView() {
        initTitle();
        // Each prefill runs only for a non-empty value, so a user with no mobile leaves the phone
        // field as the layout left it.
        if (UserManager.getInstance().getUser() != null) {
            if (!TextUtils.isEmpty(UserManager.getInstance().getUser().getUsername())) {
                etName.setText(UserManager.getInstance().getUser().getUsername());
            }
            if (!TextUtils.isEmpty(UserManager.getInstance().getUser().getMobile())) {
                etPhone.setText(UserManager.getInstance().getUser().getMobile());
            }
        }
        tvBrandTime.setOnClickListener(this);
        tvSaveCommit.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_brand_time:
                // The picker opens on today's date; Calendar months are 0-based, which onDateSet
                // adds one back to.
                Calendar calendar = Calendar.getInstance(Locale.getDefault());
                Date date = new Date();
                calendar.setTime(date);
                new MyDatePickerDialog(this, this, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.tv_save_commit:
                // The checks run in order and stop at the first empty field, and every field gives
                // the same "complete the information first" toast, so no field is singled out.
                if (TextUtils.isEmpty(etType.getText().toString())) {
                    CustomToast.showToast(this, "请先完善信息");
                } else if (TextUtils.isEmpty(etCity.getText().toString())) {
                    CustomToast.showToast(this, "请先完善信息");
                } else if (TextUtils.isEmpty(etMileage.getText().toString())) {
                    CustomToast.showToast(this, "请先完善信息");
                } else if (TextUtils.isEmpty(etBrandTime.getText().toString())) {
                    CustomToast.showToast(this, "请先完善信息");
                } else if (TextUtils.isEmpty(etCarColor.getText().toString())) {
                    CustomToast.showToast(this, "请先完善信息");
                } else if (TextUtils.isEmpty(etName.getText().toString())) {
                    CustomToast.showToast(this, "请先完善信息");
                } else if (TextUtils.isEmpty(etPhone.getText().toString())) {
                    CustomToast.showToast(this, "请先完善信息");
                } else {
                    showProgressDialog();
                    // store_id falls back to 0 when the launching intent lacks it, and mileage is
                    // sent as an int parsed from the field text rather than as a string.
                    StoreApiImpl.getDefault().addSecondCar(getIntent().getIntExtra("store_id", 0), etType.getText().toString(), etCity.getText().toString(), Integer.valueOf(etMileage.getText().toString()), etBrandTime.getText().toString(),
                            etCarColor.getText().toString(), etName.getText().toString(), etPhone.getText().toString(), this);
                }
                break;
        }
    }

    @Override
    public void onApiSuccess(String flag, JSONObject result) {
        // Closes the screen right after the toast.
        CustomToast.showToast(this, "提交成功！");
        finish();
    }

    @Override
    public void onApiFailure(String flag, int code, String error) {
        // The dialog opened on submit is dismissed here so the user can correct the form and
        // submit again.
        hideProgressDialog();
        CustomToast.showToast(this, error);
    }


    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        String month;
        // monthOfYear is 0-based, so it is shifted by one and zero-padded to two digits: a
        // monthOfYear of 2 becomes "03", and 10 becomes "11".
        if ((monthOfYear + 1) < 10) {
            month = "0" + (monthOfYear + 1);
        } else {
            month = "" + (monthOfYear + 1);
        }

        String day;
        if (dayOfMonth < 10) {
            day = "0" + dayOfMonth;
        } else {
            day = "" + dayOfMonth;
        }
        // Both sides are parsed with the same yyyy-MM-dd pattern; only a date strictly later than
        // the TimeRender date string is rejected with a toast, leaving the field unchanged, while
        // that same day is accepted.
        if (TimeRender.getTime("yyyy-MM-dd", (year + "-" + month + "-" + day)).getTime() > (TimeRender.getTime("yyyy-MM-dd", TimeRender.getDate("yyyy-MM-dd")).getTime())) {
            CustomToast.showToast(this, "设置日期应小于当前日期");
        } else {
            tvBrandTime.setText(year + "-" + month + "-" + day);
        }
    }
}

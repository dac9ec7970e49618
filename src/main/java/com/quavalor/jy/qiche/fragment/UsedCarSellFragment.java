/*
 * Shows a form for offering a used car for sale, prefilled with the logged-in user's name and
 * mobile when available, and submits it through StoreApiImpl.addSecondCar. A date picker fills the
 * brand time field and refuses days later than the current day. Submitting requires checkLogin to
 * pass and every field to be filled. The fragment itself receives the reply as the ApiResult,
 * hiding the progress dialog and then either finishing the activity or showing the error message.
 */
package com.quavalor.jy.qiche.fragment;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.ZZBaseFragment;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.StoreApiImpl;
import com.quavalor.jy.qiche.core.manager.UserManager;
import com.quavalor.jy.qiche.utils.CustomToast;
import com.quavalor.jy.qiche.utils.TimeRender;
import com.quavalor.jy.qiche.view.ClearEditText;
import com.quavalor.jy.qiche.view.MyDatePickerDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class UsedCarSellFragment extends ZZBaseFragment implements ApiResult, View.OnClickListener, DatePickerDialog.OnDateSetListener {

    private View contentView;
    private ClearEditText
            etType, etCity, etMileage,
            etCarColor, etName, etPhone;
    /**
     * etBrandTime and tvBrandTime are both bound to tv_brand_time, so they are the same TextView:
     * onDateSet writes through one and the submit check reads through the other.
     */
    private TextView etBrandTime, tvSaveCommit, tvBrandTime;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A kept view is detached from its old parent before it is returned, because a view can
        // have only one parent.
        if (contentView != null) {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
                parent.removeView(contentView);
            }
        } else {
            contentView = inflater.inflate(R.layout.fragment_sell_car, null, false);
        }
        initBase();
        initView(contentView);
        initData();

        showContent();

        return contentView;
    }

    private void initBase() {

    }

    private void initView(View view) {
        etType = (ClearEditText) view.findViewById(R.id.et_type);
        etCity = (ClearEditText) view.findViewById(R.id.et_city);
        etMileage = (ClearEditText) view.findViewById(R.id.et_mileage);
        etBrandTime = (TextView) view.findViewById(R.id.tv_brand_time);
        etCarColor = (ClearEditText) view.findViewById(R.id.et_car_color);
        etName = (ClearEditText) view.findViewById(R.id.et_name);
        etPhone = (ClearEditText) view.findViewById(R.id.et_phone);
        tvSaveCommit = (TextView) view.findViewById(R.id.tv_save_commit);
        tvBrandTime = (TextView) view.findViewById(R.id.tv_brand_time);

        // 初始用户信息
        if (UserManager.getInstance().getUser() != null) {
            if (!TextUtils.isEmpty(UserManager.getInstance().getUser().getUsername())) {
                etName.setText(UserManager.getInstance().getUser().getUsername());
            }
            if (!TextUtils.isEmpty(UserManager.getInstance().getUser().getMobile())) {
                etPhone.setText(UserManager.getInstance().getUser().getMobile());
            }
        }

        tvSaveCommit.setOnClickListener(this);
        tvBrandTime.setOnClickListener(this);
    }

    private void initData() {

    }

    @Override
    public void onApiSuccess(String flag, JSONObject json) {
        hideProgressDialog();
        CustomToast.showToast(getActivity(),"提交成功！");
        // On success the hosting activity is closed, ending the form; neither flag nor the
        // response body is read.
        getActivity().finish();

    }

    @Override
    public void onApiFailure(String flag, int errNo, String msg) {
        hideProgressDialog();
        CustomToast.showToast(getActivity(),msg);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_brand_time:
                // The picker opens at the current year, month and day, and reports back to
                // onDateSet on this fragment.
                final Calendar ca = Calendar.getInstance(Locale.getDefault());// 创建一个日历引用，通过它对日期进行设置。
                Date date = new Date();
                ca.setTime(date);

                MyDatePickerDialog d = new MyDatePickerDialog(getActivity(), this, ca.get(Calendar.YEAR),
                        ca.get(Calendar.MONTH), ca.get(Calendar.DAY_OF_MONTH));
                d.show();

                break;
            case R.id.tv_save_commit:

                // Nothing happens unless checkLogin returns true. The fields are checked in order,
                // and the first empty one stops the submit with the same message for all seven.
                if (checkLogin()) {
                    if (TextUtils.isEmpty(etType.getText().toString())) {
                        CustomToast.showToast(getActivity(), "请先完善信息");
                        return;
                    }
                    if (TextUtils.isEmpty(etCity.getText().toString())) {
                        CustomToast.showToast(getActivity(), "请先完善信息");
                        return;
                    }
                    if (TextUtils.isEmpty(etMileage.getText().toString())) {
                        CustomToast.showToast(getActivity(), "请先完善信息");
                        return;
                    }
                    if (TextUtils.isEmpty(etBrandTime.getText().toString())) {
                        CustomToast.showToast(getActivity(), "请先完善信息");
                        return;
                    }
                    if (TextUtils.isEmpty(etCarColor.getText().toString())) {
                        CustomToast.showToast(getActivity(), "请先完善信息");
                        return;
                    }
                    if (TextUtils.isEmpty(etName.getText().toString())) {
                        CustomToast.showToast(getActivity(), "请先完善信息");
                        return;
                    }
                    if (TextUtils.isEmpty(etPhone.getText().toString())) {
                        CustomToast.showToast(getActivity(), "请先完善信息");
                        return;
                    }


                    // The progress dialog stays until one of the ApiResult callbacks hides it.
                    // store_id comes from the activity's intent and defaults to 0 when absent. The
                    // mileage text must be a whole number, as it goes through Integer.valueOf with
                    // no handler around it.
                    showProgressDialog();
                    StoreApiImpl.getDefault().addSecondCar(getActivity().getIntent().getIntExtra("store_id", 0),etType.getText().toString(), etCity.getText().toString(), Integer.valueOf(etMileage.getText().toString()),
                            etBrandTime.getText().toString(), etCarColor.getText().toString(), etName.getText().toString(), etPhone.getText().toString(), this);

                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear from the picker counts from 0, so 1 is added, and month and day are padded
        // to two digits; monthOfYear 2 and day 5 give "03" and "05".
        String month = "";
        String day = "";
        if (monthOfYear + 1 < 10) {
            month = "0" + (monthOfYear + 1);
        } else {
            month = (monthOfYear + 1) + "";
        }

        if (dayOfMonth < 10) {
            day = "0" + dayOfMonth;
        } else {
            day = dayOfMonth + "";
        }
        // 所选日期
        Date brandTime = TimeRender.getTime("yyyy-MM-dd", year + "-" + month + "-" + day);
        // 当前日期
        Date nowTime = TimeRender.getTime("yyyy-MM-dd", TimeRender.getDate("yyyy-MM-dd"));
        // Both dates are parsed with the same day-level pattern, so the current day itself is
        // accepted and only later days are refused; a refused date leaves the previous text in
        // place.
        if (brandTime.getTime() > nowTime.getTime()) {
            CustomToast.showToast(getActivity(), "设置日期应小于当前日期");
        } else {
            tvBrandTime.setText(year + "-" + month + "-" + day);
        }
    }

}

/*
 * Edits the user's signature, capped at signatureLengthLimit characters. The field is prefilled
 * from the "info" extra, and confirm runs checkEdit; only valid text is sent to the staff API with
 * this activity as callback. The activity closes with RESULT_OK and the new text only in
 * onApiSuccess, so a failed request leaves it open with a toast.
 */
package com.quavalor.jy.qiche.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;

import com.quavalor.jy.qiche.BaseActivity;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.StaffApiImpl;
import com.quavalor.jy.qiche.utils.CustomToast;
import com.quavalor.jy.qiche.view.ClearEditText;

import org.json.JSONObject;

/**
 * <p>修改签名页面</p>
 */
public class ChangeSignatureActivity extends BaseActivity implements View.OnClickListener, ApiResult, TextWatcher {

    private static final String TAG = "ChangeSignatureActivity";

    private String info;
    /**
     * Maximum signature length, applied both while typing (to large inserts) and at submit.
     */
    private int signatureLengthLimit = 30;
    private ClearEditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_signature);
        initBase();
        initView();
    }

    private void initBase() {
        context = this;

        showTitleView(R.string.text_signature);
        showBackView();
        showStatusView();
    }

    private void initView() {
        editText = (ClearEditText) findViewById(R.id.info_edit_text);
        editText.addTextChangedListener(this);
        showRightBtn(R.string.text_confirm).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);

        info = getIntent().getStringExtra("info");
        if (info != null) {
            editText.setText(info);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.right_btn:
                if (checkEdit()) {
                    // info now holds the trimmed, possibly truncated text; onApiSuccess returns
                    // this same value.
                    StaffApiImpl.getDefault().setStaffSignature(info, this);
                }
                break;
        }
    }

    private boolean checkEdit() {
        info = editText.getText().toString().trim();
        if (TextUtils.isEmpty(info)) {
            CustomToast.showToast(context, R.string.content_is_not_completed);
        } else {
            // For example, 35 characters after trimming become the first 30. The typing guard
            // misses text built up one character at a time, so this is the final cap.
            if (info.length() > signatureLengthLimit) {
                info = info.substring(0, signatureLengthLimit);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onApiSuccess(String flag, JSONObject result) {
        Log.d(TAG, "onApiSuccess.flag = " + flag);
        Intent intent = new Intent();
        intent.putExtra("info", info);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onApiFailure(String flag, int code, String result) {
        CustomToast.showToast(context, result);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // count is the number of characters just inserted, so only a single insert longer than 30,
        // such as a paste, triggers this. The whole text is then cut to its first 30 characters.
        // That setText fires this listener again with count 30, which fails the test, so it does
        // not loop.
        if (count > signatureLengthLimit) {
            editText.setText(s.toString().toCharArray(), 0, signatureLengthLimit);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}

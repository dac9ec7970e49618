/*
 * Changes the account password from three fields: old, new, and a confirmation of the new one. The
 * confirm button runs check, which reads the fields into the string members. Only when it passes
 * does onClick send the old and new values through UserApiImpl, passing this activity as the
 * ApiResult callback. The activity then finishes at once rather than waiting for the reply.
 */
package com.quavalor.jy.qiche.activity.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.quavalor.jy.qiche.BaseActivity;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.UserApiImpl;
import com.quavalor.jy.qiche.utils.CustomToast;
import com.quavalor.jy.qiche.view.ClearEditText;

import org.json.JSONObject;

/**
 * <p>修改密码</p>
 */
public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener, ApiResult {

    private static final String TAG = "ChangePasswordActivity";
    /**
     * Shared API instance taken in initBase; it must be set before the confirm button can be
     * tapped.
     */
    private UserApiImpl userApi;
    private ClearEditText oldPassword;
    private String oldPasswd;
    private ClearEditText newPassword;
    private String newPasswd;
    private ClearEditText confirmNewPassword;
    private String confirmPasswd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        initBase();
        initView();
    }

    private void initBase() {
        context = this;
        userApi = UserApiImpl.getDefault();
    }

    private void initView() {
        showTitleView(R.string.title_activity_change_password);
        showBackView().setOnClickListener(this);
        showStatusView();
        showRightBtn(R.string.text_confirm).setOnClickListener(this);

        oldPassword = (ClearEditText) findViewById(R.id.old_password);
        newPassword = (ClearEditText) findViewById(R.id.new_password);
        confirmNewPassword = (ClearEditText) findViewById(R.id.confirm_new_password);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.right_btn:
                if(check())
                {
                    // The confirmation value is not sent; it only takes part in check.
                    userApi.changePwd(oldPasswd, newPasswd, this);
                    finish();
                }
                break;
        }
    }

    /**
     * Checks in order and stops at the first failure, each with its own toast: any empty field,
     * then any length outside 6 to 16, then new and confirmation not equal. Values are not
     * trimmed, so spaces count toward length; for example "12345" fails the length test, while
     * "123456" with "123457" passes length but fails the equality test.
     */
    private Boolean check()
    {
        oldPasswd = oldPassword.getText().toString();
        newPasswd = newPassword.getText().toString();
        confirmPasswd = confirmNewPassword.getText().toString();

        Log.d(TAG, "check");
        if (TextUtils.isEmpty(oldPasswd) || TextUtils.isEmpty(newPasswd) || TextUtils.isEmpty(confirmPasswd)) {
            CustomToast.showToast(context, R.string.content_is_not_completed);
            return false;
        }
        // 密码长度须在6到16位之间
        if (oldPasswd.length() < 6 || oldPasswd.length() > 16
                || newPasswd.length() < 6 || newPasswd.length() > 16
                || confirmPasswd.length() < 6 || confirmPasswd.length() > 16) {
            CustomToast.showToast(context, R.string.password_length_is_wrong);
            return false;
        }
        if (!newPasswd.equals(confirmPasswd)) {
            CustomToast.showToast(context, R.string.password_is_not_same);
            return false;
        }
        return true;
    }

    @Override
    public void onApiSuccess(String flag, JSONObject result) {
        Log.d(TAG, "upUserInfo.onActionFailure.message = " + result);
    }

    /**
     * Shows the server's message text directly as a toast.
     */
    @Override
    public void onApiFailure(String flag, int code, String result) {
        CustomToast.showToast(context, result);
        Log.d(TAG, "upUserInfo.onActionFailure.message = " + result);
    }

}

/*
 * Password-recovery screen: the user requests an SMS code for a mobile number, then submits that
 * code with a new password entered twice. The code button uses a countdown in which a Handler
 * reposts a Runnable each second while the shared second counter is above zero; the countdown is
 * cancelled in onDestroy or when the code request fails. A successful reset sets RESULT_OK with
 * the account in the "account" extra and closes the screen.
 */
package com.quavalor.jy.qiche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quavalor.jy.qiche.BaseActivity;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.UserApiImpl;
import com.quavalor.jy.qiche.utils.Util;
import com.quavalor.jy.qiche.view.injectview.InjectView;
import com.quavalor.jy.qiche.view.injectview.Injector;

import org.json.JSONObject;

/**
 * 忘记密码
 */
public class RetrievePwdActivity extends BaseActivity {

    @InjectView(R.id.et_modify_pwd_mobile)
    private EditText etModifyPwdMobile;
    @InjectView(R.id.et_modify_pwd_vcode)
    private EditText etModifyPwdVcode;
    @InjectView(R.id.tv_modify_pwd_get_vcode)
    private TextView tvModifyPwdGetVcode;
    @InjectView(R.id.et_modify_pwd_pwd)
    private EditText etModifyPwdPwd;
    @InjectView(R.id.et_modify_pwd_pwd2)
    private EditText etModifyPwdPwd2;
    @InjectView(R.id.tv_modify_pwd)
    private TextView tvModifyPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd);
        Injector.get(this).inject();
        initBase();
        initView();
    }

    @Override
    protected void onDestroy() {
        // Stops any pending countdown tick so it cannot update views after destruction.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    /**
     * 初始化基本数据
     */
    private void initBase() {
    }

    /**
     * 初始化标题
     */
    private void initTitle() {
        showBackView();
        showStatusView();
        showTitleView(getResources().getString(R.string.title_activity_modify_pwd));
    }

    /**
     * 初始化界面
     */
    private void initView() {
        initTitle();

        tvModifyPwdGetVcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVcode();
            }
        });

        tvModifyPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyPwd();
            }
        });
    }

    /**
     * 获取验证码
     */
    private void getVcode() {
        final String account = etModifyPwdMobile.getText().toString();
        // Only emptiness is checked before sending the code request; the number format is checked
        // when the reset is submitted.
        if (TextUtils.isEmpty(account)) {
            showToast("手机号码不能为空！");
        } else {
            // Disabling the button through the countdown before the request avoids duplicate
            // sends; a failure cancels the tick and re-enables the button with the retry label.
            retryCountdown(60);
            UserApiImpl.getDefault().getSmsCaptcha(account, "2", new ApiResult() {
                @Override
                public void onApiSuccess(String flag, JSONObject result) {
                    showToast("获取验证码成功");
                }

                @Override
                public void onApiFailure(String flag, int code, String error) {
                    handler.removeCallbacks(runnable);
                    tvModifyPwdGetVcode.setText(R.string.btn_get_vcode_retry);
                    tvModifyPwdGetVcode.setEnabled(true);
                    showToast(error);
                }
            });
        }
    }

    /**
     * Remaining seconds, set by retryCountdown and decremented each tick; starting from 60 the
     * button is re-enabled after the 60th tick.
     */
    private int second;

    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            second--;
            if (second > 0) {
                retryCountdown(second);
            } else {
                tvModifyPwdGetVcode.setText(R.string.btn_get_vcode);
                tvModifyPwdGetVcode.setEnabled(true);
            }
        }
    };

    /**
     * 倒计时
     *
     * @param sec
     */
    private void retryCountdown(int sec) {
        second = sec;
        String s = getResources().getString(R.string.btn_get_vcode_again);
        tvModifyPwdGetVcode.setText(s + "(" + second + "s)");
        tvModifyPwdGetVcode.setEnabled(false);
        handler.postDelayed(runnable, 1000);
    }

    /**
     * 修改密码
     */
    private void modifyPwd() {
        // Validation stops at the first failing field and shows a single toast for it.
        final String account = etModifyPwdMobile.getText().toString();
        if (TextUtils.isEmpty(account)) {
            showToast("手机号码不能为空！");
            return;
        }
        if (!Util.checkPhoneNumberValid(account)) {
            showToast("无效的手机号码！");
            return;
        }
        String vcode = etModifyPwdVcode.getText().toString();
        if (TextUtils.isEmpty(vcode)) {
            showToast("验证码不能为空！");
            return;
        }
        String pwd = etModifyPwdPwd.getText().toString();
        if (TextUtils.isEmpty(pwd)) {
            showToast("请输入密码");
            return;
        }
        String pwd2 = etModifyPwdPwd2.getText().toString();
        if (TextUtils.isEmpty(pwd2)) {
            showToast("请输入密码");
            return;
        } else if (!pwd.equals(pwd2)) {
            showToast("密码不一致");
            return;
        }
        showProgressDialog();
        // The progress dialog is hidden on both outcomes; on success the result intent is set
        // before finish, so a caller that started this screen for a result receives the account.
        UserApiImpl.getDefault().retrieve(account, pwd, vcode, new ApiResult() {
            @Override
            public void onApiSuccess(String flag, JSONObject result) {
                hideProgressDialog();
                showToast("找回密码成功");
                Intent data = new Intent();
                data.putExtra("account", account);
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void onApiFailure(String flag, int code, String error) {
                hideProgressDialog();
                showToast(error);
            }
        });
    }
}

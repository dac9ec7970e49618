/*
 * Registration screen that takes a mobile number, SMS code, real name and a password typed twice,
 * then chains server calls: register, then log in with the same credentials, then fetch the user
 * profile, and finally open the home screen chosen by user type. The SMS-code button runs a
 * 60-second countdown driven by a Handler and a self-reposting Runnable that share the second
 * counter, and onDestroy cancels it. After login the account and password are saved to shared
 * preferences and to the saved account list, whose avatar is set once the profile arrives.
 */
package com.quavalor.jy.qiche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quavalor.jy.qiche.BaseActivity;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.activity.session.SessionManager;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.UserApiImpl;
import com.quavalor.jy.qiche.core.listener.OnActionListener;
import com.quavalor.jy.qiche.core.manager.UserManager;
import com.quavalor.jy.qiche.db.sp.AccountListSp;
import com.quavalor.jy.qiche.models.UserInfo;
import com.quavalor.jy.qiche.utils.SharedPrefUtils;
import com.quavalor.jy.qiche.utils.Util;
import com.quavalor.jy.qiche.view.injectview.InjectView;
import com.quavalor.jy.qiche.view.injectview.Injector;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import org.json.JSONObject;

/**
 * 注册，设置密码
 */
public class RegisterActivity extends BaseActivity {

    /**
     * Views bound by Injector.get(this).inject() in onCreate; they stay null until that call, so
     * injection must come before initView attaches listeners.
     */
    @InjectView(R.id.et_register_mobile)
    private EditText etRegisterMobile;
    @InjectView(R.id.et_register_vcode)
    private EditText etRegisterVcode;
    @InjectView(R.id.tv_register_get_vcode)
    private TextView tvRegisterGetVcode;
    @InjectView(R.id.et_register_real_name)
    private EditText etRegisterRealName;
    @InjectView(R.id.et_register_pwd)
    private EditText etRegisterPwd;
    @InjectView(R.id.et_register_pwd2)
    private EditText etRegisterPwd2;
    @InjectView(R.id.tv_register)
    private TextView tvRegister;

    /**
     * Both are set in initBase; userManager drives register, login and profile loading, and
     * accountListSp keeps saved accounts and their avatars.
     */
    private UserManager userManager;

    private AccountListSp accountListSp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        Injector.get(this).inject();
        initBase();
        // initView runs after initBase because the register click path checks userManager, which
        // initBase assigns.
        initView();
    }

    /**
     * 初始化基本数据
     */
    private void initBase() {
        userManager = UserManager.getInstance();
        accountListSp = AccountListSp.instance(this);
    }

    /**
     * 初始化标题
     */
    private void initTitle() {
        showBackView();
        showStatusView();
        showTitleView(getResources().getString(R.string.title_activity_register));
    }

    /**
     * 初始化界面
     */
    private void initView() {
        initTitle();

        tvRegisterGetVcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVcode();
            }
        });

        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
    }

    /**
     * 获取验证码
     */
    private void getVcode() {
        final String account = etRegisterMobile.getText().toString();
        // An invalid number only shows a toast; no countdown starts and no request is sent.
        if (!Util.checkPhoneNumberValid(account)) {
            showToast("请输入正确的手机号！");
        } else {
            // The countdown starts before the request, so the button is disabled at once and
            // cannot send a second request while the first is pending; starting at 60 it shows
            // "(60s)" and re-enables about 60 seconds later.
            retryCountdown(60);
            // The second argument is "1" here and "2" on the password-recovery screen.
            UserApiImpl.getDefault().getSmsCaptcha(account, "1", new ApiResult() {
                @Override
                public void onApiSuccess(String flag, JSONObject result) {
                    showToast("获取验证码成功");
                }

                @Override
                public void onApiFailure(String flag, int code, String error) {
                    // On failure the pending tick is cancelled, so the countdown stops early and
                    // the button comes back with the retry label instead of waiting out the
                    // remaining seconds.
                    handler.removeCallbacks(runnable);
                    tvRegisterGetVcode.setText(R.string.btn_get_vcode_retry);
                    tvRegisterGetVcode.setEnabled(true);
                    showToast(error);
                }
            });
        }
    }

    /**
     * Seconds left in the countdown, written by retryCountdown and decremented by runnable.
     */
    private int second;

    /**
     * Built with the no-argument constructor while the activity is constructed, so ticks run on
     * the main thread and may update views.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Each tick decrements and, while time remains, calls retryCountdown, which reposts
            // this runnable; from 60 the counter reaches 0 on the 60th tick and the normal label
            // returns.
            second--;
            if (second > 0) {
                retryCountdown(second);
            } else {
                tvRegisterGetVcode.setText(R.string.btn_get_vcode);
                tvRegisterGetVcode.setEnabled(true);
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
        tvRegisterGetVcode.setText(s + "(" + second + "s)");
        tvRegisterGetVcode.setEnabled(false);
        handler.postDelayed(runnable, 1000);
    }

    @Override
    protected void onDestroy() {
        // Removing the pending tick keeps the runnable from touching views after the activity is
        // destroyed.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    /**
     * 注册
     */
    private void register() {
        final String account = etRegisterMobile.getText().toString();
        // Checks run in screen order and the first failure shows a toast and returns, so one tap
        // yields at most one message.
        if (TextUtils.isEmpty(account)) {
            showToast("手机号码不能为空！");
            return;
        }
        if (!Util.checkPhoneNumberValid(account)) {
            showToast("无效的手机号码！");
            return;
        }
        String vcode = etRegisterVcode.getText().toString();
        if (TextUtils.isEmpty(vcode)) {
            showToast("验证码不能为空！");
            return;
        }
        String username = etRegisterRealName.getText().toString();
        if (TextUtils.isEmpty(username)) {
            showToast("姓名不能为空！");
            return;
        }
        final String pwd = etRegisterPwd.getText().toString();
        if (TextUtils.isEmpty(pwd)) {
            showToast("请输入密码");
            return;
        }
        String pwd2 = etRegisterPwd2.getText().toString();
        if (TextUtils.isEmpty(pwd2)) {
            showToast("请输入密码");
            return;
        } else if (!pwd.equals(pwd2)) {
            showToast("密码不一致");
            return;
        }
        // If userManager is null the tap does nothing at all.
        if (userManager != null) {
            showProgressDialog();
            userManager.register(account, username, pwd, vcode, new OnActionListener() {
                @Override
                public void onActionSuccess() {
                    hideProgressDialog();
                    // The same account and password are reused to log in, continuing the chain
                    // without asking the user again.
                    login(account, pwd);
                }

                @Override
                public void onActionFailure(int error, String message) {
                    hideProgressDialog();
                    showToast(message);
                }
            });
        }
    }

    private void login(final String account, final String password) {
        if (userManager != null) {
            showProgressDialog();
            userManager.login(account, password, new OnActionListener() {
                @Override
                public void onActionSuccess() {
                    hideProgressDialog();
                    // Credentials and the user type are stored, and the account is added to the
                    // saved account list, before the profile is requested.
                    SharedPrefUtils.setString(context, "account", account);
                    SharedPrefUtils.setString(context, "password", password);
                    SharedPrefUtils.setInt(context, "type", userManager.getUserType());
                    AccountListSp.AccountModel accountModel = new AccountListSp.AccountModel();
                    accountModel.setAccount(account);
                    accountModel.setPassword(password);
                    accountListSp.addAccount(accountModel);

                    getUserInfo(account);
                }

                @Override
                public void onActionFailure(int error, String message) {
                    hideProgressDialog();
                    showToast(message);
                }
            });
        }
    }

    /**
     * 获取用户信息
     *
     * @param account
     */
    private void getUserInfo(final String account) {
        // No progress dialog covers this step; on success the avatar is recorded under the user's
        // mobile number, unread messages are requested, push is registered under the account, and
        // the home screen opens without waiting for the push callback.
        userManager.getUserInfo(new OnActionListener() {
            @Override
            public void onActionSuccess() {
                UserInfo user = userManager.getUser();
                accountListSp.setAvatar(user.getMobile(), user.getHead());
                // 获取消息
                SessionManager.getInstance().getUnreadMsg(context);

                XGPushManager.registerPush(getApplicationContext(), account, new XGIOperateCallback() {
                    @Override
                    public void onSuccess(Object o, int i) {
                        Log.d("SplashActivity", "registerPush.onSuccess.i = " + i);
                    }

                    @Override
                    public void onFail(Object o, int i, String s) {
                        Log.d("SplashActivity", "registerPush.onSuccess.i = " + i);
                    }
                });
                startMainActivity();
            }

            @Override
            public void onActionFailure(int error, String message) {
                showToast(message);
            }
        });
    }

    private void startMainActivity() {
        // Type 1 opens MainActivity and any other value opens ManageActivity; NEW_TASK with
        // CLEAR_TASK empties the back stack so Back cannot return to registration.
        Intent intent = null;
        int type = UserManager.getInstance().getUserType();
        if (type == 1) {
            intent = new Intent(this, MainActivity.class);
        } else {
            intent = new Intent(this, ManageActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

}

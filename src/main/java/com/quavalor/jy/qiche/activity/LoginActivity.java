/*
 * Login screen that checks a phone-number account and password, signs in through UserManager, then
 * loads the user's profile, registers the account for push delivery and opens a home screen chosen
 * by user type. Saved accounts come from AccountListSp and appear in a drop-down PopupWindow. The
 * window's width is taken from accountListParent, so it can only be built after layout, which is
 * why it is created on the first window focus rather than in onCreate. The last account and
 * password that signed in are read back from SharedPrefUtils when the screen starts. The calls run
 * in a fixed order: login, then getUserInfo only on success, then startMainActivity only after the
 * profile request succeeds.
 */
package com.quavalor.jy.qiche.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.BaseActivity;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.YPQCApplication;
import com.quavalor.jy.qiche.activity.session.SessionManager;
import com.quavalor.jy.qiche.adapter.LoginAccountAdapter;
import com.quavalor.jy.qiche.core.listener.OnActionListener;
import com.quavalor.jy.qiche.core.manager.UserManager;
import com.quavalor.jy.qiche.db.sp.AccountListSp;
import com.quavalor.jy.qiche.db.sp.AccountListSp.AccountModel;
import com.quavalor.jy.qiche.models.UserInfo;
import com.quavalor.jy.qiche.utils.SharedPrefUtils;
import com.quavalor.jy.qiche.utils.Util;
import com.quavalor.jy.qiche.view.injectview.InjectView;
import com.quavalor.jy.qiche.view.injectview.Injector;
import com.squareup.picasso.Picasso;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.util.List;

public class LoginActivity extends BaseActivity {

    private static final String TAG = "LoginActivity";

    @InjectView(R.id.et_account)
    private EditText etAccount;
    @InjectView(R.id.et_pwd)
    private EditText etPwd;
    @InjectView(R.id.iv_show_accounts)
    private ImageView ivShowAccounts;
    @InjectView(R.id.tv_register)
    private TextView tvRegister;
    @InjectView(R.id.tv_modify_pwd)
    private TextView tvModifyPwd;
    @InjectView(R.id.iv_user_avatar)
    private ImageView ivUserAvatar;
    @InjectView(R.id.account_list_parent)
    private View accountListParent;

    /**
     * Loaded once in initBase; the same list backs the popup adapter, and the arrow toggle is
     * installed only when it is non-empty.
     */
    private List<AccountModel> accountModelList;
    private AccountListSp accountListSp;
    private UserManager userManager;

    private ListView lvLoginAccount;
    private PopupWindow loginAccountWindow;
    private LoginAccountAdapter loginAccountAdapter;
    private boolean isShowing;  // 是否在显示登入账号列表

    /**
     * Width of accountListParent, read in initWidget; before layout it is 0, so the popup must not
     * be built earlier.
     */
    private int accountEditTextWidth;
    /**
     * Set after the first initWidget call so later focus changes do not rebuild the popup.
     */
    private boolean flag;

    /**
     * Comes from the "no_back" extra; when true the title bar gets no back view.
     */
    private boolean noBack;

    private static final int REQUEST_CODE_MODIFY_PWD = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Fills the @InjectView fields; it must run after setContentView and before initView
        // touches those views.
        Injector.get(this).inject();

        initBase();
        initView();
    }

    private void initBase() {
        Intent intent = getIntent();
        if (null != intent)
            noBack = intent.getBooleanExtra("no_back", false);
        userManager = UserManager.getInstance();
        // Sets the shared manager's user id to 0 every time this screen is created, before any
        // login attempt.
        userManager.setUserId(0);
        accountListSp = AccountListSp.instance(this);
        accountModelList = accountListSp.getAccountList();
    }

    private void initTitle() {
        if (!noBack)
            showBackView();
        showStatusView();
        showTitleView(getResources().getString(R.string.title_activity_login));
    }

    private void initView() {
        initTitle();

        isShowing = false;
        // With no saved accounts the toggle is hidden, so the popup built later in initWidget is
        // never opened.
        if (accountModelList.size() > 0) {
            ivShowAccounts.setVisibility(View.VISIBLE);
            ivShowAccounts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening also hides the soft keyboard so it does not cover the list. Closing
                    // goes through dismiss, and the dismiss listener then resets isShowing and the
                    // arrow.
                    if (!isShowing) {
                        isShowing = true;
                        ivShowAccounts.setImageResource(R.mipmap.icon_up_arrow);
                        showLoginAccountWindow();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(etAccount.getWindowToken(), 0);
                    } else {
                        hideLoginAccountWindow();
                    }
                }
            });
        } else {
            ivShowAccounts.setVisibility(View.GONE);
        }

        // 若本地保存过账号密码，就在文本框中显示
        String account = SharedPrefUtils.getString(context, "account", "");
        if (!TextUtils.isEmpty(account)) {
            etAccount.setText(account);
            etAccount.setSelection(account.length());
            // The avatar is looked up by account; null means the account is not in the saved list,
            // and the image keeps its layout default.
            AccountModel accountModel = accountListSp.getAccount(account);
            if (null != accountModel) {
                // The stored avatar is a path appended to Constant.DOMAIN; the default avatar
                // shows both while loading and when the load fails.
                Picasso.with(context).load(Constant.DOMAIN + accountModel.getAvatar())
                        .placeholder(R.mipmap.ic_default_user_avatar)
                        .error(R.mipmap.ic_default_user_avatar)
                        .into(ivUserAvatar);
            }

            // The password is restored only inside this branch, so it is never filled without a
            // saved account.
            String password = SharedPrefUtils.getString(context, "password", "");
            if (!TextUtils.isEmpty(password)) {
                etPwd.setText(password);
                etPwd.setSelection(password.length());
            }
        }

        TextView tvLogin = (TextView) findViewById(R.id.tv_login);
        assert tvLogin != null;
        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        // Html.fromHtml lets the string resource carry markup for the register label.
        tvRegister.setText(Html.fromHtml(getResources().getString(R.string.label_login_register)));
        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRegisterActivity();
            }
        });

        tvModifyPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startModifyPwdActivity();
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The body runs at most once, because flag becomes true at its end. It waits for window
        // focus because accountListParent has its measured width only after layout.
        while (!flag) {
            initWidget();
            flag = true;
        }
    }

    private void initWidget() {
        accountEditTextWidth = accountListParent.getWidth();
        initLoginAccountWindow();
    }

    protected void showLoginAccountWindow() {
        // The window is null until the first focus event, so calls made before then do nothing.
        if (null != loginAccountWindow && !loginAccountWindow.isShowing())
            loginAccountWindow.showAsDropDown(accountListParent, 0, 0);
    }

    private void hideLoginAccountWindow() {
        if (null != loginAccountWindow && loginAccountWindow.isShowing())
            loginAccountWindow.dismiss();
    }

    /**
     * Builds the popup list from the same accountModelList. Choosing an item fills only the
     * account field and avatar; the password field is left as it is.
     */
    private void initLoginAccountWindow() {
        View loginAccountView = getLayoutInflater().inflate(R.layout.popup_login_account, null);
        lvLoginAccount = (ListView) loginAccountView.findViewById(R.id.list);
        loginAccountAdapter = new LoginAccountAdapter(this, new LoginAccountAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(AccountModel model) {
                Picasso.with(context).load(Constant.DOMAIN + model.getAvatar())
                        .placeholder(R.mipmap.ic_default_user_avatar)
                        .error(R.mipmap.ic_default_user_avatar)
                        .into(ivUserAvatar);

                etAccount.setText(model.getAccount());
                etAccount.setSelection(model.getAccount().length());
                hideLoginAccountWindow();
            }
        });
        loginAccountAdapter.setItems(accountModelList);
        lvLoginAccount.setAdapter(loginAccountAdapter);
        // The width matches accountListParent so the list lines up under the account row, and the
        // height wraps the list content.
        loginAccountWindow = new PopupWindow(loginAccountView,
                accountEditTextWidth, WindowManager.LayoutParams.WRAP_CONTENT,
                true);
        loginAccountWindow.setOutsideTouchable(true);
        loginAccountWindow.setFocusable(true);
        // This is the single place that resets isShowing and the arrow icon. It covers both an
        // outside tap and hideLoginAccountWindow.
        loginAccountWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isShowing = false;
                ivShowAccounts.setImageResource(R.mipmap.icon_down_arrow);
            }
        });
        // Giving the window a background lets outside touches dismiss it on older Android
        // releases, working together with setOutsideTouchable.
        loginAccountWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    private void login() {
        final String account = etAccount.getText().toString();
        // The phone number is checked before the password. With both fields empty, only the
        // phone-number toast appears.
        if (!Util.checkPhoneNumberValid(account)) {
            showToast("请输入正确的手机号！");
        } else {
            final String password = etPwd.getText().toString();
            if (TextUtils.isEmpty(password)) {
                showToast("密码不能为空！");
            } else {
                // If userManager were null, nothing would happen and no progress dialog would be
                // shown.
                if (null != userManager) {
                    showProgressDialog();
                    userManager.login(account, password, new OnActionListener() {
                        @Override
                        public void onActionSuccess() {
                            hideProgressDialog();
                            // After a successful sign-in, the account and password are saved so
                            // initView can pre-fill them next time, and the user type is saved
                            // under "type".
                            YPQCApplication.getInstance().setAccount(account);
                            SharedPrefUtils.setString(context, "account", account);
                            SharedPrefUtils.setString(context, "password", password);
                            SharedPrefUtils.setInt(LoginActivity.this, "type", userManager.getUserType());

                            // 登录成功后缓存账号和密码
                            AccountModel accountModel = new AccountModel();
                            accountModel.setAccount(account);
                            accountModel.setPassword(password);
                            // The cached entry has no avatar yet; getUserInfo adds it later
                            // through setAvatar, keyed by mobile number.
                            accountListSp.addAccount(accountModel);

                            // 以下操作
                            // 1.获取用户信息
                            // 2.注册信鸽账号
                            // 3.获取最新聊天消息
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
        }
    }

    /**
     * Runs only after login succeeds. On success it stores the avatar, requests unread messages,
     * registers the account as the push alias and navigates without waiting for the push callback.
     * On failure it shows a toast and the user stays on this screen.
     */
    private void getUserInfo(final String account) {
        userManager.getUserInfo(new OnActionListener() {
            @Override
            public void onActionSuccess() {
                Log.d(TAG, "getUserInfo.onActionSuccess");
                UserInfo user = userManager.getUser();
                accountListSp.setAvatar(user.getMobile(), user.getHead());
                SessionManager.getInstance().getUnreadMsg(context);
                XGPushManager.registerPush(getApplicationContext(), account, new XGIOperateCallback() {
                    @Override
                    public void onSuccess(Object data, int flag) {
                        Log.d("SplashActivity", "registerPush.onSuccess.i = " + flag);
                    }

                    @Override
                    public void onFail(Object data, int errCode, String msg) {
                        Log.d("SplashActivity", "registerPush.onSuccess.i = " + errCode);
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
        Intent intent = null;
        // User type 1 goes to MainActivity and any other type goes to ManageActivity. NEW_TASK
        // together with CLEAR_TASK removes this login screen from the back stack.
        if (UserManager.getInstance().getUserType() == 1)
            intent = new Intent(this, MainActivity.class);
        else
            intent = new Intent(this, ManageActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void startRegisterActivity() {
        startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
    }

    private void startModifyPwdActivity() {
        // The request code lets onActivityResult recognise the return from password retrieval.
        startActivityForResult(new Intent(LoginActivity.this, RetrievePwdActivity.class),
                REQUEST_CODE_MODIFY_PWD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply to REQUEST_CODE_MODIFY_PWD is handled. Its "account" extra, if
        // non-empty, replaces the account text, and the password field is left unchanged.
        if (requestCode == REQUEST_CODE_MODIFY_PWD && resultCode == RESULT_OK) {
            String account = data.getStringExtra("account");
            if (!TextUtils.isEmpty(account)) {
                etAccount.setText(account);
                etAccount.setSelection(account.length());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}

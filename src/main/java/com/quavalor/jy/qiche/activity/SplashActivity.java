/*
 * Runs the full-screen splash: it records the start time, fades in the splash image and, when an
 * account and password are saved, logs in again and loads the user info before moving on. Every
 * branch (no saved login, login failure, user-info success or failure) ends in DelayStartTask.
 * That task pads the wait to at least two seconds from startTime, then opens the guide on a first
 * run, or MainActivity or ManageActivity by user type. A back press with no repeat is consumed
 * while the splash is shown.
 */
package com.quavalor.jy.qiche.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.quavalor.jy.qiche.Grobal;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.YPQCApplication;
import com.quavalor.jy.qiche.activity.session.SessionManager;
import com.quavalor.jy.qiche.core.http.OkHttp;
import com.quavalor.jy.qiche.core.listener.OnActionListener;
import com.quavalor.jy.qiche.core.manager.UserManager;
import com.quavalor.jy.qiche.utils.CustomToast;
import com.quavalor.jy.qiche.utils.SharedPrefUtils;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;

public class SplashActivity extends Activity {

    private long startTime;
    private int isFirst;

    private UserManager userManager;
    private Context context;
    private ImageView ivSplash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);

        initBase();
        initView();

        initData();
    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initBase() {
        Grobal.setContext(getApplicationContext());
        context = this;
        // startTime is the reference DelayStartTask measures from, so time spent in login and
        // getUserInfo counts toward the two-second minimum instead of adding to it.
        startTime = System.currentTimeMillis();
        // isFirst stays 0 until startGuideActivity stores 1, so the guide opens only on the first
        // run that reaches DelayStartTask.
        isFirst = SharedPrefUtils.getInt(this, "isFirst", 0);
        userManager = UserManager.getInstance();
    }

    private void initView() {
        ivSplash = (ImageView) findViewById(R.id.iv_splash);
        // Fades from 30% to full opacity over 2000 ms, matching the minimum splash time in
        // DelayStartTask.
        AlphaAnimation splash_anim = new AlphaAnimation(0.3f, 1.0f);
        splash_anim.setDuration(2000);//设置动画播放时间
        ivSplash.setAnimation(splash_anim);
    }

    private void initData() {
        // An automatic login is tried only when both saved values are non-empty. These are the
        // same keys that login's success handler writes back.
        String account = SharedPrefUtils.getString(context, "account", "");
        String password = SharedPrefUtils.getString(context, "password", "");
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
            login(account, password);
        } else {
            new DelayStartTask().execute();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the first back press (repeat count 0), so the splash cannot be
        // left early. Held-down repeats still reach the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void login(final String account, final String password) {
        userManager.login(account, password, new OnActionListener() {
            @Override
            public void onActionSuccess() {
                YPQCApplication.getInstance().setAccount(account);
                SharedPrefUtils.setString(context, "account", account);
                SharedPrefUtils.setString(context, "password", password);
                // The stored type mirrors UserManager, but startMainActivity reads the type from
                // UserManager directly, not from this preference.
                SharedPrefUtils.setInt(context, "type", userManager.getUserType());
                getUserInfo(account);
            }

            @Override
            public void onActionFailure(int errorCode, String errorMsg) {
                // On failure the cookie is dropped and the app still continues to the next screen.
                // The saved account and password are left in preferences.
                OkHttp.getInstance().deleteCookie();
                new DelayStartTask().execute();
            }
        });
    }

    private void getUserInfo(final String account) {
        userManager.getUserInfo(new OnActionListener() {
            @Override
            public void onActionSuccess() {
                // Navigation is scheduled first. The unread-message fetch and push registration
                // run alongside the delay rather than before it.
                new DelayStartTask().execute();
                SessionManager.getInstance().getUnreadMsg(context);
                XGPushManager.registerPush(getApplicationContext(), account, new XGIOperateCallback() {
                    @Override
                    public void onSuccess(Object data, int i) {
                        Log.d("SplashActivity", "registerPush.onSuccess.i = " + i);
                    }

                    @Override
                    public void onFail(Object data, int i, String s) {
                        Log.d("SplashActivity", "registerPush.onSuccess.i = " + i);
                    }
                });
            }

            @Override
            public void onActionFailure(int errorCode, String errorMsg) {
                CustomToast.showToast(context, errorMsg);
                new DelayStartTask().execute();
            }
        });
    }

    /**
     * Stores isFirst = 1 before opening the guide, and finishes the splash so it is not left on
     * the back stack.
     */
    private void startGuideActivity() {
        SharedPrefUtils.setInt(this, "isFirst", 1);
        Intent intent = new Intent(this, GuideActivity.class);
        startActivity(intent);
        finish();
    }

    private void startMainActivity() {
        Intent intent;
        // User type 1 goes to MainActivity and any other value goes to ManageActivity. NEW_TASK
        // together with CLEAR_TASK clears the existing task, which removes this splash as well, so
        // no finish() call is made here.
        if (UserManager.getInstance().getUserType() == 1) {
            intent = new Intent(this, MainActivity.class);
        } else {
            intent = new Intent(this, ManageActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private class DelayStartTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // Example: if login took 700 ms, elapseTime is 700 and the thread sleeps 1300 ms; if
            // it took 2500 ms there is no sleep. An interrupt only shortens the wait, and the
            // result is still true.
            long endTime = System.currentTimeMillis();
            long elapseTime = endTime - startTime;
            if (elapseTime < 2000) {
                try {
                    Thread.sleep(2000 - elapseTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // doInBackground always returns true, so this branch runs on every completion.
            if (result) {
                if (isFirst == 0) {
                    startGuideActivity();
                } else {
                    startMainActivity();
                }
            }
            super.onPostExecute(result);
        }
    }

}

/*
 * Shared base for the app's activities. It forwards resume and pause to the Umeng analytics agent
 * and fills optional title-bar views, returning null when a view is absent. It also keeps one
 * loading dialog, created on first show and reused afterwards, and sends users without a positive
 * user id to the login screen. onDestroy dismisses that dialog before the superclass tears the
 * activity down, so a showing dialog is not left attached to a destroyed window.
 */
package com.quavalor.jy.qiche;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quavalor.jy.qiche.activity.LoginActivity;
import com.quavalor.jy.qiche.core.manager.UserManager;
import com.quavalor.jy.qiche.models.TitleAction;
import com.quavalor.jy.qiche.utils.CustomToast;
import com.quavalor.jy.qiche.view.dialog.DialogUtils;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends FragmentActivity {
    protected Context context;
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.context = this;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 友盟
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // 友盟
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        hideProgressDialog();
        super.onDestroy();
    }

    protected void showStatusView() {
    }

    protected TextView showTitleView(String title) {
        // Returns null when the current layout has no view with this id, so callers that chain
        // calls on the result must check it first.
        TextView mTvTitle = (TextView) findViewById(R.id.title);
        if (mTvTitle != null)
            mTvTitle.setText(title);

        return mTvTitle;
    }

    protected TextView showTitleView(int resId) {
        TextView mTvTitle = (TextView) findViewById(R.id.title);
        if (mTvTitle != null)
            mTvTitle.setText(resId);

        return mTvTitle;
    }

    /**
     * The button is only made visible here; click handling is left to the caller through the
     * returned view, which may be null.
     */
    protected TextView showRightBtn(int resId) {
        TextView mRightBtn = (TextView) findViewById(R.id.right_btn);
        if (mRightBtn != null) {
            mRightBtn.setVisibility(View.VISIBLE);
            mRightBtn.setText(resId);
        }

        return mRightBtn;
    }

    protected ImageButton showBackView() {
        return showBackView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected ImageButton showBackView(View.OnClickListener listener) {
        ImageButton mIbBack = (ImageButton) findViewById(R.id.back);
        if (mIbBack != null) {
            mIbBack.setVisibility(View.VISIBLE);
            mIbBack.setOnClickListener(listener);
        }

        return mIbBack;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected TextView showAction(TitleAction action) {
        TextView tvAction = (TextView) findViewById(R.id.action);
        action.getTypeId();
        if (tvAction != null) {
            tvAction.setVisibility(View.VISIBLE);
            tvAction.setText(action.getStrId());

            // A positive icon id is drawn above the text in the top slot. Otherwise all compound
            // drawables are cleared, so an icon from an earlier action does not remain.
            if (action.getIconId() > 0) {
                tvAction.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                        getResources().getDrawable(action.getIconId()), null, null);
            } else {
                tvAction.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            }
        }

        return tvAction;
    }

    private void initProgressDialog() {
        progressDialog = DialogUtils.createLoadingDialog(this, "");
        // Back dismisses only the dialog and returns true to consume the key, so the activity does
        // not also handle that press.
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    public void showProgressDialog() {
        showProgressDialog(false);
    }

    public void showProgressDialog(boolean isModel) {
        // No dialog is built for an activity that is finishing; the null check below then turns
        // the call into a no-op.
        if (progressDialog == null && !isFinishing()) {
            initProgressDialog();
        }
        if (progressDialog != null && !progressDialog.isShowing()) {
            // When isModel is true, touching outside does not cancel the dialog. The one-argument
            // overload passes false, so outside touches cancel it. Back always dismisses it
            // through the key listener.
            progressDialog.setCanceledOnTouchOutside(!isModel);
            progressDialog.show();
        }
    }

    public void hideProgressDialog() {
        // Does nothing if the dialog was never created or is already hidden, so it can be called
        // at any time, as onDestroy does.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    public void showToast(String text) {
        CustomToast.showToast(this, text);
    }

    public void showToast(String text, int duration) {
        CustomToast.showToast(this, text, duration);
    }

    /**
     * 验证是否需要登录
     */
    public boolean checkLogin() {
        int userId = UserManager.getInstance().getUserId();
        // 未登陆
        if (userId <= 0) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            return false;
        }
        return true;
    }

    /**
     * 验证是否需要登录
     */
    public boolean checkLogin(boolean gotoLogin) {
        int userId = UserManager.getInstance().getUserId();
        // 未登陆
        if (userId <= 0) {
            // With gotoLogin false the method only reports the state and leaves navigation to the
            // caller.
            if (gotoLogin) {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            }
            return false;
        }
        return true;
    }
}

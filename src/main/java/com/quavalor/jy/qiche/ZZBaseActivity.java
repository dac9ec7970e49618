/*
 * Base activity that wraps each subclass layout in a shared frame holding four panels: loading,
 * error, empty and the subclass content. onCreate inflates the frame, looks up every panel,
 * inflates getLayoutId() into the content panel and starts in the content state. After that,
 * showContent, showLoading, showEmpty and showError all go through switchState, which records the
 * state field and toggles panel visibility. The title-bar helpers look up optional views by id and
 * do nothing when the layout lacks them. A lazily built progress dialog, toasts, MobclickAgent
 * lifecycle reporting and a login check complete the class.
 */
package com.quavalor.jy.qiche;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavalor.jy.qiche.activity.LoginActivity;
import com.quavalor.jy.qiche.core.manager.UserManager;
import com.quavalor.jy.qiche.models.TitleAction;
import com.quavalor.jy.qiche.utils.CustomToast;
import com.quavalor.jy.qiche.view.dialog.DialogUtils;
import com.umeng.analytics.MobclickAgent;

public abstract class ZZBaseActivity extends FragmentActivity
{

    /**
     * Panel views are looked up once in onCreate. The show and hide helpers null-check them, but
     * switchState writes to the empty and error child views directly.
     */
    private FrameLayout flLoading;
    private FrameLayout flError;
    private ImageView errorStateImageView;
    private TextView errorStateTitleTextView;
    private TextView errorStateContentTextView;
    private Button errorStateButton;
    private FrameLayout flEmpty;
    private ImageView emptyStateImageView;
    private TextView emptyStateTitleTextView;
    private TextView emptyStateContentTextView;
    private FrameLayout flContent;

    /**
     * Created on the first showProgressDialog call and reused afterwards; onDestroy dismisses it
     * if it is showing.
     */
    private Dialog progressDialog;
    protected Context context;
    /**
     * Last state passed to switchState. It starts as CONTENT, which matches the showContent call
     * at the end of onCreate.
     */
    private State state = State.CONTENT;

    protected void onCreate(Bundle b)
    {
        super.onCreate(b);
        // The base frame must be set before the findViewById calls below, since every panel comes
        // from it.
        setContentView(R.layout.zz_activity_base);
        context = this;
        flLoading = (FrameLayout) findViewById(R.id.fl_loading);
        flError = (FrameLayout) findViewById(R.id.fl_error);
        errorStateImageView = (ImageView) findViewById(R.id.errorStateImageView);
        errorStateTitleTextView = (TextView) findViewById(R.id.errorStateTitleTextView);
        errorStateContentTextView = (TextView) findViewById(R.id.errorStateContentTextView);
        errorStateButton = (Button) findViewById(R.id.errorStateButton);
        flEmpty = (FrameLayout) findViewById(R.id.fl_empty);
        emptyStateImageView = (ImageView) findViewById(R.id.emptyStateImageView);
        emptyStateTitleTextView = (TextView) findViewById(R.id.emptyStateTitleTextView);
        emptyStateContentTextView = (TextView) findViewById(R.id.emptyStateContentTextView);
        flContent = (FrameLayout) findViewById(R.id.fl_content);
        // The subclass layout becomes a child of flContent, so the activity-level findViewById
        // calls in the title helpers can reach ids such as R.id.title inside it.
        View.inflate(this, getLayoutId(), flContent);
        // Hides the loading, empty and error panels so the first frame shows only the content.
        showContent();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // MobclickAgent session reporting needs paired onResume and onPause calls; putting them
        // here gives every subclass both.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    @Override
    protected void onDestroy()
    {
        // Dismissing before super.onDestroy keeps a showing dialog from outliving the activity
        // window.
        hideProgressDialog();
        super.onDestroy();
    }



    /**
     * Called once during onCreate, so a subclass must not rely on fields it sets after
     * super.onCreate returns.
     */
    public abstract int getLayoutId();

    protected void showStatusView()
    {
    }

    /**
     * Returns the title TextView, or null when the layout has no R.id.title, so callers must
     * null-check the result.
     */
    protected TextView showTitleView(String title)
    {
        TextView mTvTitle = (TextView) findViewById(R.id.title);
        if (mTvTitle != null)
        {
            mTvTitle.setText(title);
        }
        return mTvTitle;
    }

    protected TextView showTitleView(int resId)
    {
        TextView mTvTitle = (TextView) findViewById(R.id.title);
        if (mTvTitle != null)
        {
            mTvTitle.setText(resId);
        }
        return mTvTitle;
    }

    /**
     * Unlike the title, this view is also made visible; it returns null when R.id.right_btn is
     * absent.
     */
    protected TextView showRightBtn(int resId)
    {
        TextView mRightBtn = (TextView) findViewById(R.id.right_btn);
        if (mRightBtn != null)
        {
            mRightBtn.setVisibility(View.VISIBLE);
            mRightBtn.setText(resId);
        }
        return mRightBtn;
    }

    /**
     * The default back handler just finishes this activity.
     */
    protected ImageButton showBackView()
    {
        return showBackView(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    protected ImageButton showBackView(View.OnClickListener listener)
    {
        ImageButton mIbBack = (ImageButton) findViewById(R.id.back);
        if (mIbBack != null)
        {
            mIbBack.setVisibility(View.VISIBLE);
            mIbBack.setOnClickListener(listener);
        }
        return mIbBack;
    }

    /**
     * setCompoundDrawablesRelativeWithIntrinsicBounds exists from API 17, hence the target
     * annotation.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected TextView showAction(TitleAction action)
    {
        TextView tvAction = (TextView) findViewById(R.id.action);
        if (tvAction != null)
        {
            tvAction.setVisibility(View.VISIBLE);
            tvAction.setText(action.getStrId());

            // An icon id of 0 or less means no icon. The else branch clears any icon left by an
            // earlier action, because the same view is reused. The icon goes in the top slot,
            // above the text.
            if (action.getIconId() > 0)
            {
                tvAction.setCompoundDrawablesRelativeWithIntrinsicBounds(null, getResources().getDrawable(action.getIconId()), null, null);
            } else
            {
                tvAction.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            }
        }
        return tvAction;
    }

    private void initProgressDialog()
    {
        // Back on the dialog dismisses it and consumes the key, so the activity itself is not
        // finished by that press.
        progressDialog = DialogUtils.createLoadingDialog(this, "");

        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });

    }

    public void showProgressDialog()
    {
        showProgressDialog(false);
    }

    /**
     * When isModel is true, outside touches do not cancel the dialog; when false, they do. No
     * dialog is built once the activity is finishing, and a showing dialog is not shown again, so
     * repeated calls give one dialog.
     */
    public void showProgressDialog(boolean isModel)
    {
        if (progressDialog == null && !isFinishing())
        {
            initProgressDialog();
        }

        if (progressDialog != null && !progressDialog.isShowing())
        {
            progressDialog.setCanceledOnTouchOutside(!isModel);
            progressDialog.show();
        }
    }

    /**
     * Does nothing when the dialog was never built or is already hidden.
     */
    public void hideProgressDialog()
    {
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
    }

    public void showToast(String text)
    {
        CustomToast.showToast(this, text);
    }

    public void showToast(String text, int duration)
    {
        CustomToast.showToast(this, text, duration);
    }

    public State getState()
    {
        return this.state;
    }

    public boolean isContent()
    {
        return this.state == State.CONTENT;
    }

    public boolean isLoading()
    {
        return this.state == State.LOADING;
    }

    public boolean isEmpty()
    {
        return this.state == State.EMPTY;
    }

    public boolean isError()
    {
        return this.state == State.ERROR;
    }

    public void showContent()
    {
        switchState(State.CONTENT, null, null, null, null, null);
    }

    public void showLoading()
    {
        switchState(State.LOADING, null, null, null, null, null);
    }

    /**
     * A resource id of 0 or less keeps whatever image the empty panel already shows, because
     * switchState only sets non-null drawables. The title and content texts are replaced on every
     * call, null included.
     */
    public void showEmpty(int emptyImageResId, String emptyTextTitle, String emptyTextContent)
    {
        Drawable emptyImageDrawable = null;
        if (emptyImageResId > 0)
        {
            emptyImageDrawable = getResources().getDrawable(emptyImageResId);
        }
        switchState(State.EMPTY, emptyImageDrawable, emptyTextTitle, emptyTextContent, null, null);
    }

    /**
     * The image follows the same rule as in showEmpty. The button text and click listener are
     * replaced on every call, so passing a null listener clears the previous one.
     */
    public void showError(int errorImageResId, String errorTextTitle, String errorTextContent, String errorButtonText, android.view.View.OnClickListener onClickListener)
    {
        Drawable errorImageDrawable = null;
        if (errorImageResId > 0)
        {
            errorImageDrawable = getResources().getDrawable(errorImageResId);
        }
        switchState(State.ERROR, errorImageDrawable, errorTextTitle, errorTextContent, errorButtonText, onClickListener);
    }

    /**
     * The state is recorded first, then the other panels are hidden and the target panel is shown.
     * For example, showError(0, ...) after an earlier showError with an image keeps that earlier
     * image. LOADING leaves the empty and error texts untouched and only hides their panels.
     */
    private void switchState(State state, Drawable drawable, String errorText, String errorTextContent, String errorButtonText, android.view.View.OnClickListener onClickListener)
    {
        this.state = state;
        switch (state)
        {
            case CONTENT:
                hideLoadingView();
                hideEmptyView();
                hideErrorView();
                setContentVisibility(true);
                break;
            case LOADING:
                hideEmptyView();
                hideErrorView();
                showLoadingView();
                setContentVisibility(false);
                break;
            case EMPTY:
                hideLoadingView();
                hideErrorView();
                showEmptyView();
                if (drawable != null)
                {
                    emptyStateImageView.setImageDrawable(drawable);
                }
                // The errorText parameter carries the empty panel's title as well as the error
                // title.
                emptyStateTitleTextView.setText(errorText);
                emptyStateContentTextView.setText(errorTextContent);
                setContentVisibility(false);
                break;
            case ERROR:
                hideLoadingView();
                hideEmptyView();
                showErrorView();
                if (drawable != null)
                {
                    errorStateImageView.setImageDrawable(drawable);
                }
                errorStateTitleTextView.setText(errorText);
                errorStateContentTextView.setText(errorTextContent);
                errorStateButton.setText(errorButtonText);
                errorStateButton.setOnClickListener(onClickListener);
                setContentVisibility(false);
                break;

        }
    }

    private void showLoadingView()
    {
        if (flLoading != null)
        {
            flLoading.setVisibility(View.VISIBLE);
        }
    }

    private void showEmptyView()
    {
        if (flEmpty != null)
        {
            flEmpty.setVisibility(View.VISIBLE);
        }
    }

    private void showErrorView()
    {
        if (flError != null)
        {
            flError.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoadingView()
    {
        if (flLoading != null)
        {
            flLoading.setVisibility(View.GONE);
        }
    }

    private void hideEmptyView()
    {
        if (flEmpty != null)
        {
            flEmpty.setVisibility(View.GONE);
        }
    }

    private void hideErrorView()
    {
        if (flError != null)
        {
            flError.setVisibility(View.GONE);
        }
    }

    /**
     * GONE rather than INVISIBLE, so the hidden content takes no layout space while another panel
     * shows.
     */
    private void setContentVisibility(boolean visible)
    {
        if (flContent != null)
        {
            if (visible)
            {
                flContent.setVisibility(View.VISIBLE);
            } else
            {
                flContent.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Any user id above 0 counts as logged in. Otherwise it starts LoginActivity and returns
     * false, leaving the caller to stop its action; this activity stays open.
     */
    public boolean checkLogin() {
        int userId = UserManager.getInstance().getUserId();
        boolean isLogin = (userId > 0);
        if(!isLogin){
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            return  false;
        }
        return true;
    }
    /**
     * switchState makes one of the four panels visible for each of these states.
     */
    enum State
    {
        CONTENT, LOADING, EMPTY, ERROR
    }

}

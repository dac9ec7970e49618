/*
 * Base fragment with the same four-panel state frame as ZZBaseActivity, plus visibility callbacks
 * for fragments driven by setUserVisibleHint. onCreateView inflates the base frame; initView then
 * looks up the panels, shows content and adds the subclass content view. initPrepare must run
 * twice, once from onActivityCreated and once from the first visible hint, before
 * onUserVisible(true) fires, in either order. Later visible hints and resumes call
 * onUserVisible(false), while hides and pauses call onUserInvisible with true only the first time.
 */
package com.quavalor.jy.qiche;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavalor.jy.qiche.activity.LoginActivity;
import com.quavalor.jy.qiche.core.manager.UserManager;
import com.quavalor.jy.qiche.utils.CustomToast;
import com.quavalor.jy.qiche.view.dialog.DialogUtils;

public abstract class ZZBaseFragment extends Fragment {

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

    private Dialog progressDialog;
    /**
     * Set in onAttach from the host activity; the toasts and the dialog use it.
     */
    protected Context context;
    private State state = State.CONTENT;

    /**
     * Becomes true on the first initPrepare call. Until then, setUserVisibleHint(false) reports
     * nothing.
     */
    private boolean isPrepared;
    /**
     * Lets the first onResume pass silently, because first visibility is reported through
     * initPrepare instead.
     */
    private boolean isFirstResume = true;
    /**
     * The first visible hint goes to initPrepare; later ones call onUserVisible(false).
     */
    private boolean isFirstVisible = true;
    /**
     * Only the first hide reports onUserInvisible(true).
     */
    private boolean isFirstInvisible = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public void onDetach() {
        hideProgressDialog();
        // Nulling the dialog makes a later attach build a new one with the new context, rather
        // than reusing one tied to the old activity.
        progressDialog = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so no layout params come from the container.
        View rootView = inflater.inflate(R.layout.zz_fragment_base, null);
        initView(rootView, inflater, savedInstanceState);
        return rootView;
    }

    private void initView(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        flLoading = (FrameLayout) rootView.findViewById(R.id.fl_loading);
        flError = (FrameLayout) rootView.findViewById(R.id.fl_error);
        errorStateImageView = (ImageView) rootView.findViewById(R.id.errorStateImageView);
        errorStateTitleTextView = (TextView) rootView.findViewById(R.id.errorStateTitleTextView);
        errorStateContentTextView = (TextView) rootView.findViewById(R.id.errorStateContentTextView);
        errorStateButton = (Button) rootView.findViewById(R.id.errorStateButton);
        flEmpty = (FrameLayout) rootView.findViewById(R.id.fl_empty);
        emptyStateImageView = (ImageView) rootView.findViewById(R.id.emptyStateImageView);
        emptyStateTitleTextView = (TextView) rootView.findViewById(R.id.emptyStateTitleTextView);
        emptyStateContentTextView = (TextView) rootView.findViewById(R.id.emptyStateContentTextView);
        flContent = (FrameLayout) rootView.findViewById(R.id.fl_content);
        // Runs before the subclass view exists, so the state is CONTENT unless onCreateContentView
        // switches it.
        showContent();
        View contentView = onCreateContentView(inflater, flContent, savedInstanceState);
        // A subclass may inflate with attachToRoot true, which already places its view in
        // flContent. The parent check keeps that view from being added twice, and a null return
        // leaves the panel empty.
        if (contentView != null && contentView != flContent && flContent != contentView.getParent()) {
            flContent.addView(contentView);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This is one of the two initPrepare calls needed before onUserVisible(true).
        initPrepare();
    }

    /**
     * The container passed in is flContent; returning a view already attached to it is allowed.
     */
    abstract public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public void onResume() {
        super.onResume();
        // The first resume is skipped because a fragment starting visible is reported through
        // initPrepare, not here.
        if (isFirstResume) {
            isFirstResume = false;
            return;
        }
        // Only a fragment whose hint marks it visible reports a return to view.
        if (getUserVisibleHint()) {
            onUserVisible(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint()) {
            setUserInvisible();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            setUserVisible();
        } else {
            // Before the first initPrepare, nothing has been reported as visible, so a hide hint
            // here is dropped.
            if (isPrepared) {
                setUserInvisible();
            }
        }
    }

    private void setUserVisible() {
        if (isFirstVisible) {
            isFirstVisible = false;
            initPrepare();
        } else {
            onUserVisible(false);
        }
    }

    private void setUserInvisible() {
        if (isFirstInvisible) {
            isFirstInvisible = false;
            onUserInvisible(true);
        } else {
            onUserInvisible(false);
        }
    }

    /**
     * synchronized guards the check-then-set of isPrepared. The first call only marks the fragment
     * prepared; each later call reports onUserVisible(true). Trace: hint true arrives first and
     * sets isPrepared, then onActivityCreated fires onUserVisible(true); the reverse order ends
     * the same way. A fragment whose hint never becomes true reaches only the first call.
     */
    public synchronized void initPrepare() {
        if (isPrepared) {
            onUserVisible(true);
        } else {
            isPrepared = true;
        }
    }

    /**
     * Empty hook. isFirstVisible is true only when called from initPrepare.
     */
    public void onUserVisible(boolean isFirstVisible) {
    }

    public void onUserInvisible(boolean isFirstInvisible) {
    }

    private void initProgressDialog() {
        // Uses the context from onAttach, so this must run while the fragment is attached.
        progressDialog = DialogUtils.createLoadingDialog(context, "");
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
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
        // isRemoving stops a new dialog from being built while the fragment is being removed.
        // Otherwise this matches the activity version, including the meaning of isModel for
        // outside touches.
        if (progressDialog == null && !isRemoving()) {
            initProgressDialog();
        }

        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setCanceledOnTouchOutside(!isModel);
            progressDialog.show();
        }
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showToast(String text) {
        CustomToast.showToast(context, text);
    }

    public void showToast(String text, int duration) {
        CustomToast.showToast(context, text, duration);
    }


    enum State {
        CONTENT, LOADING, EMPTY, ERROR
    }

    public State getState() {
        return this.state;
    }

    public boolean isContent() {
        return this.state == State.CONTENT;
    }

    public boolean isLoading() {
        return this.state == State.LOADING;
    }

    public boolean isEmpty() {
        return this.state == State.EMPTY;
    }

    public boolean isError() {
        return this.state == State.ERROR;
    }

    public void showContent() {
        switchState(State.CONTENT, null, null, null, null, null);
    }

    public void showLoading() {
        switchState(State.LOADING, null, null, null, null, null);
    }

    public void showEmpty(int emptyImageResId, String emptyTextTitle, String emptyTextContent) {
        Drawable emptyImageDrawable = null;
        // isAdded guards getResources, which needs a host activity. When the fragment is detached
        // the image is left as it is, but the texts still update.
        if (emptyImageResId > 0 && isAdded()) {
            emptyImageDrawable = getResources().getDrawable(emptyImageResId);
        }
        switchState(State.EMPTY, emptyImageDrawable, emptyTextTitle, emptyTextContent, null, null);
    }

    public void showError(int errorImageResId, String errorTextTitle, String errorTextContent, String errorButtonText, android.view.View.OnClickListener onClickListener) {
        Drawable errorImageDrawable = null;
        if (errorImageResId > 0 && isAdded()) {
            errorImageDrawable = getResources().getDrawable(errorImageResId);
        }
        switchState(State.ERROR, errorImageDrawable, errorTextTitle, errorTextContent, errorButtonText, onClickListener);
    }

    /**
     * Same panel switching as in the activity. The panel fields are filled in initView, so calls
     * before onCreateView only record the state, through the null-checked show and hide helpers.
     */
    private void switchState(State state, Drawable drawable, String errorText, String errorTextContent, String errorButtonText, android.view.View.OnClickListener onClickListener) {
        this.state = state;
        switch (state) {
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
                if (drawable != null) {
                    emptyStateImageView.setImageDrawable(drawable);
                }
                emptyStateTitleTextView.setText(errorText);
                emptyStateContentTextView.setText(errorTextContent);
                setContentVisibility(false);
                break;
            case ERROR:
                hideLoadingView();
                hideEmptyView();
                showErrorView();
                if (drawable != null) {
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

    private void showLoadingView() {
        if (flLoading != null) {
            flLoading.setVisibility(View.VISIBLE);
        }
    }

    private void showEmptyView() {
        if (flEmpty != null) {
            flEmpty.setVisibility(View.VISIBLE);
        }
    }

    private void showErrorView() {
        if (flError != null) {
            flError.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoadingView() {
        if (flLoading != null) {
            flLoading.setVisibility(View.GONE);
        }
    }

    private void hideEmptyView() {
        if (flEmpty != null) {
            flEmpty.setVisibility(View.GONE);
        }
    }

    private void hideErrorView() {
        if (flError != null) {
            flError.setVisibility(View.GONE);
        }
    }

    /**
     * GONE rather than INVISIBLE, so the content frees its space while another panel shows.
     */
    private void setContentVisibility(boolean visible) {
        if (flContent != null) {
            if (visible) {
                flContent.setVisibility(View.VISIBLE);
            } else {
                flContent.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Launches LoginActivity from getActivity() when the user id is 0 or less and returns false,
     * leaving the caller to stop its action.
     */
    public boolean checkLogin() {
        int userId = UserManager.getInstance().getUserId();
        boolean isLogin = (userId > 0);
        if (!isLogin) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
            return false;
        }
        return true;
    }
}

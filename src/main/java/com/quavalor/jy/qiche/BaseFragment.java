/*
 * Mirrors the activity base's title-bar helpers and login check for fragments, but looks views up
 * inside the view field instead of the activity window. Subclasses must assign view, typically
 * their inflated layout, before calling any title helper, because a null view throws a
 * NullPointerException.
 */
package com.quavalor.jy.qiche;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quavalor.jy.qiche.activity.LoginActivity;
import com.quavalor.jy.qiche.core.manager.UserManager;
import com.quavalor.jy.qiche.models.TitleAction;

public class BaseFragment extends Fragment {

    protected View view;

    protected void showStatusView() {
    }

    protected TextView showTitleView(String title) {
        TextView mTvTitle = (TextView) view.findViewById(R.id.title);
        if (mTvTitle != null)
            mTvTitle.setText(title);

        return mTvTitle;
    }

    protected ImageButton showBackView() {
        ImageButton mIbBack = (ImageButton) view.findViewById(R.id.back);
        if (mIbBack != null) {
            mIbBack.setVisibility(View.VISIBLE);
            mIbBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishes the whole hosting activity, not just this fragment; getActivity()
                    // must be non-null when the click arrives.
                    getActivity().finish();
                }
            });
        }

        return mIbBack;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected TextView showAction(TitleAction action) {
        TextView tvAction = (TextView) view.findViewById(R.id.action);
        action.getTypeId();
        if (tvAction != null) {
            tvAction.setVisibility(View.VISIBLE);
            tvAction.setText(action.getStrId());

            // Same icon rule as the activity version: a positive id draws above the text,
            // otherwise the drawables are cleared.
            if (action.getIconId() > 0) {
                tvAction.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                        getResources().getDrawable(action.getIconId()), null, null);
            } else {
                tvAction.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            }
        }

        return tvAction;
    }
    /**
     * 验证是否需要登录
     */
    public boolean checkLogin() {
        int userId = UserManager.getInstance().getUserId();
        // 未登陆
        if (userId <= 0) {
            // Needs the fragment to be attached, both for getActivity() as the intent context and
            // for startActivity itself.
            Intent intent = new Intent(getActivity(), LoginActivity.class);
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
            if (gotoLogin) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
            return false;
        }
        return true;
    }
}

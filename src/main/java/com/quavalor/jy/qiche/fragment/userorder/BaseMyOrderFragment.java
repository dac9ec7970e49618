/*
 * Base for order list pages that share one integer of refresh flags, held by the host activity.
 * onAttach binds the activity as the holder of those flags. onUserVisible loads page 1 of a
 * subclass's list the first time it is shown, or whenever that list's bit is set, and clears the
 * bit before loading. Subclasses supply their status through getStatus and the fetch through
 * loadData, and refreshStatus lets one page mark another status's list for reloading.
 */
package com.quavalor.jy.qiche.fragment.userorder;

import android.app.Activity;

import com.quavalor.jy.qiche.ZZBaseFragment;

public abstract class BaseMyOrderFragment extends ZZBaseFragment {

    private OnFragmentInteractionListener listener;

    public BaseMyOrderFragment() {
    }

    @Override
    public void onUserVisible(boolean isFirstTimeEnterView) {
        super.onUserVisible(isFirstTimeEnterView);
        // Example: getStatus() is 2 and the flags are 4, so the bit is set; it is cleared to 0 and
        // page 1 reloads. Nothing happens while isLoading() returns true.
        if (!isLoading() && (isFirstTimeEnterView || isNeedRefresh())) {
            setNeedRefresh(false);
            showLoading();
            loadData(1);
        }
    }

    public abstract int getStatus();

    public abstract void loadData(int page);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) activity;
        } else {
            // The host has to implement the listener because it stores the flags that every page
            // reads and writes.
            throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, the flag methods below find a null listener and do nothing, and
        // isNeedRefresh returns false.
        listener = null;
    }

    /**
     * 判断对应当前订单状态的数据是否需要刷新
     */
    public boolean isNeedRefresh() {
        boolean isNeedRefresh = false;
        if (listener != null) {
            int status = listener.getNeedRefreshStatus();
            // each order status is one bit in the shared refresh flags
            isNeedRefresh = ((1 << getStatus()) & status) > 0;
        }
        return isNeedRefresh;
    }

    /**
     * 设置对应当前订单状态的数据是否需要刷新
     */
    public void setNeedRefresh(boolean isNeedRefresh) {
        if (listener != null) {
            int status = 1 << getStatus();
            if (isNeedRefresh) {
                status |= listener.getNeedRefreshStatus();
            } else {
                // Clearing example: status 3 gives mask 8, and flags 10 become ~8 & 10 = 2, so the
                // other statuses' bits stay untouched.
                status = (~status) & listener.getNeedRefreshStatus();
            }
            listener.setNeedRefreshStatus(status);
        }
    }

    /**
     * Unlike setNeedRefresh, this takes the status to mark as a parameter, so a page can flag a
     * different status's list. It only adds bits and never clears them.
     */
    public void refreshStatus(int status) {
        if (listener != null) {
            int s = 1 << status;
            s |= listener.getNeedRefreshStatus();
            listener.setNeedRefreshStatus(s);
        }
    }

    public static interface OnFragmentInteractionListener {

        public void setNeedRefreshStatus(int status);
        public int getNeedRefreshStatus();
    }
}

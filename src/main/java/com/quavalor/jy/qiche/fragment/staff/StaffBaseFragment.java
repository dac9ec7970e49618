/*
 * Base for staff order tabs whose host activity must implement OnFragmentInteractionListener and
 * keep an int bitmask in which bit n means the tab for status n must reload. Each subclass reports
 * its status and loads pages itself. On becoming visible, a tab loads page 1 the first time, or
 * later when its bit is set, clearing the bit before loading.
 */
package com.quavalor.jy.qiche.fragment.staff;

import android.app.Activity;

import com.quavalor.jy.qiche.ZZBaseFragment;

public abstract class StaffBaseFragment extends ZZBaseFragment {

    /**
     * 与宿主Activity交互的listener
     */
    private OnFragmentInteractionListener listener;

    public interface OnFragmentInteractionListener {
        void setNeedRefreshStatus(int status);

        int getNeedRefreshStatus();
    }

    @Override
    public void onUserVisible(boolean firstVisible) {
        super.onUserVisible(firstVisible);

        // Skipped while a load is running, so a set bit stays set until a later visit.
        if (!isLoading() && (firstVisible || isNeedRefresh())) {
            setNeedRefresh(false);
            showLoading();
            loadData(1);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) activity;
        } else {
            // Attaching to any activity that lacks the listener fails at once.
            throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public abstract int getStatus();

    public abstract void loadData(int page);

    public boolean isNeedRefresh() {

        // Before attach or after detach there is no listener, so a refresh is never reported as
        // needed and the setters below do nothing.
        if (listener != null) {

            int is_refresh = listener.getNeedRefreshStatus();
            // For status 2 the mask is 4; a stored value of 6 has that bit, so a reload is needed.
            int mask = 1 << this.getStatus();
            if ((mask & is_refresh) > 0) {
                return true;
            } else {
                return false;
            }

        } else {
            return false;
        }

    }

    public void setNeedRefresh(boolean is_refresh) {

        if (listener != null) {
            int mask = 1 << this.getStatus();
            if (is_refresh) {
                mask |= listener.getNeedRefreshStatus();
            } else {
                // Clearing keeps every other bit: for status 1, mask 2 inverts to all bits but bit
                // 1, and a stored 7 becomes 5.
                mask = ~mask;
                mask = mask & listener.getNeedRefreshStatus();
            }
            listener.setNeedRefreshStatus(mask);
        }
    }

    // 通知刷新某个状态数据
    public void refreshStatus(int status) {
        if (listener != null) {
            int mask = 1 << status;
            mask |= listener.getNeedRefreshStatus();
            listener.setNeedRefreshStatus(mask);
        }
    }

}

/*
 * Base for the order-list screens; it stores the one refresh status that its order fragments read
 * and write through the listener interface.
 */
package com.quavalor.jy.qiche.activity.userorder;

import com.quavalor.jy.qiche.ZZBaseActivity;
import com.quavalor.jy.qiche.fragment.userorder.BaseMyOrderFragment;

public abstract class BaseMyOrderActivity extends ZZBaseActivity implements BaseMyOrderFragment.OnFragmentInteractionListener{

    /**
     * Holds 0 until a fragment calls setNeedRefreshStatus; each call overwrites the previous
     * value.
     */
    private int needRefreshStatus;

    @Override
    public void setNeedRefreshStatus(int needRefreshStatus) {
        this.needRefreshStatus = needRefreshStatus;
    }

    @Override
    public int getNeedRefreshStatus() {
        return needRefreshStatus;
    }

}

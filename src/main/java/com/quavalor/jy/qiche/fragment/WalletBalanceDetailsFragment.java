/*
 * Balance history tab. It supplies WalletHistoryFragment with the adapter, the UserApiImpl balance
 * request and the Gson list type, and keeps one cached instance for getInstance.
 */
package com.quavalor.jy.qiche.fragment;

import com.google.gson.reflect.TypeToken;
import com.quavalor.jy.qiche.adapter.AccountBalanceAdapter;
import com.quavalor.jy.qiche.adapter.FBaseAdapter;
import com.quavalor.jy.qiche.core.api.UserApiImpl;
import com.quavalor.jy.qiche.models.UserBalanceModel;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Balance tab of the wallet details: the balance history, 20 entries a page.
 */
public class WalletBalanceDetailsFragment extends WalletHistoryFragment<UserBalanceModel> {

    /**
     * Cleared in onDestroy only when it is this fragment, so a newer instance created in the
     * meantime stays cached.
     */
    private static WalletBalanceDetailsFragment mInstance;

    public WalletBalanceDetailsFragment() {
        // The tag labels failure logs. 20 is the page size sent with each request and also the
        // reply size that turns load-more on.
        super("WalletBalanceDetails", 20);
    }

    public static WalletBalanceDetailsFragment getInstance() {
        if (mInstance == null) {
            mInstance = new WalletBalanceDetailsFragment();
        }
        return mInstance;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mInstance == this) {
            mInstance = null;
        }
    }

    @Override
    FBaseAdapter<UserBalanceModel> createAdapter() {
        return new AccountBalanceAdapter(getActivity());
    }

    @Override
    void request(int page, int num) {
        UserApiImpl.getDefault().userGetBalance(page, num, this);
    }

    @Override
    Type listType() {
        return new TypeToken<List<UserBalanceModel>>() {
        }.getType();
    }
}

/*
 * Shows the user's points history as a paged list by filling three hooks of WalletHistoryFragment:
 * the row adapter, the request for one page, and the Gson list type of the reply. One shared
 * instance is handed out by getInstance and released when it is destroyed.
 */
package com.quavalor.jy.qiche.fragment;

import com.google.gson.reflect.TypeToken;
import com.quavalor.jy.qiche.adapter.AccountPointsAdapter;
import com.quavalor.jy.qiche.adapter.FBaseAdapter;
import com.quavalor.jy.qiche.core.api.UserApiImpl;
import com.quavalor.jy.qiche.models.UserPointsModel;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Points tab of the wallet details: the points history, 10 entries a page.
 */
public class WalletPointsDetailsFragment extends WalletHistoryFragment<UserPointsModel> {

    private static WalletPointsDetailsFragment mInstance;

    public WalletPointsDetailsFragment() {
        super("WalletPointsDetails", 10);
    }

    public static WalletPointsDetailsFragment getInstance() {
        if (mInstance == null) {
            mInstance = new WalletPointsDetailsFragment();
        }
        return mInstance;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the cache only when the destroyed fragment is the cached one, so destroying an
        // older copy keeps a newer instance.
        if (mInstance == this) {
            mInstance = null;
        }
    }

    @Override
    FBaseAdapter<UserPointsModel> createAdapter() {
        return new AccountPointsAdapter(getActivity());
    }

    @Override
    void request(int page, int num) {
        // Passes this fragment as the reply callback for the page request.
        UserApiImpl.getDefault().userGetPoints(page, num, this);
    }

    @Override
    Type listType() {
        // The anonymous TypeToken subclass keeps the element type List<UserPointsModel>, which
        // List.class would lose to erasure.
        return new TypeToken<List<UserPointsModel>>() {
        }.getType();
    }
}

/*
 * Loads the user's red envelopes once, the first time the tab becomes visible, and shows them in a
 * list with pull-to-refresh and load-more both off. The reply's "d" field is parsed by Gson into
 * UserBonusModel items for AccountBonusAdapter. An empty result shows the empty state, and any
 * failure shows a no-network error whose retry button runs the same load again. One shared
 * instance comes from getInstance and is released when it is destroyed.
 */
package com.quavalor.jy.qiche.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.ZZBaseFragment;
import com.quavalor.jy.qiche.adapter.AccountBonusAdapter;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.UserApiImpl;
import com.quavalor.jy.qiche.models.UserBonusModel;
import com.quavalor.jy.qiche.view.xlistview.XListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Red-envelope tab of the wallet details: the envelopes the user holds now (list type 1), in one
 * reply.
 */
public class WalletRedEnvelopeDetailsFragment extends ZZBaseFragment implements ApiResult {

    private static final String TAG = "WalletEnvelopeDetails";
    private static WalletRedEnvelopeDetailsFragment mInstance;

    private AccountBonusAdapter adapter;

    public static WalletRedEnvelopeDetailsFragment getInstance() {
        if (mInstance == null) {
            mInstance = new WalletRedEnvelopeDetailsFragment();
        }
        return mInstance;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the cache only for this instance, so destroying an older copy keeps a newer one.
        if (mInstance == this) {
            mInstance = null;
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_xlist, null, false);
        XListView listView = (XListView) view.findViewById(R.id.list);
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        // loadData reads adapter, so the view must be created before the first load.
        adapter = new AccountBonusAdapter(getActivity());
        listView.setAdapter(adapter);
        showContent();
        return view;
    }

    @Override
    public void onUserVisible(boolean firstVisible) {
        super.onUserVisible(firstVisible);
        if (firstVisible) {
            loadData();
        }
    }

    private void loadData() {
        // The loading state covers only an empty list; a retry over rows already shown keeps them
        // visible.
        if (adapter.getCount() <= 0) {
            showLoading();
        }
        UserApiImpl.getDefault().userGetBonus(1, this);
    }

    @Override
    public void onApiSuccess(String flag, JSONObject result) {
        try {
            // getString throws JSONException when "d" is missing, and the catch routes that to
            // onApiFailure with code 0.
            List<UserBonusModel> tmpList = new Gson().fromJson(result.getString("d"),
                    new TypeToken<List<UserBonusModel>>() {
                    }.getType());
            adapter.setItems(tmpList);
            // Setting the items first lets the new count decide between the empty state and the
            // list.
            if (adapter.getCount() <= 0) {
                showEmpty(R.mipmap.ic_error_empty, "没有相关内容", "");
            } else {
                showContent();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onApiFailure(flag, 0, e.getMessage());
        }
    }

    @Override
    public void onApiFailure(String flag, int code, String error) {
        // flag and code are not used, so every failure, a parse error included, shows the same
        // no-network message.
        String retry = context.getResources().getString(R.string.btn_get_vcode_retry);
        String errorTitle = context.getResources().getString(R.string.error_title_load_data);
        String errorContent = context.getResources().getString(R.string.error_content_no_network);
        showError(R.mipmap.ic_error_no_wifi, errorTitle, errorContent, retry, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        Log.d(TAG, "onApiFailure.error = " + error);
    }
}

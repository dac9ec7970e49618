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
import com.quavalor.jy.qiche.adapter.AccountBalanceAdapter;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.UserApiImpl;
import com.quavalor.jy.qiche.models.UserBalanceModel;
import com.quavalor.jy.qiche.view.xlistview.XListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Balance tab of the wallet details: the balance history, 20 entries a page. A full page turns
 * load-more on.
 */
public class WalletBalanceDetailsFragment extends ZZBaseFragment implements ApiResult, XListView.IXListViewListener {

    private static final String TAG = "WalletBalanceDetails";
    private static WalletBalanceDetailsFragment mInstance;

    private XListView listView;
    private AccountBalanceAdapter adapter;
    private int page = 1;
    private final int num = 20;

    public static WalletBalanceDetailsFragment getInstance() {
        if (mInstance == null) {
            mInstance = new WalletBalanceDetailsFragment();
        }
        return mInstance;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_xlist, null, false);
        listView = (XListView) view.findViewById(R.id.list);
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        adapter = new AccountBalanceAdapter(getActivity());
        listView.setAdapter(adapter);
        showContent();
        return view;
    }

    @Override
    public void onUserVisible(boolean firstVisible) {
        super.onUserVisible(firstVisible);
        if (firstVisible) {
            loadData(1);
        }
    }

    private void loadData(int page) {
        this.page = page;
        if (adapter.getCount() <= 0) {
            showLoading();
        }
        UserApiImpl.getDefault().userGetBalance(page, num, this);
    }

    @Override
    public void onApiSuccess(String flag, JSONObject result) {
        try {
            List<UserBalanceModel> tmpList = new Gson().fromJson(result.getString("d"),
                    new TypeToken<List<UserBalanceModel>>() {
                    }.getType());
            if (page > 1) {
                listView.stopLoadMore();
                adapter.addItems(tmpList);
            } else {
                adapter.setItems(tmpList);
            }
            listView.setPullLoadEnable(tmpList != null && tmpList.size() == num);
            if (adapter.getCount() <= 0) {
                showEmpty(R.mipmap.ic_error_empty, "没有相关内容", "");
            } else {
                showContent();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onApiFailure(String flag, int code, String error) {
        String retry = getResources().getString(R.string.btn_get_vcode_retry);
        String errorTitle = getResources().getString(R.string.error_title_load_data);
        String errorContent = getResources().getString(R.string.error_content_no_network);
        showError(R.mipmap.ic_error_no_wifi, errorTitle, errorContent, retry, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(1);
            }
        });
        Log.d(TAG, "onApiFailure.error = " + error);
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        loadData(page + 1);
    }
}

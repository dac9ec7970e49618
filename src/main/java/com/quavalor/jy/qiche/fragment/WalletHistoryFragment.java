/*
 * Pages a wallet history into an XListView; subclasses supply the adapter, the request and the
 * Gson list type. The first time the tab becomes visible, page 1 is requested. Each reply's d
 * array replaces the adapter items on page 1 and is appended on later pages, and onLoadMore asks
 * for the page after the last one. Errors show a retry view that starts again from page 1.
 */
package com.quavalor.jy.qiche.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.ZZBaseFragment;
import com.quavalor.jy.qiche.adapter.FBaseAdapter;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.view.xlistview.XListView;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A history tab of the wallet details (balance, points): its entries, num a page. A full page turns
 * load-more on.
 */
abstract class WalletHistoryFragment<T> extends ZZBaseFragment implements ApiResult, XListView.IXListViewListener {

    private final String tag;
    private final int num;

    private XListView listView;
    private FBaseAdapter<T> adapter;
    /**
     * Page of the last request. onApiSuccess reads it to choose between replace and append, and
     * onLoadMore to compute the next page.
     */
    private int page = 1;

    WalletHistoryFragment(String tag, int num) {
        this.tag = tag;
        this.num = num;
    }

    abstract FBaseAdapter<T> createAdapter();

    /** Asks for the page of the history, the reply going to this fragment. */
    abstract void request(int page, int num);

    /** List<T>, as Gson reads the reply's d. */
    abstract Type listType();

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_xlist, null, false);
        listView = (XListView) view.findViewById(R.id.list);
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        adapter = createAdapter();
        listView.setAdapter(adapter);
        showContent();
        return view;
    }

    @Override
    public void onUserVisible(boolean firstVisible) {
        super.onUserVisible(firstVisible);
        // Only the first showing loads; returning to the tab keeps the entries already shown.
        if (firstVisible) {
            loadData(1);
        }
    }

    private void loadData(int page) {
        this.page = page;
        // The loading view replaces the list only while it is empty, so later pages load under the
        // rows already shown.
        if (adapter.getCount() <= 0) {
            showLoading();
        }
        request(page, num);
    }

    @Override
    public void onApiSuccess(String flag, JSONObject result) {
        try {
            // getString throws JSONException when d is missing, and that reaches onApiFailure and
            // its error view.
            List<T> tmpList = new Gson().fromJson(result.getString("d"), listType());
            if (page > 1) {
                listView.stopLoadMore();
                adapter.addItems(tmpList);
            } else {
                adapter.setItems(tmpList);
            }
            // An exactly full page suggests there is more. With num 20, a reply of 20 entries
            // keeps load-more on, while 7 entries or none turn it off.
            listView.setPullLoadEnable(tmpList != null && tmpList.size() == num);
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
        String retry = context.getResources().getString(R.string.btn_get_vcode_retry);
        String errorTitle = context.getResources().getString(R.string.error_title_load_data);
        String errorContent = context.getResources().getString(R.string.error_content_no_network);
        showError(R.mipmap.ic_error_no_wifi, errorTitle, errorContent, retry, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reloads from page 1, replacing whatever the adapter held.
                loadData(1);
            }
        });
        Log.d(tag, "onApiFailure.error = " + error);
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        loadData(page + 1);
    }
}

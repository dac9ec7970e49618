/*
 * Loads a paged list of stores from the store API and opens a store's detail page when a row is
 * tapped. The fragment is itself the ApiResult for every request, so each reply goes through
 * onApiSuccess, which appends the page to storeModels. The adapter shows that list and the click
 * handler reads it. The first load and onRefresh send the last known longitude and latitude as
 * strings, or "1" and "1" when no location is known. initView turns both pull gestures off.
 */
package com.quavalor.jy.qiche.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavalor.jy.qiche.BaseFragment;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.activity.store.StoreDetailActivity;
import com.quavalor.jy.qiche.adapter.StoreListAdapter;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.StoreApiImpl;
import com.quavalor.jy.qiche.models.StoreModel;
import com.quavalor.jy.qiche.utils.CustomToast;
import com.quavalor.jy.qiche.utils.LocationUtils;
import com.quavalor.jy.qiche.utils.Logutil;
import com.quavalor.jy.qiche.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StoreFragment extends BaseFragment implements XListView.IXListViewListener,
        AdapterView.OnItemClickListener, ApiResult {


    /**
     * Page number sent with each request, starting at 1. onLoadMore raises it and onRefresh sets
     * it back to 1.
     */
    private int page = 1;

    /**
     * Passed as the first argument of every getStoreList call made here.
     */
    private final static int REFRESH_ITEMS = 1000;

    /**
     * Every store loaded so far, across pages. List positions minus the header count index into
     * it.
     */
    private List<StoreModel> storeModels;

    private XListView lvStore;
    private TextView action;
    private StoreListAdapter storeListAdapter;
    /**
     * Set true by onRefresh and cleared nowhere in this class, so after the first refresh every
     * reply also stops the refresh header.
     */
    private boolean isRefresh;
    private int maxPage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_store, container, false);
        storeModels = new ArrayList<>();
        initView();
        // Without a last known location the request falls back to "1" for both coordinates instead
        // of failing.
        if (LocationUtils.getLastKnownLocation(getActivity()) != null) {
            Logutil.i("lon=" + String.valueOf(LocationUtils.getLastKnownLocation(getActivity()).getLongitude()));
            Logutil.i("lon+lat=" + String.valueOf(LocationUtils.getLastKnownLocation(getActivity()).getLatitude()));
            StoreApiImpl.getDefault().getStoreList(REFRESH_ITEMS, page, "", 0, String.valueOf(LocationUtils.getLastKnownLocation(getActivity()).getLongitude()), String.valueOf(LocationUtils.getLastKnownLocation(getActivity()).getLatitude()), this);
        } else {
            StoreApiImpl.getDefault().getStoreList(REFRESH_ITEMS, page, "", 0, "1", "1", this);
        }
        return view;
    }

    private void initTitle() {
        showStatusView();
        showTitleView(getResources().getString(R.string.stores));
    }

    private void initView() {
        initTitle();
        action = (TextView) view.findViewById(R.id.action);
        lvStore = (XListView) view.findViewById(R.id.lv_store);
        storeListAdapter = new StoreListAdapter(getActivity(), false);
        lvStore.setAdapter(storeListAdapter);
        lvStore.setPullRefreshEnable(false);
        lvStore.setPullLoadEnable(false);
        lvStore.setXListViewListener(this);
        lvStore.setOnItemClickListener(this);
    }


    @Override
    public void onRefresh() {
        // The page and both lists are reset before the request is sent, so the reply is appended
        // to an empty list. The header is stopped at once, not when the data arrives.
        page = 1;
        storeModels.clear();
        storeListAdapter.clearItems();
        lvStore.stopRefresh();
        isRefresh = true;
        if (LocationUtils.getLastKnownLocation(getActivity()) != null) {
            Logutil.i("lon=" + String.valueOf(LocationUtils.getLastKnownLocation(getActivity()).getLongitude()));
            Logutil.i("lon+lat=" + String.valueOf(LocationUtils.getLastKnownLocation(getActivity()).getLatitude()));
            StoreApiImpl.getDefault().getStoreList(REFRESH_ITEMS, page, "", 0, String.valueOf(LocationUtils.getLastKnownLocation(getActivity()).getLongitude()), String.valueOf(LocationUtils.getLastKnownLocation(getActivity()).getLatitude()), this);
        } else {
            StoreApiImpl.getDefault().getStoreList(REFRESH_ITEMS, page, "", 0, "1", "1", this);
        }
    }

    @Override
    public void onLoadMore() {
        // The page number goes up before the check. Once it passes maxPage, no request is sent: a
        // toast shows at once and the footer spinner stops after 1000 ms.
        page++;
        if (page > maxPage) {
            lvStore.postDelayed(new Runnable() {
                @Override
                public void run() {
                    lvStore.stopLoadMore();
                }
            }, 1000);
            CustomToast.showToast(getActivity(), "没有更多信息了！");

        } else {
            // Unlike the first load and onRefresh, this request always sends "1" and "1" as the
            // coordinates.
            StoreApiImpl.getDefault().getStoreList(REFRESH_ITEMS, page, "", 0, "1", "1", this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), StoreDetailActivity.class);
        // With one header view, tapping list position 3 reads storeModels index 2. All three
        // extras come from that same store.
        intent.putExtra("store_id", storeModels.get(position - lvStore.getHeaderViewsCount()).getStoreId());
        intent.putExtra("secondhand_store_type", storeModels.get(position - lvStore.getHeaderViewsCount()).getType());
        intent.putExtra("store_short_name", storeModels.get(position - lvStore.getHeaderViewsCount()).getShort_name());
        startActivity(intent);
    }

    @Override
    public void onApiSuccess(String flag, JSONObject result) {
        if (isRefresh) {
            lvStore.stopRefresh();
        }
        Gson gson = new Gson();
        // The "d" field is read as a string holding a JSON array of stores. A missing field gives
        // an empty string, which Gson turns into null, so the list is left unchanged.
        List<StoreModel> data = gson.fromJson(result.optString("d"), new TypeToken<List<StoreModel>>() {
        }.getType());
        if (data != null && data.size() > 0) {
            storeModels.addAll(data);
            // The same accumulated list goes back to the adapter, and then a redraw is requested.
            storeListAdapter.setItems(storeModels);
            storeListAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onApiFailure(String flag, int code, String error) {
        if (isRefresh) {
            lvStore.stopRefresh();
        }
        // The server's error text is shown as it is, and any loaded stores stay in the list.
        CustomToast.showToast(getActivity(), error);
    }
}

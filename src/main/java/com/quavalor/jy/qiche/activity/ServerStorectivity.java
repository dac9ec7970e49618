/*
 * Lists service stores for a brand in pages of 20, sending the last known location when one is
 * available, and lets the user pick one. Pull-to-refresh reloads page 1 and load-more asks for
 * pageIdx + 1; each response either replaces or appends the adapter's items and decides whether
 * load-more stays enabled. A tap either opens the adviser screen for the store when requestType is
 * "addSession", or returns the store's details to the caller as the activity result.
 */
package com.quavalor.jy.qiche.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.ZZBaseActivity;
import com.quavalor.jy.qiche.adapter.StoreListAdapter;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.StoreApi;
import com.quavalor.jy.qiche.core.api.StoreApiImpl;
import com.quavalor.jy.qiche.models.StoreModel;
import com.quavalor.jy.qiche.utils.CustomToast;
import com.quavalor.jy.qiche.utils.LocationUtils;
import com.quavalor.jy.qiche.view.injectview.InjectView;
import com.quavalor.jy.qiche.view.injectview.Injector;
import com.quavalor.jy.qiche.view.xlistview.XListView;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public class ServerStorectivity extends ZZBaseActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = "ServerStorectivity";

    @InjectView(R.id.lv_store_s)
    private XListView lvStoreS;

    /**
     * Captured in initBase and read again by initView; onItemClick may replace it with the
     * adviser-screen intent.
     */
    private Intent intent;
    private StoreListAdapter storeListAdapter;

    private int brandId;
    /**
     * Last page loaded successfully; it changes only when a response parses to a list, so a failed
     * load-more retries the same next page.
     */
    private int pageIdx = 1;
    private int pageSize = 20;
    private String requestType;
    private int staffType;

    @Override
    public int getLayoutId() {
        return R.layout.activity_server_store;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Injector.get(this).inject();
        initBase();
        initView();
        initData();
    }

    private void initBase() {
        intent = getIntent();
        if (intent != null) {
            // A missing brand_id defaults to 0.
            brandId = intent.getIntExtra("brand_id", 0);
        }
    }

    /**
     * 初始化标题
     */
    private void initTitle() {
        showBackView();
        showStatusView();
        showTitleView(getResources().getString(R.string.select_server_store));
    }

    private void initView() {
        initTitle();
        storeListAdapter = new StoreListAdapter(this, true);
        lvStoreS.setAdapter(storeListAdapter);
        // Load-more starts disabled and is turned on only after a full page arrives.
        lvStoreS.setPullLoadEnable(false);
        lvStoreS.setPullRefreshEnable(true);
        lvStoreS.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                loadData(1);
            }

            @Override
            public void onLoadMore() {
                loadData(pageIdx + 1);
            }
        });
        lvStoreS.setOnItemClickListener(this);
        // Reads the intent captured in initBase, so initBase must run first; staff_type defaults
        // to 0 and is forwarded only in the addSession path.
        if (intent.hasExtra("requestType")) {
            requestType = intent.getStringExtra("requestType");
        }
        staffType = intent.getIntExtra("staff_type", 0);
    }

    private void initData() {
        showLoading();
        loadData(1);
    }

    private void loadData(final int page) {
        // With no last known location, empty strings are sent for both coordinates.
        String longitude = "";
        String latitude = "";
        Location location = LocationUtils.getLastKnownLocation(this);
        if (location != null) {
            longitude = String.valueOf(location.getLongitude());
            latitude = String.valueOf(location.getLatitude());
        }
        StoreApi storeApi = StoreApiImpl.getDefault();
        storeApi.getStoreList(pageSize, page, "", brandId, longitude, latitude, new ApiResult() {
            @Override
            public void onApiSuccess(String flag, JSONObject result) {
                // The matching list gesture is stopped first; only a page-1 load switches from the
                // loading view to the content view.
                if (page > 1) {
                    lvStoreS.stopLoadMore();
                } else {
                    lvStoreS.stopRefresh();
                    showContent();
                }
                Type type = new TypeToken<List<StoreModel>>() {
                }.getType();
                // If "d" is absent optString gives an empty string, which Gson parses to null,
                // leading to the empty-state or no-more branch below.
                String data = result.optString("d");
                List<StoreModel> tmpList = new Gson().fromJson(data, type);
                if (tmpList != null) {
                    if (page > 1) {
                        storeListAdapter.addItems(tmpList);
                    } else {
                        storeListAdapter.setItems(tmpList);
                    }
                    pageIdx = page;
                    // A full page means more may exist: 20 items keep load-more on, while 13 turn
                    // it off.
                    lvStoreS.setPullLoadEnable(tmpList.size() == pageSize);
                } else {
                    if (page > 1) {
                        showToast(getResources().getString(R.string.toast_no_more_content));
                    } else {
                        showEmpty(R.mipmap.ic_error_empty, "没有相关内容", "");
                    }
                }
            }

            @Override
            public void onApiFailure(String flag, int code, String error) {
                CustomToast.showToast(context, error);
                // A failed load-more only stops the footer; a failed page 1 shows an error view
                // whose button shows loading again and retries page 1.
                if (page > 1) {
                    lvStoreS.stopLoadMore();
                } else {
                    lvStoreS.stopRefresh();
                    String retry = getResources().getString(R.string.btn_get_vcode_retry);
                    String errorTitle = getResources().getString(R.string.error_title_load_data);
                    String errorContent = getResources().getString(R.string.error_content_no_network);
                    showError(R.mipmap.ic_error_no_wifi, errorTitle, errorContent, retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showLoading();
                            loadData(1);
                        }
                    });
                }
            }
        });

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // XListView positions include header views, so they are subtracted to index the adapter;
        // with one header, position 1 maps to item 0.
        int posIdx = position - lvStoreS.getHeaderViewsCount();
        StoreModel model = storeListAdapter.getItem(posIdx);
        Log.d(TAG, "onItemClick.model = " + model);
        if (model != null) {
            if ("addSession".equals(requestType)) {
                intent = new Intent(context, AdviserActivity.class);
                intent.putExtra("requestType", "addSession");
                intent.putExtra("store_id", model.getStoreId());
                intent.putExtra("staff_type", staffType);
                startActivity(intent);
            } else {
                // Returns the chosen store's id, name, address, phone, banner and promote word to
                // the caller and closes.
                Intent intent = new Intent();
                intent.putExtra("store_id", model.getStoreId());
                intent.putExtra("store_name", model.getName());
                intent.putExtra("store_address", model.getAddress());
                intent.putExtra("store_tel", model.getPhone());
                intent.putExtra("store_cover", model.getBanner());
                intent.putExtra("store_promote", model.getPromote_word());
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
}

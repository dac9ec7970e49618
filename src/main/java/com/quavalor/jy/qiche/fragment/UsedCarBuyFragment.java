/*
 * Lists used cars in pages of pageSize, filtered by level, displacement, brand and price range,
 * and opens a car's detail page on tap. onCreateContentView wires the list and loads page 1.
 * filterGoods replaces the filters and starts again from page 1. Every request goes through
 * loadData: page 1 replaces the adapter's items and hides the progress dialog, while later pages
 * are appended. pageIdx moves only when a reply has cars in it, and load-more stays on only while
 * a full page arrives and the last page has not been reached.
 */
package com.quavalor.jy.qiche.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.ZZBaseFragment;
import com.quavalor.jy.qiche.activity.newcar.CarDetailActivity;
import com.quavalor.jy.qiche.adapter.UsedCarAdapter;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.NewCarApi;
import com.quavalor.jy.qiche.core.api.NewCarApiImpl;
import com.quavalor.jy.qiche.models.CarItemModel;
import com.quavalor.jy.qiche.utils.Logutil;
import com.quavalor.jy.qiche.view.xlistview.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UsedCarBuyFragment extends ZZBaseFragment {
    //筛选参数
    private int brandId;
    /**
     * Until filterGoods runs, level and brandId are 0 and the three string filters are null, and
     * loadData sends them in that state.
     */
    private int level;
    private String displacement;
    private String min_price;
    private String max_price;
    //分页参数
    private int pageIdx = 1;
    /**
     * Number of cars asked for per request. It is also the size a reply must reach for load-more
     * to stay on.
     */
    private int pageSize = 20;

    private XListView lvGoods;
    private UsedCarAdapter adapter;


    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_usedcar, null, false);

        initBase();
        initView(view);
        initData();

        showContent();
        return view;
    }

    private void initBase() {
    }

    private void initView(View view) {
        lvGoods = (XListView) view.findViewById(R.id.list);

        // Only loading more is on at first. loadData switches it off once the data runs out.
        lvGoods.setPullLoadEnable(true);
        lvGoods.setPullRefreshEnable(false);
        lvGoods.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                loadData(1);
            }

            @Override
            public void onLoadMore() {
                // pageIdx changes only when a load succeeds with data, so a failed or empty
                // load-more asks for the same page again next time.
                loadData(pageIdx + 1);
            }
        });
        lvGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header views are counted in the list position, so they are taken away to get the
                // adapter index.
                int idx = position - lvGoods.getHeaderViewsCount();
                CarItemModel model = (CarItemModel) adapter.getItem(idx);

                startIntegralGoodsDetailActivity(model.getId());
            }
        });
    }

    private void initData() {
        // The adapter is created after initView has set the click listener. That works because the
        // listener reads adapter only when a row is tapped.
        adapter = new UsedCarAdapter(context);
        lvGoods.setAdapter(adapter);

        showProgressDialog();

        loadData(1);
    }

    //筛选刷新数据
    public void filterGoods(Bundle filters) {
        //刷新
        level = filters.getInt("level_id", 0);
        // Missing keys become 0 or "". The prices are turned into strings, so a missing price is
        // sent as "0" and a min_price of 5 is sent as "5".
        displacement = filters.getString("displacement", "");
        brandId = filters.getInt("brand_id", 0);
        min_price = String.valueOf(filters.getInt("min_price", 0));
        max_price = String.valueOf(filters.getInt("max_price", 0));

        // Old results are cleared before the reload, so they do not stay on screen under the
        // progress dialog.
        adapter.clearItems();

        showProgressDialog();

        loadData(1);
    }

    private void loadData(final int page) {
        NewCarApi carApi = NewCarApiImpl.getDefault();
        carApi.carUsedList(page, pageSize, level , displacement, brandId, min_price, max_price, new ApiResult() {
            @Override
            public void onApiSuccess(String flag, JSONObject result) {
                // Any page above 1 came from load-more and only stops the footer. Page 1 stops the
                // header and hides the progress dialog shown by initData or filterGoods.
                if (page > 1) {
                    lvGoods.stopLoadMore();
                } else {
                    lvGoods.stopRefresh();

                    hideProgressDialog();
                }

                // This is 0 if the reply has no max_page field.
                int max_page = result.optInt("max_page");

                JSONArray d = result.optJSONArray("d");

                if (d != null && d.length() > 0) {

                    Type type = new TypeToken<List<CarItemModel>>() {
                    }.getType();
                    Gson gson = new Gson();

                    ArrayList<CarItemModel> tmpList = gson.fromJson(d.toString(), type);

                    if (tmpList != null) {
                        if (page > 1) {
                            adapter.addItems(tmpList);
                        } else {
                            adapter.setItems(tmpList);
                        }

                        // Recorded only after a successful, non-empty reply, and this value is
                        // what the next onLoadMore builds on.
                        pageIdx = page;

                        // With 20 cars on page 3 and max_page 5, load-more stays on. With 12 cars,
                        // or on page 5 of 5, it turns off.
                        lvGoods.setPullLoadEnable(tmpList.size() == pageSize && pageIdx != max_page);
                    }
                } else {
                    // An empty reply only shows the toast. The items, pageIdx and the load-more
                    // setting stay as they were.
                    showToast(context.getResources().getString(R.string.toast_no_more_content));
                }
            }

            @Override
            public void onApiFailure(String flag, int code, String error) {
                // A failure only stops the indicators, with no message shown, and the list keeps
                // what it already had.
                if (page > 1) {
                    lvGoods.stopLoadMore();
                } else {
                    lvGoods.stopRefresh();

                    hideProgressDialog();
                }
            }
        });

    }

    /**
     * Opens the car detail screen for carId, always with store_type 2.
     */
    private void startIntegralGoodsDetailActivity(int carId) {
        Intent intent = new Intent(context, CarDetailActivity.class);
        Logutil.i("carId=" + carId);
        intent.putExtra("car_id", carId);
        intent.putExtra("store_type", 2);
        startActivity(intent);
    }
}

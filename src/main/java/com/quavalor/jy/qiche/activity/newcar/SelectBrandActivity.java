/*
 * Lets the user pick a car brand and then a series, and routes to the next screen according to the
 * "requestType" extra. onCreate requests the brand list using the store id and brand kind from the
 * intent. Tapping a brand clears the series list, requests that brand's series and opens the
 * end-side drawer where they are listed; tapping a series starts one of three activities. Series
 * replies pass through seriesResult, whose counter drops any reply that is not the latest. Brand
 * and series results both arrive in onApiSuccess, told apart by their flag.
 */
package com.quavalor.jy.qiche.activity.newcar;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavalor.jy.qiche.BaseActivity;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.activity.ServerStorectivity;
import com.quavalor.jy.qiche.activity.user.CarInfoActivity;
import com.quavalor.jy.qiche.adapter.AllBoardAdapter;
import com.quavalor.jy.qiche.adapter.HotBoardAdapter;
import com.quavalor.jy.qiche.adapter.SeriesSortAdapter;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.NewCarApiImpl;
import com.quavalor.jy.qiche.fragment.CarListFragment;
import com.quavalor.jy.qiche.fragment.SelectCarFragment;
import com.quavalor.jy.qiche.models.BrandModel;
import com.quavalor.jy.qiche.models.SeriesModel;
import com.quavalor.jy.qiche.utils.ActivityManager;
import com.quavalor.jy.qiche.utils.CustomToast;
import com.quavalor.jy.qiche.utils.Logutil;
import com.quavalor.jy.qiche.view.ClearEditText;
import com.quavalor.jy.qiche.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SelectBrandActivity extends BaseActivity implements AdapterView.OnItemClickListener, SelectCarFragment.OnFragmentInteractionListener, CarListFragment.OnFragmentInteractionListener, ApiResult {

    private android.support.v4.widget.DrawerLayout drawerLayout;       //触屏界面
    private LinearLayout llHotBrand;  //热门品牌&所有品牌  (监听触屏事件)
    private MyGridView gvHotBoard;  //gridView
    private ListView lvAllBoard;  //listview
    private LinearLayout llSearch; //搜索布局(监听触屏事件)
    private ClearEditText etSearch; //搜索输入框
    private TextView tvBrandDesc; //品牌描叙(监听触屏事件)
    private ListView lvSeries; //所有的车系
    private int brandId; //当前品牌id

    private Intent intent;
    private List<BrandModel> hotBrands;
    private List<BrandModel> allBrands;
    private List<SeriesModel> sortModels;
    private HotBoardAdapter hotBoardAdapter;
    private AllBoardAdapter allBoardAdapter;
    private SeriesSortAdapter seriesSortAdapter;
    private int storeId;
    private int staffType;
    private String requestType;
    private FragmentManager fragmentManager;
    /**
     * 触屏界面
     */
    private SelectCarFragment selectCarFragment;
    private FragmentTransaction transaction;

    /**
     * 二维车列表
     */
    private CarListFragment carListFragment;

    /**
     * 传递secondhanded_car_bank 查询车品牌
     * 默认为二手车品牌
     * 2--二手车品牌，
     * 0--4s品牌
     */
    private int isSecondHand;
    /**
     * 判断是否在销，请求车系列是使用
     * 0--不在销，主要针对二手车
     * 1--在销，主要针对4s
     */
    private int isOnSale;

    /**
     * Count of series requests issued so far; only the callback holding the current count may
     * deliver its result.
     */
    private int seriesRequest;

    /**
     * Returns a fresh callback for each series request. If the user taps brand A (request 1) and
     * then brand B (request 2), a late reply for A carries 1 while seriesRequest is 2, so it is
     * dropped instead of mixing A's series into B's list. Failures are not filtered and always
     * reach onApiFailure.
     */
    private ApiResult seriesResult() {
        final int request = ++seriesRequest;
        return new ApiResult() {
            @Override
            public void onApiSuccess(String flag, JSONObject result) {
                if (request == seriesRequest) {
                    SelectBrandActivity.this.onApiSuccess(flag, result);
                }
            }

            @Override
            public void onApiFailure(String flag, int code, String error) {
                SelectBrandActivity.this.onApiFailure(flag, code, error);
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_board);
        ActivityManager.getInstance().popAllActivity();
        ActivityManager.getInstance().pushActivity(this);
        fragmentManager = getSupportFragmentManager();
        intent = getIntent();
        storeId = intent.getIntExtra("store_id", 0);
        if (intent.hasExtra("requestType")) {
            requestType = intent.getStringExtra("requestType");
        }
        staffType = intent.getIntExtra("staff_type", 0);
        hotBrands = new ArrayList<>();
        allBrands = new ArrayList<>();
        sortModels = new ArrayList<>();
        initView();
        // Brand kind defaults to 2 (second-hand). A value of 2 maps to not-on-sale (0) for series
        // requests, and any other value maps to on-sale (1).
        isSecondHand = intent.getIntExtra("secondhand_car_brand", 2);
        isOnSale = isSecondHand == 2 ? 0 : 1;


        //请求品牌
        showProgressDialog();
        // The progress dialog covers only this brand request; series requests are sent without
        // one.
        NewCarApiImpl.getDefault().getCarBrand(storeId, isSecondHand, this);
    }

    private void initTitle() {
        showBackView();
        showStatusView();
        showTitleView(getResources().getString(R.string.selected_car_brand));
    }

    /**
     * The drawer unlocks when opened and locks closed when closed. Once shut, it cannot be dragged
     * open and comes back only through openDrawer when a brand is tapped.
     */
    private void initDrawerLayout() {
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int arg0) {
            }

            @Override
            public void onDrawerSlide(View arg0, float arg1) {
            }

            @Override
            public void onDrawerOpened(View arg0) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            @Override
            public void onDrawerClosed(View arg0) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        });
    }

    private void initView() {
        initTitle();
        drawerLayout = (android.support.v4.widget.DrawerLayout) findViewById(R.id.drawer_layout);
        llHotBrand = (LinearLayout) findViewById(R.id.ll_hot_brand);
        gvHotBoard = (MyGridView) findViewById(R.id.gv_hot_board);
        llSearch = (LinearLayout) findViewById(R.id.ll_search);
        etSearch = (ClearEditText) findViewById(R.id.et_search_brand);
        tvBrandDesc = (TextView) findViewById(R.id.tv_brand_desc);
        lvAllBoard = (ListView) findViewById(R.id.lv_all_board);
        lvSeries = (ListView) findViewById(R.id.lv_series);
        hotBoardAdapter = new HotBoardAdapter(this, hotBrands);
        allBoardAdapter = new AllBoardAdapter(this, allBrands);
        gvHotBoard.setAdapter(hotBoardAdapter);
        lvAllBoard.setAdapter(allBoardAdapter);
        seriesSortAdapter = new SeriesSortAdapter(this, sortModels);
        lvSeries.setAdapter(seriesSortAdapter);
        lvSeries.setOnItemClickListener(this);
        gvHotBoard.setOnItemClickListener(this);
        lvAllBoard.setOnItemClickListener(this);
        initDrawerLayout();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        switch (adapterView.getId()) {
            // A hot brand always re-requests its series, even when it is already the current
            // brand.
            case R.id.gv_hot_board:
                brandId = hotBrands.get(position).getId();
                // Clearing before the request keeps the previous brand's series from showing while
                // the new ones load.
                sortModels.clear();
                seriesSortAdapter.notifyDataSetChanged();
                NewCarApiImpl.getDefault().getCarModels(brandId, isOnSale, seriesResult());
                drawerLayout.openDrawer(Gravity.END);
                break;
            case R.id.lv_all_board:
                int bId = allBrands.get(position).getId();
                // Tapping the brand already shown just reopens the drawer with its existing list.
                // brandId starts at 0, so the first tap always requests.
                if (brandId != bId) {
                    sortModels.clear();
                    seriesSortAdapter.notifyDataSetChanged();
                    brandId = bId;
                    NewCarApiImpl.getDefault().getCarModels(brandId, isOnSale, seriesResult());
                }
                drawerLayout.openDrawer(Gravity.END);
                break;
            case R.id.lv_series:
                // requestType is null when the extra was absent. Calling equals on the literal
                // handles that, and such a tap falls through to the car list.
                if ("addCar".equals(requestType)) {
                    //点击了车系,扫码加车
                    Intent intent = new Intent(this, CarInfoActivity.class);
                    //选择完了车系，进行品牌搜索
                    SeriesModel model = sortModels.get(position);
                    intent.putExtra("modelId", model.getId());
                    intent.putExtra("modelName", model.getShort_name());
                    startActivity(intent);
                } else if ("addSession".equals(requestType)) {
                    //发起会话的选择车系，选车系进行创建车辆信息，
                    Intent intent = new Intent(this, ServerStorectivity.class);
                    intent.putExtra("requestType", "addSession");
                    intent.putExtra("staff_type", staffType);
                    startActivity(intent);
                } else {
                    // Default route: the car list for the chosen series, passing the brand kind as
                    // store type along with the store id.
                    Intent intent = new Intent(this, NewCarListActivity.class);
                    intent.putExtra("series_id", sortModels.get(position).getId());
                    intent.putExtra("store_type", isSecondHand);
                    intent.putExtra("store_id", storeId);
                    startActivity(intent);
                }
                break;
        }

    }

    /**
     * Routes the same three ways as a series tap but without a chosen series; the data string is
     * only logged.
     */
    @Override
    public void onFragmentInteraction(String data) {
        Logutil.i(data);
        if ("addCar".equals(requestType)) {
            //手工加车
            Intent intent = new Intent(this, CarInfoActivity.class);
            intent.putExtra("requestType", "addCar");
            startActivity(intent);
        } else if ("addSession".equals(requestType)) {
            //发起会话的选择车系，选车系进行创建车辆信息，
            Intent intent = new Intent(this, ServerStorectivity.class);
            intent.putExtra("requestType", "addSession");
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, NewCarListActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void onApiSuccess(String flag, JSONObject result) {
        hideProgressDialog();
        List<BrandModel> brandModels;
        Gson gson = new Gson();
        // New brands are appended to allBrands rather than replacing it, and a null or empty list
        // leaves the view unchanged.
        if (flag.equals("/api/car/brands")) {

            brandModels = gson.fromJson(result.optString("d"), new TypeToken<List<BrandModel>>() {
            }.getType());
            if (brandModels != null && brandModels.size() > 0) {
                allBrands.addAll(brandModels);
                allBoardAdapter.notifyDataSetChanged();
            }

        } else if (flag.equals("/api/car/brand/models")) {
            // Only the latest series request gets here, because older replies are filtered in
            // seriesResult. Its series are appended to the list that was cleared when the brand
            // was tapped.
            List<SeriesModel> seriesModels = gson.fromJson(result.optString("d"), new TypeToken<List<SeriesModel>>() {
            }.getType());
            Logutil.i("malong+" + (seriesModels == null ? 0 : seriesModels.size()));
            if (seriesModels != null && seriesModels.size() > 0) {
                for (SeriesModel seriesModel : seriesModels) {
                    sortModels.add(seriesModel);
                }
                seriesSortAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Failures of either request, including stale series requests, hide the dialog and show the
     * error text as a toast.
     */
    @Override
    public void onApiFailure(String flag, int code, String error) {
        hideProgressDialog();
        CustomToast.showToast(this, error);
    }
}

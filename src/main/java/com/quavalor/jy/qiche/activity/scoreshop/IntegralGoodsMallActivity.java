/*
 * Shows a paged list of goods that are exchanged for points, filtered by city, store and a score
 * range chosen in a drawer fragment. onCreate reads the starting city and store from the intent
 * and installs the filter fragment in the end-side drawer. It then loads page 1 behind a progress
 * dialog. Each filter callback stores the new criteria, increments filterVersion and reloads page
 * 1; loadData captures that version, so replies for older criteria only stop their loading
 * indicators. pageIdx tracks the last page applied to the adapter, and tapping a row opens the
 * detail screen for that goods id.
 */
package com.quavalor.jy.qiche.activity.scoreshop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavalor.jy.qiche.BaseActivity;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.adapter.IntegralGoodsAdapter;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.MallApi;
import com.quavalor.jy.qiche.core.api.MallApiImpl;
import com.quavalor.jy.qiche.fragment.GoodsFilterFragment;
import com.quavalor.jy.qiche.models.IntegralGoodsModel;
import com.quavalor.jy.qiche.models.TitleAction;
import com.quavalor.jy.qiche.view.injectview.InjectView;
import com.quavalor.jy.qiche.view.injectview.Injector;
import com.quavalor.jy.qiche.view.xlistview.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 积分兑换商城
 *
 */
public class IntegralGoodsMallActivity extends BaseActivity implements View.OnClickListener, GoodsFilterFragment.ActionListener {

    /**
     * 返回按钮
     */
    @InjectView(R.id.back)
    private ImageButton back;
    /**
     * 筛选按钮
     */
    @InjectView(R.id.action)
    private TextView action;
    /**
     * 抽屉布局
     */
    @InjectView(R.id.drawer_layout)
    private DrawerLayout drawerLayout;
    /**
     * 用来存放抽屉Fragment的FrameLayout布局
     */
    @InjectView(R.id.fl_content)
    private FrameLayout flContent;
    /**
     * 积分商品列表
     */
    @InjectView(R.id.lv_goods)
    private XListView lvGoods;

    /**
     * 积分商品adapter
     */
    private IntegralGoodsAdapter integralGoodsAdapter;

    /**
     * 页码
     */
    private int pageIdx = 1;
    /**
     * 每页条数
     */
    private int pageSize = 20;
    /**
     * 城市id
     */
    private int cityId;
    /**
     * 门店id
     */
    private int storeId;
    /**
     * 积分低分段
     */
    private int minScore;
    /**
     * 积分高分段
     */
    private int maxScore;
    /**
     * 筛选条件版本号
     */
    private int filterVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral_goods_mall);
        // Injection follows setContentView so the annotated fields can find their views, and
        // initBase runs before initView because initDrawerLayout passes cityId and storeId on to
        // the filter fragment.
        Injector.get(this).inject();
        initBase();
        initView();
        initData();
    }

    private void initBase() {
        Intent intent = getIntent();
        if (intent != null) {
            cityId = intent.getIntExtra("city_id", 0);
            storeId = intent.getIntExtra("store_id", 0);
        }
    }

    private void initTitle() {
        showBackView();
        showStatusView();
        showTitleView(getResources().getString(R.string.score_shop));
        showAction(new TitleAction(7));
    }

    private void initView() {
        initTitle();
        action.setOnClickListener(this);
        initDrawerLayout();
        // Both gestures start disabled; loadData turns load-more on only after a full page
        // arrives, and refresh stays off in this file.
        lvGoods.setPullLoadEnable(false);
        lvGoods.setPullRefreshEnable(false);
        lvGoods.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                loadData(1);
            }

            @Override
            public void onLoadMore() {
                // Requests the page after the last one applied; pageIdx moves only when data
                // arrives, so a failed load-more retries the same page.
                loadData(pageIdx + 1);
            }
        });
        lvGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position counts header rows, so they are subtracted to get the adapter
                // index; with one header, position 3 maps to item 2.
                int idx = position - lvGoods.getHeaderViewsCount();
                IntegralGoodsModel model = (IntegralGoodsModel) integralGoodsAdapter.getItem(idx);
                startIntegralGoodsDetailActivity(model.getIntegralGoodsId());
            }
        });
    }

    /**
     * 设置抽屉布局
     */
    private void initDrawerLayout() {
        // The drawer is unlocked while open and locked closed once it closes, so after the first
        // close the edge swipe no longer opens it and only the action button or a filter callback
        // does.
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View view, float v) {
            }

            @Override
            public void onDrawerOpened(View view) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            @Override
            public void onDrawerClosed(View view) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }

            @Override
            public void onDrawerStateChanged(int state) {
            }
        });
        // Skips the transaction when the activity is already finishing; commitAllowingStateLoss
        // does not throw if state has already been saved.
        if (!isFinishing()) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Fragment fragment = new GoodsFilterFragment();
            Bundle args = new Bundle();
            // Tells the shared filter fragment it is filtering points goods and preselects the
            // city and store taken from the intent.
            args.putBoolean("integral_goods", true);
            args.putInt("city_id", cityId);
            args.putInt("store_id", storeId);
            fragment.setArguments(args);
            fragmentTransaction.replace(R.id.fl_content, fragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    private void initData() {
        integralGoodsAdapter = new IntegralGoodsAdapter(context);
        lvGoods.setAdapter(integralGoodsAdapter);
        // The progress dialog is hidden in the page-1 branch of either loadData callback.
        showProgressDialog();
        loadData(1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action:
                // Closing is checked against the fl_content view while opening uses the END
                // gravity, so that container is expected to be the end-side drawer.
                if (drawerLayout.isDrawerOpen(flContent)) {
                    drawerLayout.closeDrawer(flContent);
                } else {
                    drawerLayout.openDrawer(Gravity.END);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onGoodsFilter(Bundle filters) {
        // Toggles the drawer exactly as the action button does.
        if (drawerLayout.isDrawerOpen(flContent)) {
            drawerLayout.closeDrawer(flContent);
        } else {
            drawerLayout.openDrawer(Gravity.END);
        }
        // Any key missing from the bundle becomes 0 and replaces the previous value.
        cityId = filters.getInt("city_id", 0);
        storeId = filters.getInt("store_id", 0);
        minScore = filters.getInt("min_score", 0);
        maxScore = filters.getInt("max_score", 0);
        // Bumping the version makes every request still in flight under the old criteria discard
        // its data on arrival.
        filterVersion++;
        // Clears the old results so they are not shown while the new first page loads.
        integralGoodsAdapter.clearItems();
        showProgressDialog();
        loadData(1);
    }

    /**
     * 加载积分商品列表
     *
     * @param pageIndex 页码
     */
    private void loadData(final int pageIndex) {
        // Snapshot of the filter version at request time, compared again when the reply arrives.
        final int version = filterVersion;
        MallApi mallApi = MallApiImpl.getDefault();
        mallApi.getIntegralGoodsList(pageIndex, pageSize, cityId, storeId,
                minScore, maxScore, new ApiResult() {
                    @Override
                    public void onApiSuccess(String s, JSONObject result) {
                        // Stops whichever indicator matches the request kind; page 1 also ends the
                        // progress dialog opened by initData or onGoodsFilter.
                        if (pageIndex > 1) {
                            lvGoods.stopLoadMore();
                        } else {
                            lvGoods.stopRefresh();
                            hideProgressDialog();
                        }
                        // A response for an older filter is dropped once its loading state is
                        // stopped.
                        if (version != filterVersion) {
                            return;
                        }
                        // optInt yields 0 when max_page is absent, in which case only a short page
                        // ends paging.
                        int max_page = result.optInt("max_page");
                        JSONArray dataArray = result.optJSONArray("d");
                        if (dataArray != null && dataArray.length() > 0) {
                            Type type = new TypeToken<List<IntegralGoodsModel>>() {
                            }.getType();
                            Gson gson = new Gson();
                            // Gson maps the array text to a list of models through the TypeToken
                            // type.
                            ArrayList<IntegralGoodsModel> tmpList = gson.fromJson(dataArray.toString(), type);
                            if (tmpList != null) {
                                if (pageIndex > 1) {
                                    integralGoodsAdapter.addItems(tmpList);
                                } else {
                                    integralGoodsAdapter.setItems(tmpList);
                                }
                                // The only place pageIdx advances, and only after the items have
                                // been applied.
                                pageIdx = pageIndex;
                                // With pageSize 20, receiving 20 items on page 2 of max_page 5
                                // enables load-more; receiving 12 items, or reaching page 5,
                                // disables it.
                                lvGoods.setPullLoadEnable((tmpList.size() == pageSize && pageIdx != max_page));
                            }
                        } else {
                            // An empty result leaves the adapter as it is; after a filter it was
                            // already cleared, so the list shows empty. An empty first page also
                            // resets paging.
                            if (pageIndex == 1) {
                                pageIdx = 1;
                                lvGoods.setPullLoadEnable(false);
                            }
                            // The toast is shown for an empty first page as well as an empty later
                            // page.
                            showToast(getResources().getString(R.string.toast_no_more_content));
                        }
                    }

                    @Override
                    public void onApiFailure(String s, int i, String s1) {
                        // Failure only stops the indicator; the list, pageIdx and load-more state
                        // stay as they were.
                        if (pageIndex > 1) {
                            lvGoods.stopLoadMore();
                        } else {
                            lvGoods.stopRefresh();
                            hideProgressDialog();
                        }
                    }
                }
        );
    }

    /**
     * 跳转到兑换商品详情页面
     *
     * @param integralGoodsId 商品id
     */
    private void startIntegralGoodsDetailActivity(int integralGoodsId) {
        Intent intent = new Intent(this, IntegralGoodsDetailActivity.class);
        // The detail screen receives the id under the key goods_id.
        intent.putExtra("goods_id", integralGoodsId);
        startActivity(intent);
    }
}

/*
 * Shows a paged car-goods list that the user can sort, filter from a side drawer and search by
 * keyword, and opens a detail screen when an item is tapped. onCreate reads the starting filters
 * from the launching intent, wires the views, puts the filter fragment into the drawer and
 * requests page 1. Sort taps, fragment filter results and searches change the shared query fields
 * and reload from page 1. loadData sends those fields and uses filterVersion to drop replies made
 * stale by a newer first-page request. Pull-to-load-more asks for the page after pageIdx.
 */
package com.quavalor.jy.qiche.activity.goodsshop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavalor.jy.qiche.BaseActivity;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.adapter.CarGoodsAdapter;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.MallApi;
import com.quavalor.jy.qiche.core.api.MallApiImpl;
import com.quavalor.jy.qiche.fragment.GoodsFilterFragment;
import com.quavalor.jy.qiche.models.CarGoodsModel;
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
 * Implementing ActionListener lets the GoodsFilterFragment placed in the drawer report its chosen
 * filters back to onGoodsFilter.
 */
public class CarGoodsActivity extends BaseActivity implements View.OnClickListener, GoodsFilterFragment.ActionListener {

    @InjectView(R.id.drawer_layout)
    private DrawerLayout drawerLayout;
    @InjectView(R.id.lv_goods)
    private XListView lvGoods;
    @InjectView(R.id.rb_all)
    private RadioButton rbAll;
    @InjectView(R.id.rb_price)
    private RadioButton rbPrice;
    @InjectView(R.id.rb_volumes)
    private RadioButton rbVolumes;
    @InjectView(R.id.rb_filter)
    private RadioButton rbFilter;
    @InjectView(R.id.fl_content)
    private FrameLayout flContent;
    @InjectView(R.id.et_search)
    private EditText etSearch;
    @InjectView(R.id.action)
    private TextView action;

    /**
     * Created in initData, which runs after initView, so the item click listener relies on it
     * existing before any tap.
     */
    private CarGoodsAdapter carGoodsAdapter;

    /**
     * goodsType, cityId, storeId, minPrice and maxPrice are sent with every request; 0 means the
     * filter is unset, and refreshSortBar marks the filter button when any of them is above 0.
     */
    private int goodsType;

    private int cityId;

    private int storeId;

    private int minPrice;

    private int maxPrice;

    /**
     * The last page that returned items; it changes only on a non-empty reply, or resets to 1 on
     * an empty first page, so load more always asks for pageIdx + 1.
     */
    private int pageIdx = 1;

    /**
     * Also used to guess whether more pages exist: a reply shorter than this disables load more.
     */
    private int pageSize = 20;

    /**
     * sort type
     * 	0 All,
     *  1 price asc,
     *  2 price desc,
     *  3 volumes asc,
     *  4 volumes desc
     */
    private int sortType = 0;

    /**
     * Null until a non-empty search; afterwards it is kept for every later request, including sort
     * and filter reloads, and no shown path clears it.
     */
    private String keyword;
    /**
     * 筛选条件版本号
     */
    private int filterVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_goods);
        // The @InjectView fields stay null until this runs, so it must come after setContentView
        // and before the init methods.
        Injector.get(this).inject();

        // initBase must run before initView because initDrawerLayout passes cityId, storeId and
        // goodsType to the filter fragment.
        initBase();
        initView();
        initData();
    }

    private void initBase() {
        Intent intent = getIntent();
        if(intent != null) {
            // Missing extras give 0, which means no filter for that field.
            cityId = intent.getIntExtra("city_id", 0);
            storeId = intent.getIntExtra("store_id", 0);
            goodsType = intent.getIntExtra("cate_id", 0);
        }
    }

    private void initTitle() {
        // The back view's clicks go to onClick, which first hides an open search box before
        // finishing.
        showBackView().setOnClickListener(this);
        showStatusView();
        showTitleView(getResources().getString(R.string.car_goods));
        showAction(new TitleAction(1));
        action.setOnClickListener(this);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // search goods
                    searchGoods();
                }
                // Returning false leaves the editor's default handling of the action in place.
                return false;
            }
        });
    }

    private void initView() {
        initTitle();
        rbAll.setOnClickListener(this);
        rbPrice.setOnClickListener(this);
        rbVolumes.setOnClickListener(this);
        rbFilter.setOnClickListener(this);
        refreshSortBar();
        // Both pull gestures start off; loadData enables load more once a full page arrives, while
        // refresh stays off in this code.
        lvGoods.setPullLoadEnable(false);
        lvGoods.setPullRefreshEnable(false);
        lvGoods.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                loadData(1);
            }

            @Override
            public void onLoadMore() {
                loadData(pageIdx+1);
            }
        });
        lvGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions include header rows, so they are shifted to adapter indexes; with
                // one header, tapping position 1 opens item 0.
                position -= lvGoods.getHeaderViewsCount();
                CarGoodsModel model = (CarGoodsModel) carGoodsAdapter.getItem(position);
                startIntegralGoodsDetailActivity(model.getGoodsId());
            }
        });
        initDrawerLayout();
    }

    private void initDrawerLayout() {
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {}
            @Override
            public void onDrawerOpened(View drawerView) {
                // Unlocked while open so the drawer can be swiped shut.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
            @Override
            public void onDrawerClosed(View drawerView) {
                // Locked closed after closing, so an edge swipe cannot open it; only openDrawer
                // calls from rb_filter or onGoodsFilter do.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
            @Override
            public void onDrawerStateChanged(int newState) {}
        });

        // The fragment transaction is skipped when the activity is already finishing.
        if(!isFinishing()) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Fragment fragment = new GoodsFilterFragment();
            Bundle args = new Bundle();
            args.putInt("city_id", cityId);
            args.putInt("store_id", storeId);
            args.putInt("goods_type", goodsType);
            fragment.setArguments(args);
            ft.replace(R.id.fl_content, fragment);
            // Unlike commit, this does not throw if the activity state has already been saved.
            ft.commitAllowingStateLoss();
        }
    }

    private void initData() {
        carGoodsAdapter = new CarGoodsAdapter(context);
        lvGoods.setAdapter(carGoodsAdapter);
        // The dialog is hidden by loadData's callback for page 1, on success or failure.
        showProgressDialog();
        loadData(1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rb_all:
                sortType = 0;
                refreshSortBar();
                loadData(1);
                break;
            case R.id.rb_price:
                // Tapping price toggles between 1 and 2; from 0, 3 or 4 it starts at 1, so 4
                // becomes 1 and then 2.
                sortType = 1 == sortType ? 2 : 1;
                refreshSortBar();
                loadData(1);
                break;
            case R.id.rb_volumes:
                // Same toggle for volumes: from 0, 1 or 2 it starts at 3, and 3 becomes 4.
                sortType = 3 == sortType ? 4 : 3;
                refreshSortBar();
                loadData(1);
                break;
            // Only opens or closes the drawer without reloading; refreshSortBar then resets the
            // checked state the tap gave rbFilter to reflect the active filters.
            case R.id.rb_filter:
                if (drawerLayout.isDrawerOpen(flContent)) {
                    drawerLayout.closeDrawer(flContent);
                } else {
                    drawerLayout.openDrawer(Gravity.END);
                }
                refreshSortBar();
                break;
            case R.id.back:
                if(etSearch.getVisibility() == View.VISIBLE) {
                    etSearch.setVisibility(View.GONE);
                    showTitleView(getResources().getString(R.string.car_goods)).setVisibility(View.VISIBLE);
                } else {
                    finish();
                }
                break;
            case R.id.action:
                // The first tap reveals the search box and hides the title; a tap while the box is
                // visible runs the search.
                if(etSearch.getVisibility() == View.VISIBLE) {
                    searchGoods();
                } else {
                    etSearch.setVisibility(View.VISIBLE);
                    showTitleView(getResources().getString(R.string.car_goods)).setVisibility(View.GONE);
                }
                break;
        }
    }

    private void searchGoods() {
        String s = etSearch.getText().toString();
        // Empty text leaves keyword and the list unchanged and only shows a toast.
        if(!TextUtils.isEmpty(s)) {
            // Clearing first keeps old results from showing while the keyword request runs.
            carGoodsAdapter.clearItems();
            showProgressDialog();
            keyword = s;
            loadData(1);
        } else {
            showToast(getResources().getString(R.string.toast_keyword_is_empty));
        }
    }

    private void refreshSortBar() {
        // Checks the button for the current sort and sets the arrows: for sortType 4, rbVolumes is
        // checked with a down arrow and rbPrice shows the neutral icon; rbAll never gets an icon
        // set here.
        RadioButton[] rbs = { rbAll, rbPrice, rbVolumes };
        for (int i = 0; i < rbs.length; i++) {
            if(0 == sortType) {
                rbs[i].setChecked(0 == i);
                if(0 != i) rbs[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_sort, 0);
            } else if(1 == sortType || 2 == sortType) {
                rbs[i].setChecked(1 == i);
                if(1 == i) {
                    if(1 == sortType) rbs[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_sort_up, 0);
                    else rbs[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_sort_down, 0);
                } else if(2 == i) {
                    rbs[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_sort, 0);
                }
            } else if(3 == sortType || 4 == sortType) {
                rbs[i].setChecked(2 == i);
                if(1 == i) {
                    rbs[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_sort, 0);
                } else if(2 == i) {
                    if(3 == sortType) rbs[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_sort_up, 0);
                    else rbs[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_sort_down, 0);
                }
            }
        }

        // The filter button stays checked whenever any filter value is set, whatever the user last
        // tapped.
        if(cityId > 0 || storeId > 0 || goodsType > 0 || minPrice > 0 || maxPrice > 0) {
            rbFilter.setChecked(true);
        } else {
            rbFilter.setChecked(false);
        }
    }

    @Override
    public void onBackPressed() {
        if(etSearch.getVisibility() == View.VISIBLE) {
            etSearch.setVisibility(View.GONE);
            showTitleView(getResources().getString(R.string.car_goods)).setVisibility(View.VISIBLE);
            // Unlike the title back button, this also makes the action view visible again.
            action.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onGoodsFilter(Bundle filters) {
        // Toggles the drawer; the fragment is normally shown in the open drawer, so this usually
        // closes it.
        if (drawerLayout.isDrawerOpen(flContent)) {
            drawerLayout.closeDrawer(flContent);
        } else {
            drawerLayout.openDrawer(Gravity.END);
        }

        // Keys missing from the bundle reset that filter to 0, clearing it.
        cityId = filters.getInt("city_id", 0);
        storeId = filters.getInt("store_id", 0);
        goodsType = filters.getInt("goods_type", 0);
        minPrice = filters.getInt("min_price", 0);
        maxPrice = filters.getInt("max_price", 0);
        refreshSortBar();

        // The list is cleared and the dialog shown before reloading, as in searchGoods.
        carGoodsAdapter.clearItems();
        showProgressDialog();
        loadData(1);
    }

    /**
     * Requests one page with the current sort, filters and keyword; page 1 replaces the list and
     * later pages append to it.
     */
    private void loadData(final int page) {
        // A new first page makes the replies of earlier requests stale.
        if (page == 1) {
            filterVersion++;
        }
        // Captured per request and compared with the field in the callback to detect a newer
        // first-page request.
        final int version = filterVersion;
        final MallApi mallApi = MallApiImpl.getDefault();
        mallApi.getCarGoodsList(page, pageSize, sortType, cityId, storeId, goodsType, minPrice, maxPrice, keyword,
                new ApiResult() {
                    @Override
                    public void onApiSuccess(String flag, JSONObject result) {
                        // The loading indicators are stopped before the staleness check so a
                        // dropped reply still ends the spinner.
                        if(page > 1) {
                            lvGoods.stopLoadMore();
                        } else {
                            lvGoods.stopRefresh();
                            hideProgressDialog();
                        }
                        // A response for an older sort, filter or keyword is dropped once its
                        // loading state is stopped.
                        if (version != filterVersion) {
                            return;
                        }
                        int max_page = result.optInt("max_page");
                        JSONArray d = result.optJSONArray("d");
                        // When the page is empty the adapter is left untouched, so the items
                        // already shown stay. An empty first page also resets paging.
                        if(null != d && d.length() > 0) {
                            // A TypeToken is needed because Gson cannot read the generic list
                            // element type from a plain class.
                            Type type = new TypeToken<List<CarGoodsModel>>() {  }.getType();
                            Gson gson = new Gson();
                            ArrayList<CarGoodsModel> tmpList = gson.fromJson(d.toString(), type);
                            if(null != tmpList) {
                                if(page > 1) {
                                    carGoodsAdapter.addItems(tmpList);
                                } else {
                                    carGoodsAdapter.setItems(tmpList);
                                }
                                pageIdx = page;
                                // Load more stays on only for a full page that is not the last;
                                // page 2 of 5 with 20 items enables it, while page 3 of max_page 3
                                // or a page of 12 items disables it.
                                lvGoods.setPullLoadEnable(tmpList.size() == pageSize && pageIdx != max_page);
                            }
                        } else {
                            if(page == 1) {
                                pageIdx = 1;
                                lvGoods.setPullLoadEnable(false);
                            }
                            // This toast is shown for an empty reply to any page, not only the
                            // first.
                            showToast(getResources().getString(R.string.toast_no_more_content));
                        }
                    }

                    @Override
                    public void onApiFailure(String flag, int code, String error) {
                        if(page > 1) {
                            lvGoods.stopLoadMore();
                        } else {
                            lvGoods.stopRefresh();
                            hideProgressDialog();
                        }
                        showToast(error);
                    }
                });
    }

    private void startIntegralGoodsDetailActivity(int carGoodsId) {
        // The detail screen receives the id under "goods_id".
        Intent intent = new Intent(this, CarGoodsDetailActivity.class);
        intent.putExtra("goods_id", carGoodsId);
        startActivity(intent);
    }
}

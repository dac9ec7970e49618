/*
 * Lists the cars offered by one store, optionally narrowed to a series. onCreate reads store_type
 * (default 1), store_id and series_id, then requests the new-car list for type 1 or the
 * second-hand list otherwise, with this activity as callback. Each successful reply is sorted with
 * StoreNameComparator and appended to carItemModels, the list the adapter was built on. Tapping a
 * row opens CarDetailActivity. The back button and system back both hide the search field first
 * and only then leave.
 */
package com.quavalor.jy.qiche.activity.newcar;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavalor.jy.qiche.BaseActivity;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.adapter.CarListAdapter;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.NewCarApiImpl;
import com.quavalor.jy.qiche.models.CarItemModel;
import com.quavalor.jy.qiche.utils.CommonUtils;
import com.quavalor.jy.qiche.utils.CustomToast;
import com.quavalor.jy.qiche.utils.Logutil;
import com.quavalor.jy.qiche.utils.StoreNameComparator;
import com.quavalor.jy.qiche.view.injectview.InjectView;
import com.quavalor.jy.qiche.view.injectview.Injector;
import com.quavalor.jy.qiche.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * 新车列表
 */
public class NewCarListActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener, AdapterView.OnItemClickListener, ApiResult {
    @InjectView(R.id.back)
    private ImageButton back;
    @InjectView(R.id.action)
    private TextView action;
    @InjectView(R.id.rg_tab)
    private RadioGroup rgTab;
    @InjectView(R.id.rb_all)
    private RadioButton rbAll;
    @InjectView(R.id.rb_price)
    private RadioButton rbPrice;
    @InjectView(R.id.rb_volumes)
    private RadioButton rbVolumes;
    @InjectView(R.id.rb_filter)
    private RadioButton rbFilter;

    @InjectView(R.id.et_search)
    private EditText rgSearch;

    @InjectView(R.id.lv_car)
    private XListView lvCar;
    private CarListAdapter carListAdapter;

    private static final int REFRESH_ITEMS = 20;
    /**
     * onLoadMore advances this page counter and compares it with maxPage.
     */
    private int page = 1;
    private int maxPage;

    private StoreNameComparator pinyinComparator;

    private int storeType;
    private int storeId;
    /**
     * The same instance is handed to CarListAdapter, so adding to it and calling
     * notifyDataSetChanged updates the list.
     */
    private List<CarItemModel> carItemModels;
    private List<CarItemModel> SourceDateList;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_car_list);
        Injector.get(this).inject();
        intent = getIntent();
        pinyinComparator = new StoreNameComparator();
        // Type 1, also the default, selects the new-car request; any other value selects the
        // second-hand one. CarDetailActivity also receives it.
        storeType = intent.getIntExtra("store_type", 1);
        //商家id
        storeId = intent.getIntExtra("store_id", 0);
        carItemModels = new ArrayList<>();
        SourceDateList = new ArrayList<>();
        initView();
        showProgressDialog();
        if (storeType == 1){
            NewCarApiImpl.getDefault().getCarList(storeId, intent.getIntExtra("series_id", 0), this);
        }else {
            NewCarApiImpl.getDefault().getSecondHandCarList(storeId, intent.getIntExtra("series_id", 0), this);
        }
    }

    private void initTitle() {
        showStatusView();
        showTitleView(getResources().getString(R.string.selected_car_type));
        showBackView();
    }

    private void initView() {
        initTitle();
        action.setOnClickListener(this);
        rgSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (TextUtils.isEmpty(rgSearch.getText().toString())) {

                    }
                }
                return false;
            }
        });
        rgTab.check(R.id.rb_all);
        carListAdapter = new CarListAdapter(this, carItemModels);
        lvCar.setAdapter(carListAdapter);
        // Only the bottom load-more gesture is enabled; pull-to-refresh is off.
        lvCar.setPullRefreshEnable(false);
        lvCar.setPullLoadEnable(true);
        lvCar.setXListViewListener(this);
        lvCar.setOnItemClickListener(this);
        setActionIcon(rbPrice);
        setActionIcon(rbVolumes);
        setActionIcon(rbFilter);
    }

    /**
     * Right padding places each tab's text in a quarter of the screen width. Example: screen 1080
     * gives rbWidth 270, and text measuring 96 gives (270 - 96 - 24) / 2 = 75.
     */
    private void setActionIcon(RadioButton rb) {
        int rbWidth = CommonUtils.getScreenWidth(this) / 4;
        TextPaint textPaint = rb.getPaint();
        int strWidth = (int) textPaint.measureText(rb.getText().toString());
        rb.setPadding(0, 0, (rbWidth - strWidth - 24) / 2, 0);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Once page passes maxPage, the toast shows at once, and the load-more indicator stops
        // after 1000 ms.
        page++;
        if (page > maxPage) {
            lvCar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    lvCar.stopLoadMore();
                }
            }, 1000);
            CustomToast.showToast(this, "没有更多信息了！");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // While the search field is open, back closes it and restores the title and action
                // button instead of finishing.
                if (rgSearch.getVisibility() == View.VISIBLE) {
                    rgSearch.setVisibility(View.GONE);
                    showTitleView(getResources().getString(R.string.buy_new_car)).setVisibility(View.VISIBLE);
                    action.setVisibility(View.VISIBLE);
                } else {
                    finish();
                }
                break;
            case R.id.action:
                // The action button swaps the title and itself for the search field; back reverses
                // this.
                showTitleView(getResources().getString(R.string.buy_new_car)).setVisibility(View.GONE);
                action.setVisibility(View.GONE);
                rgSearch.setVisibility(View.VISIBLE);
                break;

        }
    }

    @Override
    public void onBackPressed() {
        // Mirrors the back button, so closing search takes precedence over leaving the screen.
        if (rgSearch.getVisibility() == View.VISIBLE) {
            rgSearch.setVisibility(View.GONE);
            showTitleView(getResources().getString(R.string.buy_new_car)).setVisibility(View.VISIBLE);
            action.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, CarDetailActivity.class);
        Logutil.i("devlog+position="+position);
        // XListView positions count header views, so their count is subtracted. Example: with one
        // header, tapping position 1 opens carItemModels[0].
        intent.putExtra("car_id", carItemModels.get(position - lvCar.getHeaderViewsCount()).getId());
        intent.putExtra("store_type", storeType);
        startActivity(intent);
    }


    @Override
    public void onApiSuccess(String flag, JSONObject result) {
        hideProgressDialog();
        List<CarItemModel> data;
        Gson gson = new Gson();
        data = gson.fromJson(result.optString("d"), new TypeToken<List<CarItemModel>>() {
        }.getType());
        Logutil.i("devlog+size="+(data != null ? data.size() : 0));
        // A null or empty reply leaves the list unchanged.
        if (data != null && data.size() > 0) {
            // 对车型列表排序
            Collections.sort(data, pinyinComparator);
            carItemModels.addAll(data);
            carListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onApiFailure(String flag, int code, String error) {
        // Failures only close the dialog and toast the server's message; the list stays as it was.
        hideProgressDialog();
        CustomToast.showToast(this, error);
    }
}

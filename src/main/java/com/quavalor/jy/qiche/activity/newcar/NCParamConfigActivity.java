/*
 * Shows a car's parameter configuration as groups in a pinned-header expandable list. onCreate
 * injects the annotated views, reads car_id and car_type from the intent, sets the title and
 * dividers, and then requests carParamSettings. On success the "d" JSON array becomes group names
 * plus one child list per group for NCParamConfigAdapter. An empty payload shows an empty state,
 * and a failure shows an error view whose retry button repeats the request.
 */
package com.quavalor.jy.qiche.activity.newcar;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.ZZBaseActivity;
import com.quavalor.jy.qiche.adapter.NCParamConfigAdapter;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.NewCarApi;
import com.quavalor.jy.qiche.core.api.NewCarApiImpl;
import com.quavalor.jy.qiche.models.NCParamConfigPage;
import com.quavalor.jy.qiche.view.PinnedHeaderExpandableListView;
import com.quavalor.jy.qiche.view.injectview.InjectView;
import com.quavalor.jy.qiche.view.injectview.Injector;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NCParamConfigActivity extends ZZBaseActivity {

    /**
     * Both default to 0 when the intent lacks the extra and are sent unchanged to
     * carParamSettings.
     */
    private int carId,carType;
    @InjectView(R.id.exp_list)
    private PinnedHeaderExpandableListView  expList;
    /**
     * Child rows per group, at the same index as the group name array built in setupPage.
     */
    private List<List<NCParamConfigPage.ListBean>> groupOfFriendData;
    private NCParamConfigAdapter adapter;


    @Override
    public int getLayoutId() {
        return R.layout.activity_ncparam_config;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // expList is filled by injection, so this must run before initView uses it.
        Injector.get(this).inject();
        initBase();
        initView();
        initData();
    }


    private void initBase() {
        Intent intent = getIntent();
        if(intent != null){
            carId = intent.getIntExtra("car_id",0);
            carType = intent.getIntExtra("car_type",0);
        }
    }

    private void initTitle() {
        showBackView();
        showStatusView();
        showTitleView(getResources().getString(R.string.buy_car_params));
    }

    private void initView() {
        initTitle();
        expList.setChildDivider(getResources().getDrawable(R.drawable.divider));
        expList.setDivider(getResources().getDrawable(R.drawable.divider));
    }

    /**
     * 初始化数据
     */
    private void initData() {
        showLoading();
        loadData();
    }

    private void loadData() {
        NewCarApi newCarApi = NewCarApiImpl.getDefault();
        newCarApi.carParamSettings(carId, carType, new ApiResult() {
            @Override
            public void onApiSuccess(String flag, JSONObject result) {
                String d = result.optString("d");
                // An empty or missing "d" shows the empty state instead of parsing.
                if (!TextUtils.isEmpty(d)) {
                    List<NCParamConfigPage> page;
                    Type type = new TypeToken<List<NCParamConfigPage>>() {}.getType();
                    Gson gson = new Gson();
                    page = gson.fromJson(d, type);
                    setupPage(page);
                    showContent();
                } else {
                    showEmpty(R.mipmap.ic_error_empty,"没有相关内容","");
                }
            }

            @Override
            public void onApiFailure(String flag, int code, String error) {
                String retry = getResources().getString(R.string.btn_get_vcode_retry);
                String errorTitle = getResources().getString(R.string.error_title_load_data);
                String errorContent = getResources().getString(R.string.error_content_no_network);
                // The retry button shows loading again and calls loadData, so each tap sends a
                // fresh request with the same callback.
                showError(R.mipmap.ic_error_no_wifi, errorTitle, errorContent, retry, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadData();
                    }
                });
            }
        });
    }

    /**
     * 显示数据
     */
    private void setupPage(List<NCParamConfigPage> pageData) {
        // groupData and groupOfFriendData run in parallel by index. A null child list becomes an
        // empty list so every group keeps its slot. Example: three groups with the second list
        // null give three names and child lists [l0, [], l2].
        String[] groupData = new String[pageData.size()];
        groupOfFriendData = new ArrayList<>();
        for (int i = 0; i < pageData.size(); i++) {
            groupData[i] = pageData.get(i).getGroup_name();
            List<NCParamConfigPage.ListBean> list = pageData.get(i).getList();
            if(list == null){
                list = new ArrayList<NCParamConfigPage.ListBean>();
            }
            groupOfFriendData.add(list);
        }
        // The floating header is inflated against expList for its layout params but not attached,
        // since the list shows it itself.
        expList.setHeaderView(LayoutInflater.from(this).inflate(R.layout.item_param_config_group_float, expList, false));
        adapter = new NCParamConfigAdapter(groupOfFriendData, groupData, this, expList);
        expList.setAdapter(adapter);
        // Opens the first group, animated, once the adapter is set.
        expList.expandGroup(0, true);
    }



}

/*
 * Shows the order detail list for one service category and month. The "index" and "date" arguments
 * are read when the view is created; index picks one of five API calls, and date is passed as the
 * month. Loading starts only the first time onUserVisible reports the fragment as visible. Each
 * success callback parses the "d" payload into StatisticModel.ServiceOrder and converts it into a
 * subtotal row followed by one detail row per order, then replaces the adapter's items.
 * Maintenance and goods orders show pay_money; repair, agency and integral orders pass an empty
 * amount. A failure only shows a toast.
 */
package com.quavalor.jy.qiche.fragment.statistic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.ZZBaseFragment;
import com.quavalor.jy.qiche.adapter.StatisticListAdapter;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.StatisticsApi;
import com.quavalor.jy.qiche.core.api.StatisticsApiImpl;
import com.quavalor.jy.qiche.core.manager.UserManager;
import com.quavalor.jy.qiche.models.StatisticItemList;
import com.quavalor.jy.qiche.models.StatisticModel;
import com.quavalor.jy.qiche.utils.CustomToast;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Holds one category's list. Which category is fixed by the index argument, so each instance loads
 * a single API list.
 */
public class StaffStatisticServiceListFragment extends ZZBaseFragment {
    private ListView listView;
    private StatisticListAdapter adapter;
    private UserManager userManager;
    /**
     * index stays 0 when no arguments are given, which selects the maintenance list. date stays
     * null if the arguments or the "date" key are absent.
     */
    private int index;
    private String date;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with the container but without attaching. The layout root must be a ListView,
        // because initView casts the view itself.
        View view = inflater.inflate(R.layout.fragment_item_list, container, false);

        initBase();
        initView(view);
        initData();

        return view;
    }

    private void initBase() {
        userManager = UserManager.getInstance();
        Bundle args = getArguments();
        if (args != null) {
            index = args.getInt("index", 0);
            date = args.getString("date");
        }
    }

    private void initView(View view) {
        listView = (ListView) view;
        // Zero divider height removes the lines between the subtotal and detail rows.
        listView.setDividerHeight(0);

        adapter = new StatisticListAdapter(context);
        listView.setAdapter(adapter);
    }

    private void initData() {
    }

    @Override
    public void onUserVisible(boolean firstVisible) {
        super.onUserVisible(firstVisible);
        // Data is requested only when the flag passed in is true. Later visibility changes do not
        // refresh the list.
        if (firstVisible) {
            loadData(date);
        }
    }

    private void loadData(String date) {
        // Cases 0 to 4 follow the itemNames order used in StaffStatisticServiceFragment. Any other
        // index matches no case, so nothing loads and the list stays empty.
        switch (index) {
            case 0:
                // 汽车保养明细
                loadCareOrderList(date);
                break;
            case 1:
                // 维修预约明细
                loadRepairOrderList(date);
                break;
            case 2:
                // 代办服务明细
                loadAgencyOrderList(date);
                break;
            case 3:
                // 积分商城明细
                loadIntegralOrderList(date);
                break;
            case 4:
                // 车品商城明细
                loadGoodsOrderList(date);
                break;
        }
    }

    private void loadCareOrderList(String date) {
        StatisticsApi statisticsApi = StatisticsApiImpl.getDefault();
        // 订单统计-保养的列表
        statisticsApi.careOrderList(date, userManager.getUserId(), new ApiResult() {
            @Override
            public void onApiSuccess(String flag, JSONObject result) {
                // optString reads d as a JSON string, which Gson then parses into ServiceOrder
                // through the TypeToken type.
                String d = result.optString("d");
                Type type = new TypeToken<StatisticModel.ServiceOrder>() {
                }.getType();
                Gson gson = new Gson();
                StatisticModel.ServiceOrder list;
                list = gson.fromJson(d, type);

                // Conversion and display both run inside the callback, so the adapter changes only
                // after a successful response.
                ArrayList<StatisticItemList.Base> items = convertToCareOrderItemData(list);
                setupPage(items);
            }

            @Override
            public void onApiFailure(String flag, int code, String error) {
                // On failure the adapter keeps its current items; only the error text is shown.
                CustomToast.showToast(context, error);
            }
        });
    }

    private ArrayList<StatisticItemList.Base> convertToCareOrderItemData(StatisticModel.ServiceOrder list) {
        ArrayList<StatisticItemList.Base> items = new ArrayList<>();

        // The subtotal row always comes first and uses the count from the server, getCnt, not the
        // size of the returned list.
        items.add(new StatisticItemList.SubtotalModel(list.getCnt()));

        List<StatisticModel.ServiceOrder.ListBean> orderList = list.getList();
        // Each order becomes one detail row holding the user name, order number and paid amount,
        // in response order.
        for (int j = 0; j < orderList.size(); j++) {
            StatisticModel.ServiceOrder.ListBean listBean = orderList.get(j);
            items.add(new StatisticItemList.DetailsModel(listBean.getUser_name(), listBean.getOrder_no(),
                    listBean.getPay_money()));
        }

        return items;
    }

    private void loadRepairOrderList(String date) {
        StatisticsApi statisticsApi = StatisticsApiImpl.getDefault();
        // 维修预约的列表
        statisticsApi.repairOrderList(date, userManager.getUserId(), new ApiResult() {
            @Override
            public void onApiSuccess(String flag, JSONObject result) {
                String d = result.optString("d");
                Type type = new TypeToken<StatisticModel.ServiceOrder>() {
                }.getType();
                Gson gson = new Gson();
                StatisticModel.ServiceOrder list;
                list = gson.fromJson(d, type);

                ArrayList<StatisticItemList.Base> items = convertToRepairOrderItemData(list);
                setupPage(items);
            }

            @Override
            public void onApiFailure(String flag, int code, String error) {
                CustomToast.showToast(context, error);
            }
        });
    }

    private ArrayList<StatisticItemList.Base> convertToRepairOrderItemData(StatisticModel.ServiceOrder list) {
        ArrayList<StatisticItemList.Base> items = new ArrayList<>();

        items.add(new StatisticItemList.SubtotalModel(list.getCnt()));

        // 维修预约明细不显示金额,设置为空字符串
        List<StatisticModel.ServiceOrder.ListBean> orderList = list.getList();
        for (int j = 0; j < orderList.size(); j++) {
            StatisticModel.ServiceOrder.ListBean listBean = orderList.get(j);
            // The empty string fills the amount slot, so DetailsModel still gets three values.
            items.add(new StatisticItemList.DetailsModel(listBean.getUser_name(), listBean.getOrder_no(), ""));
        }

        return items;
    }

    private void loadAgencyOrderList(String date) {
        StatisticsApi statisticsApi = StatisticsApiImpl.getDefault();
        // 代办服务的列表
        statisticsApi.agencyOrderList(date, userManager.getUserId(), new ApiResult() {
            @Override
            public void onApiSuccess(String flag, JSONObject result) {
                String d = result.optString("d");
                Type type = new TypeToken<StatisticModel.ServiceOrder>() {
                }.getType();
                Gson gson = new Gson();
                StatisticModel.ServiceOrder list;
                list = gson.fromJson(d, type);

                ArrayList<StatisticItemList.Base> items = convertToAgencyOrderItemData(list);
                setupPage(items);
            }

            @Override
            public void onApiFailure(String flag, int code, String error) {
                CustomToast.showToast(context, error);
            }
        });
    }

    private ArrayList<StatisticItemList.Base> convertToAgencyOrderItemData(StatisticModel.ServiceOrder list) {
        ArrayList<StatisticItemList.Base> items = new ArrayList<>();

        items.add(new StatisticItemList.SubtotalModel(list.getCnt()));

        // 代办服务明细不显示金额,设置为空字符串
        List<StatisticModel.ServiceOrder.ListBean> orderList = list.getList();
        for (int j = 0; j < orderList.size(); j++) {
            StatisticModel.ServiceOrder.ListBean listBean = orderList.get(j);
            // Same row shape as the repair list: name and order number with an empty amount.
            items.add(new StatisticItemList.DetailsModel(listBean.getUser_name(), listBean.getOrder_no(), ""));
        }

        return items;
    }

    private void loadIntegralOrderList(String date) {
        StatisticsApi statisticsApi = StatisticsApiImpl.getDefault();
        // 积分商城的列表
        statisticsApi.integralOrderList(date, userManager.getUserId(), new ApiResult() {
            @Override
            public void onApiSuccess(String flag, JSONObject result) {
                String d = result.optString("d");
                Type type = new TypeToken<StatisticModel.ServiceOrder>() {
                }.getType();
                Gson gson = new Gson();
                StatisticModel.ServiceOrder list;
                list = gson.fromJson(d, type);

                ArrayList<StatisticItemList.Base> items = convertToIntegralOrderItemData(list);
                setupPage(items);
            }

            @Override
            public void onApiFailure(String flag, int code, String error) {
                CustomToast.showToast(context, error);
            }
        });
    }

    private ArrayList<StatisticItemList.Base> convertToIntegralOrderItemData(StatisticModel.ServiceOrder list) {
        ArrayList<StatisticItemList.Base> items = new ArrayList<>();

        items.add(new StatisticItemList.SubtotalModel(list.getCnt()));

        // 积分商城明细
        // 没有金额
        List<StatisticModel.ServiceOrder.ListBean> orderList = list.getList();
        for (int j = 0; j < orderList.size(); j++) {
            StatisticModel.ServiceOrder.ListBean listBean = orderList.get(j);
            // Integral orders also get an empty amount string.
            items.add(new StatisticItemList.DetailsModel(listBean.getUser_name(), listBean.getOrder_no(), ""));
        }

        return items;
    }

    private void loadGoodsOrderList(String date) {
        StatisticsApi statisticsApi = StatisticsApiImpl.getDefault();
        // 车品商城的列表
        statisticsApi.goodsOrderList(date, userManager.getUserId(), new ApiResult() {
            @Override
            public void onApiSuccess(String flag, JSONObject result) {
                // Unlike the other loaders, this one reads d as a JSON object. optJSONObject
                // returns null when d is absent or is not an object, and the toString call then
                // throws.
                JSONObject d = result.optJSONObject("d");
                Type type = new TypeToken<StatisticModel.ServiceOrder>() {
                }.getType();
                Gson gson = new Gson();
                StatisticModel.ServiceOrder list;
                list = gson.fromJson(d.toString(), type);

                ArrayList<StatisticItemList.Base> items = convertToGoodsOrderItemData(list);
                setupPage(items);
            }

            @Override
            public void onApiFailure(String flag, int code, String error) {
                CustomToast.showToast(context, error);
            }
        });
    }

    private ArrayList<StatisticItemList.Base> convertToGoodsOrderItemData(StatisticModel.ServiceOrder list) {
        ArrayList<StatisticItemList.Base> items = new ArrayList<>();

        items.add(new StatisticItemList.SubtotalModel(list.getCnt()));

        // 车品商城明细
        List<StatisticModel.ServiceOrder.ListBean> orderList = list.getList();
        for (int j = 0; j < orderList.size(); j++) {
            StatisticModel.ServiceOrder.ListBean listBean = orderList.get(j);
            // Goods orders keep pay_money as the third value, like the maintenance list.
            items.add(new StatisticItemList.DetailsModel(listBean.getUser_name(), listBean.getOrder_no(),
                    listBean.getPay_money()));
        }

        return items;
    }

    /**
     * 设置页面详情数据
     * @param items
     *          单个(订单统计)细节的集合
     */
    private void setupPage(ArrayList<StatisticItemList.Base> items) {
        // Replaces the adapter's whole item list with the subtotal and detail rows built for this
        // category.
        adapter.setItems(items);
    }

}

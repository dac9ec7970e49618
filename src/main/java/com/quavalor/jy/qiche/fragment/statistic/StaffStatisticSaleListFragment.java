/*
 * Lists the orders behind one row of the staff statistics: reads "index" and "date" from the
 * fragment arguments, then requests either new-car orders (index 0) or viewing appointments (any
 * other index) for that month and the current user. The grouped response is flattened into adapter
 * rows: per group a heading row with the series name, one detail row per order, and a closing row.
 * Car-order groups close with count and amount; appointment groups close with a count-only
 * subtotal. A failed request only shows a toast and leaves the list as it was.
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
 * 员工统计相关
 *
 */
public class StaffStatisticSaleListFragment extends ZZBaseFragment {
    private ListView listView;

    private StatisticListAdapter adapter;
    /**
     * 0 selects new-car orders and any other value selects viewing appointments; it stays 0 when
     * no arguments are given.
     */
    private int index;
    /**
     * Month in yyyyMM form passed to the request; it stays null when no arguments are given.
     */
    private String date;
    private UserManager userManager;

    @Override
    public View onCreateContentView(LayoutInflater inflater,
                                    ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_list, container, false);
        // initBase must run first because initData reads the index and date it sets.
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
        // A zero divider height stacks the heading, detail and total rows without separator lines.
        listView.setDividerHeight(0);
        adapter = new StatisticListAdapter(context);
        listView.setAdapter(adapter);
    }

    private void initData() {
        loadData(date);
    }

    private void loadData(String date) {
        if (index == 0) {
            loadCarOrderList(date);
        } else {
            loadLookOrderList(date);
        }
    }

    private void loadCarOrderList(String date) {
        StatisticsApi statisticsApi = StatisticsApiImpl.getDefault();
        statisticsApi.carOrderList(date, userManager.getUserId(), new ApiResult() {
            @Override
            public void onApiSuccess(String flag, JSONObject result) {
                // The payload under key "d" is a JSON array of groups, each with a series name,
                // its order list, a count and an amount.
                String d = result.optString("d");
                Type type = new TypeToken<List<StatisticModel.SaleOrder>>() {}.getType();
                Gson gson = new Gson();
                List<StatisticModel.SaleOrder> list = gson.fromJson(d, type);

                ArrayList<StatisticItemList.Base> items = convertToCarOrderItemData(list);
                setupPage(items);
            }

            @Override
            public void onApiFailure(String flag, int code, String error) {
                CustomToast.showToast(context, error);
            }
        });
    }

    private ArrayList<StatisticItemList.Base> convertToCarOrderItemData(List<StatisticModel.SaleOrder> list) {
        ArrayList<StatisticItemList.Base> items = new ArrayList<>();
        // Rows are emitted in group order as heading, details, then total, so the adapter receives
        // one flat list that already carries the grouping.
        for (int i = 0; i < list.size(); i++) {
            items.add(new StatisticItemList.DateModel(list.get(i).getSeries_name()));

            List<StatisticModel.SaleOrder.ListBean> orderList = list.get(i).getList();
            for (int j = 0; j < orderList.size(); j++) {
                StatisticModel.SaleOrder.ListBean listBean = orderList.get(j);
                StatisticItemList.DetailsModel detailsModel = new StatisticItemList.DetailsModel();
                // copy fills the new DetailsModel from the server entry, and its return value is
                // the row that is added.
                items.add(detailsModel.copy(listBean));
            }

            // The closing row of a car-order group carries both its order count and its amount.
            items.add(new StatisticItemList.TotalOrderPriceModel(list.get(i).getCnt(), list.get(i).getAmount()));
        }

        return items;
    }

    private void loadLookOrderList(String date) {
        StatisticsApi statisticsApi = StatisticsApiImpl.getDefault();
        statisticsApi.lookOrderList(date, userManager.getUserId(), new ApiResult() {
            @Override
            public void onApiSuccess(String flag, JSONObject result) {
                String d = result.optString("d");
                Type type = new TypeToken<List<StatisticModel.SaleOrder>>() {}.getType();
                Gson gson = new Gson();
                List<StatisticModel.SaleOrder> list = gson.fromJson(d, type);

                ArrayList<StatisticItemList.Base> items = convertToItemData(list);
                setupPage(items);
            }

            @Override
            public void onApiFailure(String flag, int code, String error) {
                CustomToast.showToast(context, error);
            }
        });
    }

    /**
     * Same flattening as convertToCarOrderItemData, except each group closes with a SubtotalModel
     * that carries only the count.
     */
    private ArrayList<StatisticItemList.Base> convertToItemData(List<StatisticModel.SaleOrder> list) {
        ArrayList<StatisticItemList.Base> items = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            items.add(new StatisticItemList.DateModel(list.get(i).getSeries_name()));

            List<StatisticModel.SaleOrder.ListBean> orderList = list.get(i).getList();
            for (int j = 0; j < orderList.size(); j++) {
                StatisticModel.SaleOrder.ListBean listBean = orderList.get(j);
                StatisticItemList.DetailsModel detailsModel = new StatisticItemList.DetailsModel();
                items.add(detailsModel.copy(listBean));
            }

            items.add(new StatisticItemList.SubtotalModel(list.get(i).getCnt()));
        }

        return items;
    }

    private void setupPage(ArrayList<StatisticItemList.Base> items) {
        // Replaces the adapter's rows with the new flat list on every successful load.
        adapter.setItems(items);
    }
}

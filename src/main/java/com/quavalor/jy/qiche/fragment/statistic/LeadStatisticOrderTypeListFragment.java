/*
 * Lists individual orders of one order type for one store and date. The arguments supply
 * order_type, store_id and date. loadData sends them to StatisticsApi.orderTypeList, Gson parses
 * the "d" field of the reply into ItemData objects, and convertToItemData turns each one into a
 * DetailsModel row for the StatisticListAdapter. On failure, only a toast with the error text
 * appears. The setup steps run in a fixed order, because each one relies on the one before: the
 * list view is assigned first, then the context, then the adapter, and the request last.
 */
package com.quavalor.jy.qiche.fragment.statistic;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.ZZBaseFragment;
import com.quavalor.jy.qiche.adapter.StatisticListAdapter;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.StatisticsApi;
import com.quavalor.jy.qiche.core.api.StatisticsApiImpl;
import com.quavalor.jy.qiche.models.StatisticItemList;
import com.quavalor.jy.qiche.utils.CustomToast;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LeadStatisticOrderTypeListFragment extends ZZBaseFragment implements AdapterView.OnItemClickListener {

    private Context context;

    private int type;
    private int store_id;
    private String date;
    private int order_type;
    private ListView lvOrderList;
    private StatisticListAdapter adapter;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_list, container, false);
        // The layout root is cast straight to ListView, so fragment_item_list must have a ListView
        // as its root.
        lvOrderList = (ListView) view;

        initBase();
        initView();
        initData();
        return view;
    }

    private void initBase() {
        context = getActivity();

        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type", 0);
            date = bundle.getString("date", "");
            store_id = bundle.getInt("store_id", 0);
            // order_type defaults to 0 when the caller does not supply it. The order type fragment
            // always puts it in the Intent extras.
            order_type = bundle.getInt("order_type", 0);
        }
    }

    private void initView() {
        adapter = new StatisticListAdapter(context);
        lvOrderList.setAdapter(adapter);
        // Here the divider is removed unconditionally, even when no arguments were given.
        lvOrderList.setDividerHeight(0);

        lvOrderList.setOnItemClickListener(this);
    }

    private void initData() {
        loadData();
    }

    //region 加载数据

    private void loadData() {
        StatisticsApi statisticsApi = StatisticsApiImpl.getDefault();
        // The order of arguments is order type first, then store and date. The int field type is
        // not sent.
        statisticsApi.orderTypeList(order_type, store_id, date, new ApiResult() {
            @Override
            public void onApiSuccess(String flag, JSONObject result) {
                // This local Type shadows the int field type inside the callback. The TypeToken
                // preserves List<ItemData> so Gson creates ItemData elements.
                Type type = new TypeToken<List<ItemData>>() {
                }.getType();
                Gson gson = new Gson();
                List<ItemData> list = gson.fromJson(result.optString("d"), type);
                setupPage(list);
            }

            @Override
            public void onApiFailure(String flag, int code, String error) {
                CustomToast.showToast(context, error);
            }
        });
    }

    private void setupPage(List<ItemData> m) {
        ArrayList<StatisticItemList.Base> items = convertToItemData(m);

        adapter.setItems(items);
    }

    private ArrayList<StatisticItemList.Base> convertToItemData(List<ItemData> list) {
        ArrayList<StatisticItemList.Base> items = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            ItemData itemData = list.get(i);

            // Each row shows the user name and order number, and its third column is left as an
            // empty string.
            StatisticItemList.DetailsModel model1 = new StatisticItemList.DetailsModel(itemData.getUser_name(), itemData.getOrder_no(), "");

            items.add(model1);
        }

        return items;
    }

    //endregion

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    //region 实体

    public static class ItemData {

        /**
         * These field names double as the JSON keys Gson binds to, so they must match the server's
         * names exactly.
         */
        private String user_name;
        private String staff_name;
        private String order_no;


        public String getStaff_name() {
            return staff_name;
        }

        public void setStaff_name(String staff_name) {
            this.staff_name = staff_name;
        }

        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public String getOrder_no() {
            return order_no;
        }

        public void setOrder_no(String order_no) {
            this.order_no = order_no;
        }
    }

    //endregion
}

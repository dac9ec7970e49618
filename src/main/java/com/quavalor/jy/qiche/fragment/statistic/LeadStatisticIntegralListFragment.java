/*
 * Shows a plain list of integral records for one staff member on one date. onCreateContentView
 * treats the inflated layout itself as the ListView, then reads the arguments, attaches a
 * StatisticListAdapter, and starts the request, in that order. loadData asks StatisticsApi for the
 * integral list, Gson turns the "d" field of the reply into ItemData objects, and each one becomes
 * a DetailsModel row handed to the adapter. A failed request only shows a toast with the error
 * text.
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

public class LeadStatisticIntegralListFragment extends ZZBaseFragment implements AdapterView.OnItemClickListener {

    private Context context;

    private int type;
    private int staff_id;
    private String date;
    private ListView lvOrderList;
    private StatisticListAdapter adapter;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_list, container, false);
        // The root of fragment_item_list is cast directly, so that layout's root element must be a
        // ListView.
        lvOrderList = (ListView) view;

        // initBase must run after lvOrderList is assigned because it changes the divider. initView
        // must run before initData so the adapter exists when the reply is delivered.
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
            // The divider is cleared only when arguments are present. Without a bundle, staff_id
            // stays 0 and date stays null.
            lvOrderList.setDividerHeight(0);
            staff_id = bundle.getInt("staff_id", 0);
        }
    }

    private void initView() {
        adapter = new StatisticListAdapter(context);
        lvOrderList.setAdapter(adapter);

        lvOrderList.setOnItemClickListener(this);
    }

    private void initData() {
        loadData();
    }

    //region 加载数据

    private void loadData() {
        StatisticsApi statisticsApi = StatisticsApiImpl.getDefault();
        statisticsApi.integralList(staff_id, date, new ApiResult() {
            @Override
            public void onApiSuccess(String flag, JSONObject result) {
                // This local Type shadows the int field type inside the callback. The TypeToken
                // keeps the generic List<ItemData>, so Gson builds ItemData elements rather than
                // maps.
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

            // The third column is the integral as text, so 15 becomes "15". An integral absent
            // from the JSON keeps Gson's default of 0 and shows "0".
            StatisticItemList.DetailsModel model = new StatisticItemList.DetailsModel(itemData.getUser_name(), itemData.getOrder_no(), "" + itemData.getIntegral());

            items.add(model);
        }

        return items;
    }

    //endregion

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    //region JSON格式

    public static class ItemData {

        /**
         * These field names must match the JSON keys, because Gson binds by field name; renaming
         * one leaves it at its default.
         */
        private String user_name;
        private String staff_name;
        private String order_no;
        private int integral;


        public int getIntegral() {
            return integral;
        }

        public void setIntegral(int integral) {
            this.integral = integral;
        }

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

/*
 * Runs one request when the view is created and shows the returned rows in a StatisticListAdapter.
 * onCreateContentView reads the arguments, sets up the list, and then sends staff_id and date. The
 * success callback parses the "d" array with Gson into ItemData objects and converts each one into
 * a detail row. Row taps do nothing, and failures show the server's error text as a toast.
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

/**
 * Lists the records of one staff member for a date, loaded through goodsList. The third column
 * shows pay_money.
 */
public class LeadStatisticGoodsListFragment extends ZZBaseFragment implements AdapterView.OnItemClickListener {

    private ListView lvOrderList;
    private Context context;
    private StatisticListAdapter adapter;
    private int type;
    private String date;
    /**
     * Selects whose records are requested. It is 0 when no arguments were supplied.
     */
    private int staff_id;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout root is the ListView itself, so it is cast directly and returned as the
        // content view.
        View view = inflater.inflate(R.layout.fragment_item_list, container, false);
        lvOrderList = (ListView) view;

        initBase();

        // Must run after initBase, which sets context, and before initData, whose callback writes
        // into the adapter created here.
        initView();

        initData();

        return view;
    }

    private void initBase() {
        context = getActivity();
        Bundle args = getArguments();
        // Without arguments staff_id stays 0 and date stays null; with arguments a missing "date"
        // becomes "". type is read but not sent to goodsList.
        if (args != null) {
            type = args.getInt("type", 0);
            date = args.getString("date", "");
            staff_id = args.getInt("staff_id", 0);
        }

    }

    private void initView() {
        adapter = new StatisticListAdapter(context);
        lvOrderList.setAdapter(adapter);
        lvOrderList.setDividerHeight(0);
        lvOrderList.setOnItemClickListener(this);
    }

    private void initData() {
        loadData();
    }

    private void loadData() {
        StatisticsApi statisticsApi = StatisticsApiImpl.getDefault();
        statisticsApi.goodsList(staff_id, date, new ApiResult() {

            @Override
            public void onApiSuccess(String flag, JSONObject result) {
                // This local Type hides the int field type within the callback. The anonymous
                // TypeToken keeps List<ItemData> so Gson creates ItemData instances.
                Type type = new TypeToken<List<ItemData>>() {
                }.getType();
                Gson gson = new Gson();
                // The field is read as a string with optString and handed to Gson, which parses it
                // as a JSON array.
                List<ItemData> list = gson.fromJson(result.optString("d"), type);

                setupPage(list);
            }

            @Override
            public void onApiFailure(String flag, int code, String error) {
                CustomToast.showToast(context, error);
            }
        });
    }

    private void setupPage(List<ItemData> list) {
        ArrayList<StatisticItemList.Base> items = convertToItemData(list);
        adapter.setItems(items);
    }

    private ArrayList<StatisticItemList.Base> convertToItemData(List<ItemData> list) {
        ArrayList<StatisticItemList.Base> items = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            ItemData itemData = list.get(i);
            // pay_money is placed exactly as the server's string, with no number formatting or
            // currency handling.
            items.add(new StatisticItemList.DetailsModel(itemData.getUser_name(), itemData.getOrder_no(), itemData.getPay_money()));
        }

        return items;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Gson maps each JSON object in "d" onto these fields by name. staff_name is parsed but never
     * shown.
     */
    public static class ItemData {

        private String staff_name;
        private String user_name;
        private String pay_money;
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

        public String getPay_money() {
            return pay_money;
        }

        public void setPay_money(String pay_money) {
            this.pay_money = pay_money;
        }

        public String getOrder_no() {
            return order_no;
        }

        public void setOrder_no(String order_no) {
            this.order_no = order_no;
        }
    }
}

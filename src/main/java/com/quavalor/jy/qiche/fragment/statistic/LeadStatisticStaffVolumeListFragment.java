/*
 * Lists the orders behind one staff member's volume statistic for a given date. Creating the view
 * reads the arguments, attaches an empty StatisticListAdapter and requests that staff member's
 * order list. The success callback parses the "d" field into ItemData rows, and setupPage converts
 * them into adapter items. The stored type decides which amount each row shows: the earnest for
 * type 2, the pay price otherwise.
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

public class LeadStatisticStaffVolumeListFragment extends ZZBaseFragment implements AdapterView.OnItemClickListener {
    private ListView lvOrderList;
    private Context context;
    private StatisticListAdapter adapter;

    private int type;
    private String date;
    private int store_id;
    private int staff_id;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_list, container, false);
        lvOrderList = (ListView) view;
        // initBase must run first: it sets the context the adapter needs, and the staff_id and
        // date the request sends.
        initBase();
        initView();
        initData();
        return view;
    }

    private void initBase() {
        context = getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Defaults apply per missing key; if the bundle is null, date stays null and the ints
            // stay 0.
            type = bundle.getInt("type", 0);
            date = bundle.getString("date", "");
            store_id = bundle.getInt("store_id", 0);
            staff_id = bundle.getInt("staff_id", 0);
        }
    }

    private void initView() {
        adapter = new StatisticListAdapter(context);
        lvOrderList.setAdapter(adapter);
        lvOrderList.setDividerHeight(0);
        lvOrderList.setOnItemClickListener(this);
    }

    /**
     * 数据处理开始
     */
    private void initData() {
        loadData();
    }

    private void loadData() {
        // Type 2 is requested as 1 and any other value, including the default 0, as 2, while
        // convertToItemData still tests the original type.
        int typeTmp = type == 2 ? 1 : 2;
        StatisticsApi statisticsApi = StatisticsApiImpl.getDefault();
        statisticsApi.staffVolumeOrderList(typeTmp, staff_id, date, new ApiResult() {
            @Override
            public void onApiSuccess(String flag, JSONObject result) {
                // A TypeToken is needed because the element type of List<ItemData> is erased at
                // runtime; without it Gson would build generic maps instead of ItemData objects.
                Type type = new TypeToken<List<ItemData>>() {
                }.getType();
                Gson gson = new Gson();
                List<ItemData> m = gson.fromJson(result.optString("d"), type);
                setupPage(m);
            }

            @Override
            public void onApiFailure(String flag, int code, String error) {
                CustomToast.showToast(context, error);
            }
        });
    }

    private void setupPage(List<LeadStatisticStaffVolumeListFragment.ItemData> list) {
        ArrayList<StatisticItemList.Base> items = convertToItemData(list);
        adapter.setItems(items);
    }

    private ArrayList<StatisticItemList.Base> convertToItemData(List<LeadStatisticStaffVolumeListFragment.ItemData> list) {
        ArrayList<StatisticItemList.Base> items = new ArrayList<>();
        // One item per row, in the order the server returned them.
        for (int i = 0; i < list.size(); i++) {
            LeadStatisticStaffVolumeListFragment.ItemData itemData = list.get(i);
            // Type 2 rows show the earnest amount and all others the pay price; user name and
            // order number appear either way, and amounts stay the strings received.
            if (type == 2) {
                items.add(new StatisticItemList.DetailsModel(itemData.getUser_name(), itemData.getOrder_no(), itemData.getEarnest()));
            } else {
                items.add(new StatisticItemList.DetailsModel(itemData.getUser_name(), itemData.getOrder_no(), itemData.getPay_price()));
            }
        }
        return items;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Gson fills these fields by matching their names to the JSON keys, so renaming a field stops
     * it from being populated.
     */
    public static class ItemData {
        private String staff_name;
        private String order_no;
        private String user_name;
        private String pay_price;
        private String earnest;
        private int type;

        public String getEarnest() {
            return earnest;
        }

        public void setEarnest(String earnest) {
            this.earnest = earnest;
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

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getPay_price() {
            return pay_price;
        }

        public void setPay_price(String pay_price) {
            this.pay_price = pay_price;
        }
    }
}

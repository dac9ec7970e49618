/*
 * Lists the insurance orders of one status group for one month. The group index and the month key
 * come from the fragment's arguments. On creation it reads them, sets up a plain list and requests
 * all of that month's orders. It then keeps only the group whose status maps to the requested
 * index and shows each of its orders as a name-and-number row.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class StaffStatisticInsuranceListFragment extends ZZBaseFragment {

    private ListView listView;
    private StatisticListAdapter adapter;

    private UserManager userManager;

    private int index;
    private String date;
    /**
     * Maps a status to a group index in the same way as the statistics screen: 1 to 0, 2 to 1, 3
     * to 2.
     */
    private Map<Integer, Integer> mapStatusIndex = new HashMap<>();

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_list, container, false);
        initBase();
        initView(view);
        initData();
        return view;
    }

    private void initBase() {
        userManager = UserManager.getInstance();

        Bundle args = getArguments();
        // Without arguments, index stays 0 and date stays null, and the request is still sent with
        // that null date.
        if (args != null) {
            index = args.getInt("index", 0);
            date = args.getString("date");
        }

        mapStatusIndex.put(1, 0);
        mapStatusIndex.put(2, 1);
        mapStatusIndex.put(3, 2);
    }

    private void initView(View view) {
        listView = (ListView) view;
        listView.setDividerHeight(0);
        adapter = new StatisticListAdapter(context);
        listView.setAdapter(adapter);
    }

    private void initData() {
        loadData(date);
    }

    private void loadData(String date) {
        StatisticsApi statisticsApi = StatisticsApiImpl.getDefault();
        statisticsApi.insuranceOrderList(date, userManager.getUserId(),
                new ApiResult() {
                    @Override
                    public void onApiSuccess(String flag, JSONObject result) {
                        String d = result.optString("d");
                        // A TypeToken is needed because the payload is a generic list; without it
                        // Gson could not build InsuranceOrder elements.
                        Type type = new TypeToken<List<StatisticModel.InsuranceOrder>>(){}.getType();
                        Gson gson = new Gson();
                        List<StatisticModel.InsuranceOrder> list = gson.fromJson(d, type);
                        ArrayList<StatisticItemList.Base>  items = convertToInsuranceOrItemData(list);
                        setupPage(items);
                    }

                    @Override
                    public void onApiFailure(String flag, int errno, String error) {
                        // On failure only a toast is shown, and the list keeps whatever it showed
                        // before, empty on first load.
                        CustomToast.showToast(context, error);
                    }
                });
    }

    private ArrayList<StatisticItemList.Base> convertToInsuranceOrItemData(List<StatisticModel.InsuranceOrder> list){
        ArrayList<StatisticItemList.Base> items = new ArrayList<>();
        for(int i = 0; i < list.size(); i++){
            // statuses without a mapping are skipped
            Integer statusIndex = mapStatusIndex.get(list.get(i).getStatus());
            // Example: with index 1, only groups with status 2 pass, and each order in them
            // becomes one row. A group whose status has no mapping gives null and is skipped.
            if(statusIndex != null && statusIndex == index) {
                List<StatisticModel.InsuranceOrder.ListBean> orderList = list.get(i).getList();
                for(int j = 0; j < orderList.size(); j++) {
                    StatisticModel.InsuranceOrder.ListBean listBean = orderList.get(j);
                    // Each row gets the user name and order number, with an empty third field.
                    items.add(new StatisticItemList.DetailsModel(listBean.getUser_name(), listBean.getOrder_no(), ""));
                }
            }
        }
        return items;
    }

    private void setupPage(ArrayList<StatisticItemList.Base> items) {
        // The adapter's items are replaced with this month's rows on each successful load.
        adapter.setItems(items);
    }
}

/*
 * Lists the user's order categories. Each row shows an icon and a title from the order_types
 * string array, and tapping a row opens that category's order activity. Rows, icons and activity
 * classes are matched by index across three parallel arrays.
 */
package com.quavalor.jy.qiche.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.quavalor.jy.qiche.BaseActivity;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.activity.userorder.AgentServiceOrderActivity;
import com.quavalor.jy.qiche.activity.userorder.BrowseCarOrderActivity;
import com.quavalor.jy.qiche.activity.userorder.CarGoodsStoreOrderActivity;
import com.quavalor.jy.qiche.activity.userorder.InsuranceOrderActivity;
import com.quavalor.jy.qiche.activity.userorder.MaintainCarOrderActivity;
import com.quavalor.jy.qiche.activity.userorder.NewCarOrderActivity;
import com.quavalor.jy.qiche.activity.userorder.PointsStoreOrderActivity;
import com.quavalor.jy.qiche.activity.userorder.RepairCarOrderActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户账户中心全部订单界面
 */
public class AllOrderActivity extends BaseActivity {

    private static final String TAG = "AllOrderActivity";
    private ListView orderList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_order);
        initBase();
        initData();
    }

    private void initBase() {
        context = this;
        showTitleView(R.string.title_activity_all_order);
        showBackView();
        showStatusView();
    }

    private void initData() {
        orderList = (ListView) findViewById(R.id.all_order_list);
        String[] titles = getResources().getStringArray(R.array.order_types);
        // Sized from the title count, since each title becomes one row.
        List<Map<String, Object>> data = new ArrayList<>(titles.length);
        // Row i uses icons[i] and orders[i], so these must follow the order of the order_types
        // entries, and that array must not have more than these eight entries.
        int[] icons = { R.mipmap.ic_new_car_order, R.mipmap.ic_browse_car_order, R.mipmap.ic_maintain_car_order,
                R.mipmap.ic_repair_car_order, R.mipmap.ic_insurance_order, R.mipmap.ic_points_store,
                R.mipmap.ic_car_goods_store, R.mipmap.ic_agent_service };
        // final so the anonymous click listener can read it.
        final Class orders[] = { NewCarOrderActivity.class,
                BrowseCarOrderActivity.class, MaintainCarOrderActivity.class, RepairCarOrderActivity.class,
                InsuranceOrderActivity.class, PointsStoreOrderActivity.class, CarGoodsStoreOrderActivity.class,
                AgentServiceOrderActivity.class };
        for (int i = 0; i < titles.length; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("icon", icons[i]);
            // Keys match the from array, which maps "icon" to the ImageView and "orderType" to the
            // title TextView.
            map.put("orderType", titles[i]);
            data.add(map);
        }
        String[] from = { "icon", "orderType" };
        // SimpleAdapter treats the Integer under "icon" as a drawable resource id for R.id.icon.
        SimpleAdapter adapter = new SimpleAdapter(context, data, R.layout.item_all_order, from, new int[] {
                R.id.icon, R.id.order_type_title });
        orderList.setAdapter(adapter);
        orderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "onItemClick.position = " + position);
                // The list has no header rows, so position is the same index used to build data,
                // and it picks the class for the row that was tapped.
                Intent intent = new Intent(context, orders[position]);
                startActivity(intent);
            }
        });
    }
}

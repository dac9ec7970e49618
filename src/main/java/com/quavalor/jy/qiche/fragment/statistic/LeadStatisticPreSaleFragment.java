/*
 * Shows a fixed menu of five sales statistics categories, each with a color, a label and a value,
 * without any network request. initData copies the dataArray entries into
 * StatisticItemClassification rows for the adapter. A tap opens OrderStatisticLeaderPageActivity
 * and passes the tapped index plus the number that mapIndexType gives for that index. The map keys
 * and dataArray positions must stay aligned, so adding or reordering entries means updating both.
 */
package com.quavalor.jy.qiche.fragment.statistic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.ZZBaseFragment;
import com.quavalor.jy.qiche.activity.user.OrderStatisticLeaderPageActivity;
import com.quavalor.jy.qiche.adapter.StatisticClassificationAdapter;
import com.quavalor.jy.qiche.models.StatisticItemClassification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LeadStatisticPreSaleFragment extends ZZBaseFragment implements AdapterView.OnItemClickListener {

    private Context context;

    private ListView lvOrderStatistic;
    private StatisticClassificationAdapter adapter;
    /**
     * Maps a row index to the value sent as the "type" extra. Several rows can share the same
     * value.
     */
    private Map<Integer, Integer> mapIndexType = new HashMap<>();

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_list, container, false);
        lvOrderStatistic = (ListView) view;

        initBase();
        initView();
        initData();
        return view;
    }

    private void initBase() {
        context = getActivity();

        // Keys 0 through 4 match the five dataArray entries. Any index without a key would put
        // null into the "type" extra.
        mapIndexType.put(0, 1);
        mapIndexType.put(1, 2);
        mapIndexType.put(2, 2);
        mapIndexType.put(3, 2);
        mapIndexType.put(4, 3);
    }

    private void initView() {
        adapter = new StatisticClassificationAdapter(context);
        lvOrderStatistic.setAdapter(adapter);

        lvOrderStatistic.setOnItemClickListener(this);
    }

    private void initData() {
        ArrayList<StatisticItemClassification> list = new ArrayList<>();
        // dataArray is a field initializer, so it is already filled when the fragment is
        // constructed, even though it is declared below.
        for (int i = 0; i < dataArray.length; i++) {
            // Each row gets its position i, the color, the label and the value, which is 0 for
            // every entry. The iconId is not passed on.
            list.add(new StatisticItemClassification(i, dataArray[i].getColor(), dataArray[i].getType(), dataArray[i].getValue()));
        }

        adapter.setItems(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // No header views are added to this list, so the index equals the tapped position.
        int index = position - lvOrderStatistic.getHeaderViewsCount();

        startOrderStatisticIndexActivity(index);
    }

    //region 交互事件

    private void startOrderStatisticIndexActivity(int index) {
        Intent intent = new Intent(context, OrderStatisticLeaderPageActivity.class);
        intent.putExtra("index", index);
        // The type comes from mapIndexType. Indices 1, 2 and 3 all map to the same value, and the
        // separate "index" extra is what tells them apart.
        intent.putExtra("type", mapIndexType.get(index));
        startActivity(intent);
    }

    //endregion

    //region 实体

    //订单信息
    private static class ItemDataBean {

        private int color; //颜色
        private int iconId; //图标ID
        private String type; //订单类型
        private int value; //订单钱数

        public ItemDataBean(int color, int iconId, String type, int value) {
            this.color = color;
            this.iconId = iconId;
            this.type = type;
            this.value = value;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public int getIconId() {
            return iconId;
        }

        public void setIconId(int iconId) {
            this.iconId = iconId;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    //endregion

    private ItemDataBean[] dataArray = new ItemDataBean[] { //销售统计项信息
            new ItemDataBean(Color.rgb(99, 112, 203), R.mipmap.ic_launcher, "车辆销售统计", 0),
            new ItemDataBean(Color.rgb(234, 79, 46), R.mipmap.ic_launcher, "顾问销量统计", 0),
            new ItemDataBean(Color.rgb(110, 167, 243), R.mipmap.ic_launcher, "定金金额统计", 0),
            new ItemDataBean(Color.rgb(168, 197, 37), R.mipmap.ic_launcher, "整车金额统计", 0),
            new ItemDataBean(Color.rgb(36, 197, 84), R.mipmap.ic_launcher, "客户评价统计", 0)
    };
}

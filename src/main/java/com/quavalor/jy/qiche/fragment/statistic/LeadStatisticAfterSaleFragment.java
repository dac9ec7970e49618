/*
 * Lists six fixed statistic categories for a team leader, each row built from a color and a label
 * in dataArray. Tapping a row opens the leader statistics page with a type code.
 * onCreateContentView runs initBase, initView and initData in that order, because initData fills
 * the adapter that initView creates, and the click handler reads the map and context that initBase
 * sets.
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

/**
 * 带队领导售后统计页面
 */
public class LeadStatisticAfterSaleFragment extends ZZBaseFragment implements AdapterView.OnItemClickListener {

    private ListView lvOrderStatistic;
    private Context context;

    private StatisticClassificationAdapter adapter;

    /**
     * Row order here is the list position, and each index needs a matching key in mapIndexType.
     */
    private ItemDataBean dataArray[] = {
            new ItemDataBean(Color.rgb(234, 79, 46), R.mipmap.ic_launcher, "订单类别统计", 0),
            new ItemDataBean(Color.rgb(110, 167, 243), R.mipmap.ic_launcher, "订单销量统计", 0),
            new ItemDataBean(Color.rgb(168, 197, 37), R.mipmap.ic_launcher, "积分销售额", 0),
            new ItemDataBean(Color.rgb(36, 197, 84), R.mipmap.ic_launcher, "车品销售额", 0),
            new ItemDataBean(Color.rgb(251, 128, 0), R.mipmap.ic_launcher, "保养销售额", 0),
            new ItemDataBean(Color.rgb(234, 78, 47), R.mipmap.ic_launcher, "客户评价统计", 0)
    };
    /**
     * Maps list position to the type code sent to the next screen. Positions 0 to 5 map to 4 to 9,
     * so the third row (position 2) sends 6.
     */
    private Map<Integer, Integer> mapIndexType = new HashMap<>();


    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_list, container, false);
        // The inflated layout root is itself the ListView.
        lvOrderStatistic = (ListView)view;

        initBase();
        initView();
        initData();
        return view;
    }

    private void initBase(){
        context = getActivity();

        mapIndexType.put(0,4);
        mapIndexType.put(1,5);
        mapIndexType.put(2,6);
        mapIndexType.put(3,7);
        mapIndexType.put(4,8);
        mapIndexType.put(5,9);

    }

    private void initView(){
        adapter = new StatisticClassificationAdapter(context);

        lvOrderStatistic.setOnItemClickListener(this);
    }


    private void initData(){

        ArrayList<StatisticItemClassification> list = new ArrayList<>();

        for (int i = 0; i < dataArray.length; i++){
            // The loop index becomes the item id, and the color, label and value come from the
            // bean; the icon id is not passed on.
            list.add(new StatisticItemClassification(i, dataArray[i].getColor(),
                    dataArray[i].getType(), dataArray[i].getValue()));
        }

        adapter.setItems(list);
        lvOrderStatistic.setAdapter(adapter);

    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // No header views are added here, so the count is 0 and the position passes through
        // unchanged.
        position = position - lvOrderStatistic.getHeaderViewsCount();

        startOrderStatisticShopsActivity(position);

    }

    private void startOrderStatisticShopsActivity(int position){
        Intent intent = new Intent(context,OrderStatisticLeaderPageActivity.class);
        intent.putExtra("type", mapIndexType.get(position));
        startActivity(intent);
    }






    /**
     * Display data for one fixed menu row, with every value set in the array initializer.
     */
    private static class ItemDataBean{

        private int color;
        private int iconId;
        private String type;
        private int value;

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
}

/*
 * Shows order counts per order type for one store and date, both as a bar chart in a list header
 * and as tapable list rows. After the arguments and the code-to-name table are set up, the header
 * chart is configured once in initChart. loadData then fetches the data, and setupPage turns each
 * returned entry into an ItemDataBean. The same beans feed the adapter rows and, through
 * setupChart, the bars. Tapping a row reads the type code stored on its bean and opens
 * OrderStatisticListActivity, passing this fragment's type, date and store_id along with that
 * code.
 */
package com.quavalor.jy.qiche.fragment.statistic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.LargeValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.google.gson.Gson;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.ZZBaseFragment;
import com.quavalor.jy.qiche.activity.user.OrderStatisticListActivity;
import com.quavalor.jy.qiche.adapter.StatisticDetailsAdapter;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.StatisticsApi;
import com.quavalor.jy.qiche.core.api.StatisticsApiImpl;
import com.quavalor.jy.qiche.models.StatisticItemDetails;
import com.quavalor.jy.qiche.models.StatisticModel;
import com.quavalor.jy.qiche.utils.CustomToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LeadStatisticOrderTypeFragment extends ZZBaseFragment implements AdapterView.OnItemClickListener {

    private Context context;

    private int type;
    private int store_id;
    private String date;
    private ListView lvOrderStatistic;
    private BarChart barChart;
    private StatisticDetailsAdapter adapter;
    /**
     * Maps numeric order-type codes from the server to display labels. It is filled in initBase
     * and read in setupPage.
     */
    private Map<Integer, String> mapTypeName = new HashMap<>();

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_list, container, false);
        // The inflated root is used as the ListView, so the layout root must be a ListView.
        lvOrderStatistic = (ListView) view;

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
            store_id = bundle.getInt("store_id", 0); //门店
        }

        // Codes not listed here have no label. setupPage handles that case by falling back to the
        // number itself.
        mapTypeName.put(3, "汽车保养");
        mapTypeName.put(4, "维修预约");
        mapTypeName.put(5, "保险优惠");
        mapTypeName.put(7, "车品商城");
        mapTypeName.put(6, "积分商城");
        mapTypeName.put(8, "代办服务");
    }

    private void initView() {
        View headerView = View.inflate(context, R.layout.head_lead_statistic, null);
        // The header is added before setAdapter, which older ListView versions require. It counts
        // as list position 0, which onItemClick has to offset.
        lvOrderStatistic.addHeaderView(headerView, null, true);

        // The chart lives inside the list header, so it scrolls away with the rows.
        barChart = (BarChart) headerView.findViewById(R.id.bar_chart);
        initChart();

        adapter = new StatisticDetailsAdapter(context);
        lvOrderStatistic.setAdapter(adapter);

        lvOrderStatistic.setOnItemClickListener(this);
    }

    private void initChart() {
        barChart.setDragEnabled(true); //启用拖动手势
        barChart.setDrawBarShadow(false); //禁止显示背景阴影
        barChart.setScaleEnabled(false); //禁用缩放手势
        barChart.setDrawValueAboveBar(true); //定义柱状量绘制在柱的上面还是下面
        barChart.setHighlightPerTapEnabled(false); //是否点击高亮显示/选中
        barChart.setDescription(""); //禁用描述
        barChart.setMaxVisibleValueCount(60); //设置最大可视化值计数，超过此计数时无法再绘制值
        barChart.setPinchZoom(false); //是否强制支持缩放
        barChart.setDrawGridBackground(false);
        barChart.setBorderWidth(10f);

        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM); //设置x轴显示位置
        xAxis.setDrawGridLines(false);
        xAxis.setSpaceBetweenLabels(4); //标签间距

        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setLabelCount(8, false); //设定y轴的左侧有多少标签，这个数字不是完全固定的
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART); //设置Y轴的左侧标签的位置是否在外部或内部图表
        leftAxis.setSpaceTop(15f);
        leftAxis.setDrawGridLines(false);
        // Bars are measured from zero even when every count is large.
        leftAxis.setAxisMinValue(0f);

        YAxis rightAxis = barChart.getAxisRight();
        // Only the left axis carries labels, so the right one is switched off.
        rightAxis.setEnabled(false); //是否启用对应的轴（线和标签）

        Legend l = barChart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT); //设置图例在图表中的位置
        l.setForm(Legend.LegendForm.CIRCLE); //设置图例类型
        l.setFormSize(9f);
        l.setTextSize(11f);
        l.setXEntrySpace(4f); //支持图例之间的空间，只有当图例位于底部
    }

    private void initData() {
        loadData();
    }

    //region 加载数据

    private void loadData() {
        StatisticsApi statisticsApi = StatisticsApiImpl.getDefault();
        // Only store_id and date go to the server. The type field is just forwarded later when a
        // row is tapped.
        statisticsApi.orderTypeDetail(store_id, date, new ApiResult() {
            @Override
            public void onApiSuccess(String flag, JSONObject result) {
                Gson gson = new Gson();
                StatisticModel.OrderTypeBean m = gson.fromJson(result.optString("d"), StatisticModel.OrderTypeBean.class);

                setupPage(m);
            }

            @Override
            public void onApiFailure(String flag, int code, String error) {
                CustomToast.showToast(context, error);
            }
        });
    }

    private void setupPage(StatisticModel.OrderTypeBean m) {
        ItemDataBean[] dataArray;
        List<StatisticModel.OrderTypeBean.ListBean> list = m.getList();
        // dataArray keeps the same order as the server list, so chart bar i and list row i
        // describe the same entry.
        dataArray = new ItemDataBean[list.size()];

        ArrayList<StatisticItemDetails> list2 = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            StatisticModel.OrderTypeBean.ListBean listBean = list.get(i);

            String typeName = mapTypeName.get(listBean.getType());
            // The chart label falls back to the code as text, so an unlisted code 9 shows as "9".
            // The row below gets an empty name instead.
            ItemDataBean itemDataBean = new ItemDataBean(typeName != null ? typeName : listBean.getType() + "", listBean.getCnt());
            // The type code is set separately because the constructor does not take it.
            // onItemClick reads it back from here.
            itemDataBean.setType(listBean.getType());

            dataArray[i] = itemDataBean;

            StatisticItemDetails<ItemDataBean> model = new StatisticItemDetails<>(0, 0, typeName != null ? typeName : "" , listBean.getCnt());
            // The bean is attached as the row's data so a tap can recover its type code.
            model.setData(itemDataBean); //设置类型
            list2.add(model);
        }

        adapter.setItems(list2);

        // The store name becomes the data set label, which is the text shown in the legend.
        setupChart(m.getStore_name(), dataArray);
    }

    private void setupChart(String store_name, ItemDataBean[] dataArray) {
        ArrayList<String> xVals = new ArrayList<>();
        for (int i = 0; i < dataArray.length; i++) {
            xVals.add(dataArray[i].getTypeName());
        }

        ArrayList<BarEntry> yVals1 = new ArrayList<>();
        for (int i = 0; i < dataArray.length; i++) {
            // The second BarEntry argument is the x index. It ties this bar to xVals at the same
            // position.
            yVals1.add(new BarEntry(dataArray[i].getValue(), i));
        }

        BarDataSet set1 = new BarDataSet(yVals1, store_name);
        // A bar spacing of 35 percent stays in effect only when there are more than six bars. The
        // branch below overrides it otherwise.
        set1.setBarSpacePercent(35f);
        set1.setColor(Color.rgb(255, 110, 113));
        set1.setValueFormatter(new LargeValueFormatter());
        set1.setValueTextSize(10);
        if (dataArray.length <= 6) {
            // With few bars, the spacing grows so that the bars stay narrow. For example, 6 bars
            // give (6*10)/12*10 = 50, 3 bars give 75, and an empty list gives 100.
            set1.setBarSpacePercent((12 - dataArray.length) * 10 / 12f * 10);
        } else {
            Matrix mMatrix = new Matrix();
            // For example, 10 bars scale the x axis by 10/4.1666665 ≈ 2.4. Because scaling
            // gestures are disabled, the user reaches the other bars by dragging, which initChart
            // enables.
            mMatrix.postScale(dataArray.length / 4.1666665f, 1.0f); //当数据大于6个时，在x轴上放大绘图矩阵
            barChart.getViewPortHandler().refresh(mMatrix, barChart, false);
            barChart.animateY(800);
        }
        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);
        BarData data = new BarData(xVals, dataSets);
        // The data is set and then the chart is invalidated, so it redraws with the new bars.
        barChart.setData(data);
        barChart.invalidate();
    }

    //endregion

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracting the header count maps a list position to an adapter index. A tap on the
        // chart header gives -1 and is ignored.
        int index = position - lvOrderStatistic.getHeaderViewsCount();
        if (index < 0) {
            return;
        }
        // Every adapter item is built in setupPage with an ItemDataBean as its data, so this
        // unchecked cast and getData hold for any row.
        StatisticItemDetails<ItemDataBean> model = (StatisticItemDetails<ItemDataBean>) adapter.getItem(index);

        startOrderStatisticDetailActivity(model.getData().getType());
    }

    //region 交互事件

    private void startOrderStatisticDetailActivity(int order_type) {
        Intent intent = new Intent(context, OrderStatisticListActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("date", date);
        intent.putExtra("store_id", store_id);
        intent.putExtra("order_type", order_type);
        startActivity(intent);
    }

    //endregion

    //region 实体

    //类型信息
    private static class ItemDataBean {

        private String typeName; //类型名字
        private int value; //类型数量
        private int type; //类型编号

        public ItemDataBean(String typeName, int value) {
            this.typeName = typeName;
            this.value = value;
        }

        public String getTypeName() {
            return typeName;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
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
}

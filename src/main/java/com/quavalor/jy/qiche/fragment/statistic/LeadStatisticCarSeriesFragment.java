/*
 * Shows, for one store and date, how many orders each car series has, as a bar chart in the list
 * header and as rows below it. onCreateContentView reads type, store_id and date from the
 * arguments, adds the chart header and adapter, styles the chart, then requests
 * seriesVolumeDetail. On success the "d" JSON becomes a StoreSeriesVolume, and setupPage turns
 * each series into one bar and one row in the same order before setupChart sizes the bars. Tapping
 * a row opens the order list for that series, passing the same arguments plus its series id.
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
import java.util.List;

import org.json.JSONObject;

/**
 * 车系数据 带队
 */

public class LeadStatisticCarSeriesFragment extends ZZBaseFragment implements AdapterView.OnItemClickListener{

    private ListView lvOrderStatistic;
    private Context context;
    private StatisticDetailsAdapter adapter;

    /**
     * Read from the arguments, defaulting to 0 and an empty date. store_id and date go to the API,
     * while type is only forwarded when a row is tapped.
     */
    private int type, store_id;
    private String date;

    private BarChart barChart;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_list, container, false);
        lvOrderStatistic = (ListView)view;

        initBase();
        initView();
        initData();
        return view;
    }

    private void initBase(){
        context = getActivity();

        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type", 0);
            store_id = bundle.getInt("store_id", 0);
            date = bundle.getString("date", "");
        }
    }

    private void initView(){

        View headerView = View.inflate(context, R.layout.head_lead_statistic, null);
        // The header is added before setAdapter, which ListView requires on older Android
        // versions.
        lvOrderStatistic.addHeaderView(headerView, null, true);

        barChart = (BarChart)headerView.findViewById(R.id.bar_chart);

        initChart();

        adapter = new StatisticDetailsAdapter(context);

        lvOrderStatistic.setAdapter(adapter);
        lvOrderStatistic.setOnItemClickListener(this);

    }

    /**
     * Sets chart style only; bars and labels are supplied later by setupChart.
     */
    private void initChart(){

        barChart.setDragEnabled(true);
        barChart.setDrawBarShadow(false);   // 是否绘制阴影
        barChart.setScaleEnabled(false); //是否可以缩放
        barChart.setDrawValueAboveBar(true); // 数值是否显示在最上方
        barChart.setHighlightPerTapEnabled(false); // Bar是否可以高亮
        barChart.setDescription(""); // 描述

        // Value labels are drawn only while fewer than this many entries are visible.
        barChart.setMaxVisibleValueCount(60); // 最多显示值的数量
        barChart.setPinchZoom(false); // 两个轴上的缩放

        barChart.setDrawGridBackground(false); // 背景网格 方格
        barChart.setBorderWidth(10F); // 边框宽度

        /**
         * X轴设置
         */
        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false); // 网格
        xAxis.setSpaceBetweenLabels(4); // 设置标签间隔


        /**
         * Y轴设置
         */
        // 左边Y轴
        YAxis leftAxis = barChart.getAxisLeft();
        // 右边Y轴
        YAxis rightAxis = barChart.getAxisRight();
        //设置Y轴坐标值
        leftAxis.setLabelCount(8, false); // 设置标签数量不要均分
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART); // 设置标签显示在图标外部
        leftAxis.setSpaceTop(15f); // 设置最大值距离顶部的距离 %
        leftAxis.setDrawGridLines(false); // 网格
        //设置Y轴最小值
        leftAxis.setAxisMinValue(0f);
        // 禁用右边Y轴
        rightAxis.setEnabled(false);

        /**
         * 图例设置
         */
        Legend l = barChart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT); //左下方
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setFormSize(9f); // 形状大小
        l.setTextSize(11f); // 文字大小
        l.setXEntrySpace(4f);

    }


    private void initData(){

        loadData(); // 加载数据
    }

    private void loadData(){

        final StatisticsApi statisticsApi = StatisticsApiImpl.getDefault();
        statisticsApi.seriesVolumeDetail(store_id, date, new ApiResult() {

            @Override
            public void onApiSuccess(String flag, JSONObject result) {
                Gson gson = new Gson();
                // Each response rebuilds the whole page, and setItems replaces any earlier rows.
                StatisticModel.StoreSeriesVolume m = gson.fromJson(result.optString("d"),
                        StatisticModel.StoreSeriesVolume.class);
                setupPage(m);
            }
            @Override
            public void onApiFailure(String flag, int code, String error) {
                CustomToast.showToast(context, error);
            }
        });
    }

    private void setupPage(StatisticModel.StoreSeriesVolume m){

        List<ItemDataBean> dataArray = new ArrayList<>();
        ArrayList<StatisticItemDetails> list = new ArrayList<>();
        StatisticItemDetails c = null;

        // Bar i and row i come from the same list element, so the chart and the list share one
        // order.
        for (StatisticModel.StoreSeriesVolume.ListBean listBean : m.getList()){
            dataArray.add(new ItemDataBean(listBean.getSeries_name(), listBean.getCnt()));
            c = new StatisticItemDetails(0, 0,
                    listBean.getSeries_name(), listBean.getCnt());
            // Keeps the source bean on the row so a tap can read its series id.
            c.setData(listBean);
            list.add(c);
        }

        adapter.setItems(list);

        setupChart(m.getStore_name(), dataArray);
    }


    private void setupChart(String store_name, List<ItemDataBean> dataArray){

        ArrayList<String> xVals = new ArrayList<String>();
        // 类别
        for (int i = 0; i < dataArray.size(); i++) {
            xVals.add(dataArray.get(i).getType());
        }

        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        // 具体数据
        for (int i = 0; i < dataArray.size(); i++) {
            // The x index i pairs each bar with label i in xVals.
            yVals1.add(new BarEntry(dataArray.get(i).getValue(), i));
        }

        BarDataSet set1 = new BarDataSet(yVals1, store_name);
        set1.setBarSpacePercent(35F);
        // 设置颜色
        set1.setColor(Color.rgb(255, 110, 113));
        set1.setValueFormatter(new LargeValueFormatter()); // 格式
        set1.setValueTextSize(10f);

        float ratio = 10f;

        if (dataArray.size() <= 6){
            // With six series or fewer, bar spacing grows as the count falls. The formula 10 * (12
            // - n) / 12 * 10 gives 75 percent for 3 series and 50 for 6, so a few bars stay
            // narrow.
            set1.setBarSpacePercent(ratio * (12 - dataArray.size()) / 12F * ratio);
        }else {
            // 计算宽度
            Matrix mMatrix = new Matrix();
            // With more than six series the chart is widened instead. For 10 series the x axis is
            // scaled by 10 / 4.1666665, about 2.4, so roughly four bars fit on screen and the rest
            // are reached by dragging.
            mMatrix.postScale(dataArray.size() / 4.1666665F, 1f);
            barChart.getViewPortHandler().refresh(mMatrix, barChart, false);

            // Only the widened chart is animated.
            barChart.animateY(800); // 动画持续时间
        }

        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
        dataSets.add(set1);

        BarData data = new BarData(xVals, dataSets);
        barChart.setData(data);
        barChart.invalidate();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Tapping the chart header gives a negative index, which is ignored.
        int pos = position  - lvOrderStatistic.getHeaderViewsCount();
        if (pos < 0) {
            return;
        }
        // The unchecked cast holds because setupPage stores a ListBean on every row.
        StatisticItemDetails<StatisticModel.StoreSeriesVolume.ListBean> m =
                (StatisticItemDetails<StatisticModel.StoreSeriesVolume.ListBean>)adapter.getItem(pos);

        startOrderStatisticDetailActivity(m.getData().getSeries_id());
    }

    private void startOrderStatisticDetailActivity(int series_id){

        Intent intent = new Intent(context,OrderStatisticListActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("date", date);
        intent.putExtra("store_id", store_id);
        intent.putExtra("series_id", series_id);
        startActivity(intent);
    }



    /**
     * Label and count for one bar, filled by setupPage.
     */
    private static class ItemDataBean{

        private String type;
        private int value;

        public ItemDataBean(String type, int value) {
            this.type = type;
            this.value = value;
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

/*
 * Shows a store's points statistics as a bar chart, with one bar per staff member, above a list of
 * the same staff members. Tapping a row opens OrderStatisticListActivity for that staff member.
 * onCreateContentView reads type, date and store_id, builds the chart header and the adapter, then
 * calls integralDetail. On success the "d" JSON becomes a StatisticModel.Integral, and setupPage
 * walks its list once, filling the chart data and the adapter rows in the same order, so row k
 * matches bar k. On failure only a toast appears.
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
 * 领导端积分统计
 */
public class LeadStatisticIntegralFragment extends ZZBaseFragment implements AdapterView.OnItemClickListener {

    private ListView lvOrderStatistic;
    private BarChart barChart;
    private Context context;

    private StatisticDetailsAdapter adapter;
    /**
     * Not sent to integralDetail. It is only forwarded to the detail activity, together with date.
     */
    private int type;
    private String date;
    /**
     * Used only for the integralDetail request. It is not passed on when a row is tapped.
     */
    private int store_id;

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
        Bundle args = getArguments();
        if (args != null) {
            type = args.getInt("type", 0);
            date = args.getString("date", "");
            store_id = args.getInt("store_id", 0);
        }
    }

    private void initView() {
        View headerView = View.inflate(context, R.layout.head_lead_statistic, null);
        // Added before setAdapter and marked selectable. The header therefore takes list position
        // 0, and taps on it reach onItemClick, which filters them out.
        lvOrderStatistic.addHeaderView(headerView, null, true);

        barChart = (BarChart) headerView.findViewById(R.id.bar_chart);
        initChart();

        adapter = new StatisticDetailsAdapter(context);
        lvOrderStatistic.setAdapter(adapter);
        lvOrderStatistic.setOnItemClickListener(this);
    }

    private void initChart() {
        // Dragging stays on while scaling is off. The widened chart that setupChart builds for
        // many bars can be scrolled sideways but not pinched.
        barChart.setDragEnabled(true);
        barChart.setDrawBarShadow(false);
        barChart.setScaleEnabled(false);
        barChart.setDrawValueAboveBar(true);
        barChart.setHighlightPerTapEnabled(false);
        barChart.setDescription("");
        // The chart library stops drawing value labels when more entries than this are visible.
        barChart.setMaxVisibleValueCount(60);

        // scaling can now only be done on x- and y-axis separately
        barChart.setPinchZoom(false);
        barChart.setDrawGridBackground(false);
        barChart.setBorderWidth(10f);

        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setSpaceBetweenLabels(4);

        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setLabelCount(8, false);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        // Leaves 15 percent headroom above the tallest bar so the value text drawn above it fits.
        // With the minimum set to 0 below, bars start from the zero line.
        leftAxis.setSpaceTop(15f);
        leftAxis.setDrawGridLines(false);
        leftAxis.setAxisMinValue(0f);

        YAxis rightAxis = barChart.getAxisRight();
        rightAxis.setEnabled(false);

        Legend l = barChart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setFormSize(9f);
        l.setTextSize(11f);
        l.setXEntrySpace(4f);
    }

    private void initData() {
        loadData();
    }

    private void loadData() {
        StatisticsApi statisticsApi = StatisticsApiImpl.getDefault();
        statisticsApi.integralDetail(store_id, date, new ApiResult() {

            @Override
            public void onApiSuccess(String flag, JSONObject result) {
                Gson gson = new Gson();
                StatisticModel.Integral integral = gson.fromJson(result.optString("d"), StatisticModel.Integral.class);
                setupPage(integral);
            }

            @Override
            public void onApiFailure(String flag, int code, String error) {
                CustomToast.showToast(context, error);
            }
        });
    }

    private void setupPage(StatisticModel.Integral integral) {
        List<ItemDataBean> dataArray = new ArrayList<>();
        ArrayList<StatisticItemDetails> list = new ArrayList<>();
        for (StatisticModel.Integral.ListBean listBean : integral.getList()) {
            // The staff name becomes the bar label and cnt becomes the bar height.
            dataArray.add(new ItemDataBean(listBean.getStaff_name(), listBean.getCnt()));

            // The row keeps the whole ListBean so that onItemClick can later read its staff_id.
            StatisticItemDetails<StatisticModel.Integral.ListBean> oc = new StatisticItemDetails<>();
            oc.setName(listBean.getStaff_name());
            oc.setData(listBean);
            list.add(oc);
        }

        adapter.setItems(list);

        // The store name becomes the legend label of the single data set.
        setupChart(integral.getStore_name(), dataArray);
    }

    private void setupChart(String store_name, List<ItemDataBean> dataArray) {
        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < dataArray.size(); i++) {
            // Labels and entries share index i, so label i sits under bar i.
            xVals.add(dataArray.get(i).getType());
        }

        ArrayList<BarEntry> yVals1 = new ArrayList<>();
        for (int i = 0; i < dataArray.size(); i++) {
            yVals1.add(new BarEntry(dataArray.get(i).getValue(), i));
        }

        BarDataSet set1 = new BarDataSet(yVals1, store_name);
        // This gap stays in effect only for more than six bars. The branch below replaces it for
        // six or fewer.
        set1.setBarSpacePercent(35f);
        set1.setColor(Color.rgb(255, 110, 113));
        set1.setValueFormatter(new LargeValueFormatter());
        set1.setValueTextSize(10f);

        if (dataArray.size() <= 6) {
            // Fewer bars get wider gaps so they don't stretch across the chart. 6 bars give
            // (12-6)*10/12*10 = 50 percent, 4 bars give about 66.7, 1 bar gives about 91.7, and an
            // empty list gives 100.
            set1.setBarSpacePercent((12 - dataArray.size()) * 10f / 12f * 10f);
        } else {
            Matrix mMatrix = new Matrix();
            // For more than six bars, the x axis is zoomed in proportion to the count, while y
            // stays at 1. For example, 7 bars give 7/4.1666665 ≈ 1.68 times, so bars keep a usable
            // width and the rest is reached by dragging.
            mMatrix.postScale(dataArray.size() / 4.1666665f, 1f); // x轴缩放比例，y轴缩放比例
            barChart.getViewPortHandler().refresh(mMatrix, barChart, false);
            // The 800 ms rise animation is started only in this many-bars branch.
            barChart.animateY(800);
        }

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);

        BarData data = new BarData(xVals, dataSets);

        // invalidate after setData makes the chart redraw with the new entries.
        barChart.setData(data);
        barChart.invalidate();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // list positions include the chart header
        position -= lvOrderStatistic.getHeaderViewsCount();
        if (position < 0) {
            return;
        }
        // Once the header is subtracted, position indexes the adapter rows. setupPage filled these
        // rows as StatisticItemDetails wrapping Integral.ListBean.
        StatisticItemDetails<StatisticModel.Integral.ListBean> detail = (StatisticItemDetails<StatisticModel.Integral.ListBean>) adapter.getItem(position);

        startOrderStatisticDetailActivity(detail.getData().getStaff_id());
    }

    private void startOrderStatisticDetailActivity(int staff_id) {
        Intent intent = new Intent(context, OrderStatisticListActivity.class);
        // Sends the fragment's own type and date along with the tapped staff_id.
        intent.putExtra("type", type);
        intent.putExtra("date", date);
        intent.putExtra("staff_id", staff_id);
        startActivity(intent);
    }

    /**
     * Pairs a bar label with its integer height for setupChart, keeping both in list order.
     */
    private static class ItemDataBean {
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

/*
 * Shows a store's per-staff totals for a date as a bar chart above a list, and opens an order list
 * for the staff member tapped. The chart lives in a header view that is added to the ListView
 * before the adapter is set, and initChart fixes its styling once. careDetail's "d" field is
 * parsed into a CareBean. setupPage then walks its list once to feed both the adapter rows and the
 * chart bars in the same order, so row i and bar i describe the same staff member. A tap reads
 * that row's staff_id and passes it, with type and date, to OrderStatisticListActivity.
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
import com.github.mikephil.charting.formatter.DefaultValueFormatter;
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

public class LeadStatisticCareFragment extends ZZBaseFragment implements AdapterView.OnItemClickListener {

    // Base
    private Context context;
    private int type;
    private String date;
    private int store_id;

    // Components
    private ListView lvOrderStatistic;
    private StatisticDetailsAdapter adapter;
    private BarChart barChart;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_item_list, container, false);
        lvOrderStatistic = (ListView) view;
        initBase();
        initView();
        initData();
        return view;
    }

    /**
     * Copies the launch arguments into fields. With no Bundle the ints stay 0 and date stays null,
     * and a missing key falls back to 0 or the empty string.
     */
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
        // The header is added before setAdapter, which older ListView versions require. It also
        // shifts every row position by the header count, which onItemClick undoes.
        lvOrderStatistic.addHeaderView(headerView, null, true);
        barChart = (BarChart) headerView.findViewById(R.id.bar_chart);
        initChart();

        adapter = new StatisticDetailsAdapter(context);

        lvOrderStatistic.setAdapter(adapter);
        lvOrderStatistic.setOnItemClickListener(this);
    }

    private void initChart() {
        barChart.setDragEnabled(true);
        barChart.setDrawBarShadow(false);
        // Scaling is off, so the only horizontal zoom comes from the matrix set in setupChart.
        // Dragging stays on so that a zoomed chart can be scrolled.
        barChart.setScaleEnabled(false);
        barChart.setDrawValueAboveBar(true);
        barChart.setHighlightPerTapEnabled(false);
        barChart.setDescription("");
        // Value labels are drawn above the bars only while fewer than 60 entries are visible.
        barChart.setMaxVisibleValueCount(60);
        barChart.setPinchZoom(false);
        barChart.setDrawGridBackground(false);
        barChart.setBorderWidth(10);

        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setSpaceBetweenLabels(4);

        YAxis leftAxis = barChart.getAxisLeft();
        // Allows up to 8 left-axis labels without forcing exactly 8. The 15 percent headroom above
        // the tallest bar leaves room for its value label, and the axis starts at 0.
        leftAxis.setLabelCount(8, false);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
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
        statisticsApi.careDetail(store_id, date, new ApiResult() {
            @Override
            public void onApiSuccess(String flag, JSONObject result) {
                Gson gson = new Gson();
                // Parsed directly into CareBean, so its field names must match the response keys.
                StatisticModel.CareBean careBean = gson.fromJson(result.optString("d"), StatisticModel.CareBean.class);
                setupPage(careBean);
            }

            @Override
            public void onApiFailure(String flag, int code, String error) {
                CustomToast.showToast(context, error);
            }
        });
    }

    private void setupPage(StatisticModel.CareBean careBean) {
        List<ItemDataBean> dataArray = new ArrayList<>();
        ArrayList<StatisticItemDetails> list = new ArrayList<>();
        // Each ListBean becomes a chart point (staff name and money_sum as a float) and a list row
        // that keeps the whole ListBean as its data. onItemClick later reads staff_id from that
        // data.
        for (StatisticModel.CareBean.ListBean listBean : careBean.getList()) {
            dataArray.add(new ItemDataBean(listBean.getStaff_name(), Float.valueOf(listBean.getMoney_sum())));
            StatisticItemDetails oc = new StatisticItemDetails();
            oc.setName(listBean.getStaff_name());
            oc.setData(listBean);
            list.add(oc);
        }
        adapter.setItems(list);
        // The store name becomes the dataset label shown in the legend.
        setupChart(careBean.getStore_name(), dataArray);
    }

    /**
     * Bar i gets x-index i and label i, so xVals and yVals1 stay aligned with each other and with
     * the adapter rows.
     */
    private void setupChart(String store_name, List<ItemDataBean> dataArray) {
        ArrayList<String> xVals = new ArrayList<>();
        for (int i = 0; i < dataArray.size(); i++) {
            xVals.add(dataArray.get(i).getType());
        }

        ArrayList<BarEntry> yVals1 = new ArrayList<>();
        for (int i = 0; i < dataArray.size(); i++) {
            yVals1.add(new BarEntry(dataArray.get(i).getValue(), i));
        }

        BarDataSet set1;
        // create a dataset labelled with the store name
        set1 = new BarDataSet(yVals1, store_name);
        set1.setBarSpacePercent(35f);
        set1.setColor(Color.rgb(0xff, 0x6e, 0x71));
        // Values are printed with no decimal places.
        set1.setValueFormatter(new DefaultValueFormatter(0));
        set1.setValueTextSize(10f);

        // For n of six or fewer bars, the spacing (12 - n) * 10 / 12 * 10 replaces the 35 set
        // above: n = 3 gives 75 and n = 6 gives 50, so fewer bars are drawn narrower. For more
        // bars the viewport is scaled by n * 12 / 50; for example, 25 bars zoom 6x, so about four
        // fit on screen and the rest are reached by dragging.
        if (dataArray.size() <= 6) {
            set1.setBarSpacePercent(((12 - dataArray.size()) * 10f / 12f) * 10f);
        } else {
            Matrix mMatrix = new Matrix();
            mMatrix.postScale(dataArray.size() / (50f / 12f), 1f);
            // refresh applies the matrix to the chart's viewport. animateY replays the bars rising
            // over 800 ms, and it runs in this branch only.
            barChart.getViewPortHandler().refresh(mMatrix, barChart, false);
            barChart.animateY(800);
        }

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);

        BarData data = new BarData(xVals, dataSets);
        barChart.setData(data);
        barChart.invalidate();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions include the header, so subtracting the header count maps a tap to an
        // adapter index. A tap on the chart header gives a negative index and is ignored.
        int pos = position - lvOrderStatistic.getHeaderViewsCount();
        if (pos < 0) {
            return;
        }
        // The cast holds because setupPage stores each ListBean via setData.
        StatisticItemDetails<StatisticModel.CareBean.ListBean> item = (StatisticItemDetails<StatisticModel.CareBean.ListBean>) adapter.getItem(pos);
        startOrderStatisticDetailActivity(item.getData().getStaff_id());
    }

    /**
     * Passes this fragment's type and date through unchanged, together with the tapped staff_id.
     */
    private void startOrderStatisticDetailActivity(int staff_id) {
        Intent intent = new Intent(context, OrderStatisticListActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("date", date);
        intent.putExtra("staff_id", staff_id);
        startActivity(intent);
    }

    /**
     * Holds one bar's label and height. Here type is the staff name, not the fragment's type
     * field.
     */
    private static class ItemDataBean {
        private String type;
        private float value;

        public ItemDataBean(String type, float value) {
            this.type = type;
            this.value = value;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public float getValue() {
            return value;
        }

        public void setValue(float value) {
            this.value = value;
        }
    }
}

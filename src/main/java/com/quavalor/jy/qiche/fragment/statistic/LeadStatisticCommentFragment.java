/*
 * Shows how a store's counts spread over star levels one to five for a date, as a bar chart in a
 * list header plus one row per level, and opens an order list filtered by the tapped level. type
 * decides which commentDetail variant is requested. The response's "d" field is parsed into a
 * Comment whose num_list gives the counts in level order. setupPage fills rows and bars from one
 * loop so that row index and level stay aligned, and onItemClick turns a row index back into a
 * score.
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

public class LeadStatisticCommentFragment extends ZZBaseFragment implements AdapterView.OnItemClickListener {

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
        // Scaling is off, so horizontal zoom can only come from the matrix in setupChart. Dragging
        // stays on so that a zoomed chart can be scrolled.
        barChart.setScaleEnabled(false);
        barChart.setDrawValueAboveBar(true);
        barChart.setHighlightPerTapEnabled(false);
        barChart.setDescription("");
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
        // commentDetail gets 1 when type is 3, and 2 for any other type, including the default 0
        // when no arguments were given.
        int type2 = type == 3 ? 1 : 2;
        StatisticsApi statisticsApi = StatisticsApiImpl.getDefault();
        statisticsApi.commentDetail(type2, store_id, date, new ApiResult() {
            @Override
            public void onApiSuccess(String flag, JSONObject result) {
                Gson gson = new Gson();
                // Parsed directly into Comment, so its field names must match the response keys.
                StatisticModel.Comment comment = gson.fromJson(result.optString("d"), StatisticModel.Comment.class);
                setupPage(comment);
            }

            @Override
            public void onApiFailure(String flag, int code, String error) {
                CustomToast.showToast(context, error);
            }
        });
    }

    /**
     * Indexed by level. setupPage starts at index 1, so the first label is never read there.
     */
    private String[] stars = new String[]{"0星", "1星", "2星", "3星", "4星", "5星"};
    private void setupPage(StatisticModel.Comment comment) {
        List<ItemDataBean> dataArray = new ArrayList<>();
        ArrayList<StatisticItemDetails> list = new ArrayList<>();
        // i is both the level and the label index. The first count becomes level 1 and the fifth
        // becomes level 5, and the loop stops before a sixth. Extra entries are therefore dropped,
        // and a shorter list gives fewer bars and rows.
        int i = 1;
        for (Integer listBean : comment.getNum_list()) {
            if (i > 5) {
                break;
            }
            dataArray.add(new ItemDataBean(stars[i], listBean));
            // The row keeps the level i, its label and the count, in the same order as the bars.
            list.add(new StatisticItemDetails(i, 0, stars[i], listBean));
            i++;
        }
        adapter.setItems(list);
        setupChart(comment.getStore_name(), dataArray);
    }

    /**
     * Bar i gets x-index i and label i, so xVals and yVals1 stay aligned with the adapter rows.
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
        // LargeValueFormatter abbreviates big counts with a suffix instead of printing every
        // digit.
        set1.setValueFormatter(new LargeValueFormatter());
        set1.setValueTextSize(10f);

        // setupPage never passes more than five entries, so this branch always applies from there.
        // Five bars give about 58.3 percent spacing and one bar gives about 91.7, so fewer bars
        // are drawn narrower.
        if (dataArray.size() <= 6) {
            set1.setBarSpacePercent(((12 - dataArray.size()) * 10f / 12f) * 10f);
        } else {
            Matrix mMatrix = new Matrix();
            mMatrix.postScale(dataArray.size() / (50f / 12f), 1f);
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
        // Row 0 is level 1, so score = index + 1 matches the label stars[index + 1] that setupPage
        // gave that row.
        int score = pos + 1;
        final int series_id = 19;
        startOrderStatisticDetailActivity(score, series_id);
    }

    /**
     * score is put as a String, for example "3", alongside the fragment's type, date and store_id.
     */
    private void startOrderStatisticDetailActivity(int score, int series_id) {
        Intent intent = new Intent(context, OrderStatisticListActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("date", date);
        intent.putExtra("store_id", store_id);
        intent.putExtra("score", ""+score);
        startActivity(intent);
    }

    /**
     * Holds one bar's label and height. The value is an int count, unlike the float totals in
     * LeadStatisticCareFragment.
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

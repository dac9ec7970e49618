/*
 * Shows per-staff volume statistics for one store and date as a bar chart in a list header, above
 * a clickable list of staff rows. Creating the view reads the arguments, builds the header chart
 * and the adapter, then requests the staff volume detail. The success callback parses the
 * response's "d" field and passes it to setupPage, which fills both the adapter and the chart from
 * the same staff list. Tapping a staff row opens OrderStatisticListActivity for that staff member
 * with the original type and date.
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

public class LeadStatisticSatffVolumeFragment extends ZZBaseFragment implements AdapterView.OnItemClickListener {
    private ListView lvOrderStatistic;
    private Context context;
    private BarChart barChart;
    private StatisticDetailsAdapter adapter;

    /**
     * Statistic type, store and date come from the fragment arguments, defaulting to 0, 0 and an
     * empty string per missing key; if the bundle itself is null, date stays null and the ints
     * stay 0.
     */
    private int type;
    private int store_id;
    private String date;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is the ListView itself, so the cast depends on fragment_item_list
        // having a ListView as its root.
        View view = inflater.inflate(R.layout.fragment_item_list, container, false);
        lvOrderStatistic = (ListView) view;
        // Order matters: initBase sets the context used to inflate the header and build the
        // adapter, and initView must create the adapter before initData starts the request whose
        // callback fills it.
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
            store_id = bundle.getInt("store_id", 0);
            date = bundle.getString("date", "");
        }
    }

    private void initView() {
        View headView = View.inflate(context, R.layout.head_lead_statistic, null);
        // The header is added before setAdapter, which older ListView versions require; it shifts
        // item positions by one, which onItemClick corrects for.
        lvOrderStatistic.addHeaderView(headView, null, true);

        barChart = (BarChart) headView.findViewById(R.id.bar_chart);
        initChart();

        adapter = new StatisticDetailsAdapter(context);
        lvOrderStatistic.setAdapter(adapter);
        lvOrderStatistic.setOnItemClickListener(this);
    }

    private void initChart() {
        // Dragging stays on while scaling and pinch zoom are off, so the only zoom is the one
        // setupChart applies for more than six bars, and the user pans across it.
        barChart.setDragEnabled(true);
        barChart.setDrawBarShadow(false);
        barChart.setScaleEnabled(false);
        barChart.setDrawValueAboveBar(true);
        barChart.setHighlightPerTapEnabled(false);

        barChart.setDescription("");
        barChart.setMaxVisibleValueCount(60);
        barChart.setPinchZoom(false);
        barChart.setDrawGridBackground(false);
        barChart.setBorderWidth(10.0f);

        XAxis xActor = barChart.getXAxis();
        xActor.setPosition(XAxis.XAxisPosition.BOTTOM);
        xActor.setDrawGridLines(false);
        xActor.setSpaceBetweenLabels(4);

        YAxis leftAxis = barChart.getAxisLeft();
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

    /**
     * 数据处理开始
     */
    private void initData() {
        loadData();
    }

    private void loadData() {
        // The API gets a different type code: type 2 is sent as 1, and every other value,
        // including the default 0, is sent as 2.
        int typeTmp = type == 2 ? 1 : 2;
        StatisticsApi statisticsApi = StatisticsApiImpl.getDefault();
        statisticsApi.staffVolumeDetail(typeTmp, store_id, date, new ApiResult() {
            @Override
            public void onApiSuccess(String flag, JSONObject result) {
                Gson gson = new Gson();
                // The payload is the JSON string in the response's "d" field; optString yields an
                // empty string when the key is missing.
                StatisticModel.StaffVolume m = gson.fromJson(result.optString("d"), StatisticModel.StaffVolume.class);
                setupPage(m);
            }

            @Override
            public void onApiFailure(String flag, int code, String error) {
                CustomToast.showToast(context, error);
            }
        });
    }

    private void setupPage(StatisticModel.StaffVolume m) {
        // Each staff row feeds both the chart (name and count, in list order) and the adapter
        // (name plus the whole row, which the click handler later reads for staff_id).
        List<ItemDataBean> dataArray = new ArrayList<>();
        ArrayList<StatisticItemDetails> list = new ArrayList<>();
        for (StatisticModel.StaffVolume.ListBean listBean : m.getList()) {
            dataArray.add(new ItemDataBean(listBean.getStaff_name(), listBean.getCnt()));

            StatisticItemDetails oc = new StatisticItemDetails<StatisticModel.StaffVolume.ListBean>();
            oc.setName(listBean.getStaff_name());
            oc.setData(listBean);
            list.add(oc);
        }
        adapter.setItems(list);

        // 设置图表
        setupChart(m.getStore_name(), dataArray);
    }

    private void setupChart(String store_name, List<ItemDataBean> dataArray) {
        ArrayList<String> xVals = new ArrayList<String>();
        // Label i and the entry with x index i come from the same dataArray position, which keeps
        // each bar aligned with its staff name.
        for (int i = 0; i < dataArray.size(); i++) {
            xVals.add(dataArray.get(i).getType());
        }

        ArrayList<BarEntry> yVals1 = new ArrayList<>();
        for (int i = 0; i < dataArray.size(); i++) {
            yVals1.add(new BarEntry(dataArray.get(i).getValue(), i));
        }

        BarDataSet set1 = new BarDataSet(yVals1, store_name);

        // The 35 percent spacing survives only when there are more than six bars; the branch below
        // replaces it otherwise.
        set1.setBarSpacePercent(35f);
        set1.setColor(Color.rgb(255, 110, 113));
        set1.setValueFormatter(new LargeValueFormatter());
        set1.setValueTextSize(10f);

        if (dataArray.size() <= 6) {
            // Fewer bars get wider gaps: 3 bars give (12 - 3) * 10 / 12 * 10 = 75, 6 bars give 50,
            // and an empty list gives 100.
            set1.setBarSpacePercent((12 - dataArray.size()) * 10.f / 12.f * 10.f);
        } else {
            Matrix mMatrix = new Matrix();
            // More than six bars are shown zoomed in horizontally by count / 4.1666665, so 10 bars
            // give a scale of 2.4 and the user drags to see the rest; only this case animates.
            mMatrix.postScale(dataArray.size() / 4.1666665f, 1f);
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
        // ListView positions count the header row, so subtracting the header count maps them to
        // adapter indices; a tap on the header gives a negative index and is ignored.
        position = position - lvOrderStatistic.getHeaderViewsCount();
        if (position < 0) {
            return;
        }
        // The cast matches setupPage, where every adapter item wraps a StaffVolume.ListBean.
        StatisticItemDetails<StatisticModel.StaffVolume.ListBean> m = (StatisticItemDetails<StatisticModel.StaffVolume.ListBean>) adapter.getItem(position);
        startOrderStatisticDetailActivity(m.getData().getStaff_id());
    }

    private void startOrderStatisticDetailActivity(int staff_id) {
        Intent intent = new Intent(context, OrderStatisticListActivity.class);
        // The original type is forwarded, not the remapped API code, together with the date and
        // the tapped staff member's id.
        intent.putExtra("type", type);
        intent.putExtra("date", date);
        intent.putExtra("staff_id", staff_id);
        startActivity(intent);
    }

    /**
     * 图表数据模型
     */
    private static class ItemDataBean {
        /**
         * Bar label (the staff name) and bar height (that staff member's count).
         */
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

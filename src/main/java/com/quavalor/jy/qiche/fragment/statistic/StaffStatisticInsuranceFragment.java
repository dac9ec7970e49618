/*
 * Shows one staff member's insurance-order statistics for one month: a header with month
 * navigation and a donut chart, above three list rows, one per order status. On creation it fills
 * three zero-count rows from the parallel name, colour and type arrays, then requests the current
 * month; each month step or retry sends a new request. A successful response resets every count,
 * fills the counts for statuses 1 to 3 through mapStatusIndex, and then rebuilds both the list
 * rows and the chart from the shared dataList. Tapping a row opens a details screen with that
 * row's index and the selected month.
 */
package com.quavalor.jy.qiche.fragment.statistic;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.LargeValueFormatter;
import com.google.gson.Gson;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.ZZBaseFragment;
import com.quavalor.jy.qiche.activity.user.OrderStatisticStaffDetailsActivity;
import com.quavalor.jy.qiche.adapter.StatisticClassificationAdapter;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.StatisticsApi;
import com.quavalor.jy.qiche.core.api.StatisticsApiImpl;
import com.quavalor.jy.qiche.core.manager.UserManager;
import com.quavalor.jy.qiche.models.StatisticItemClassification;
import com.quavalor.jy.qiche.models.StatisticModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class StaffStatisticInsuranceFragment extends ZZBaseFragment implements AdapterView.OnItemClickListener {
    private ListView lvOrderStatistic;
    private StatisticClassificationAdapter adapter;
    private TextView tvDateDisplay;
    private TextView tvAdviserName, tvSaleVolume;
    private PieChart picChart;
    private ArrayList<PieItemBean> dataList;
    /**
     * The three arrays are read together by position in initData, so entry i of each one describes
     * row i; they must keep the same length and order.
     */
    private String[] itemNames = {"待报价订单明细", "已报价订单明细", "已完成订单明细"};
    private int[] itemColors = {Color.rgb(251, 137, 0), Color.rgb(110, 167, 243), Color.rgb(235, 78, 46)};
    private int[] itemTypes = {1, 2, 3};

    private UserManager userManager;

    private int year, month;

    /**
     * Maps a server status to a row in dataList: 1 to 0, 2 to 1, 3 to 2. A status with no entry
     * here never changes a count.
     */
    private Map<Integer, Integer> mapStatusIndex = new HashMap<>();

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root is cast straight to ListView, so that root must be a ListView. The
        // header and adapter are attached to it in initView.
        View view = inflater.inflate(R.layout.fragment_item_list, null, false);
        lvOrderStatistic = (ListView) view;
        // initBase must run before initView, because initView formats year and month into the
        // header text and both are set only in initBase.
        initBase();
        initView();
        initData();
        return view;
    }

    private void initBase() {
        userManager = UserManager.getInstance();

        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        // Calendar months count from 0, so 1 is added; year and month hold the selected month,
        // with month in 1..12.
        month = c.get(Calendar.MONTH) + 1;

        mapStatusIndex.put(1, 0);
        mapStatusIndex.put(2, 1);
        mapStatusIndex.put(3, 2);
    }

    private void initView() {
        View headerView = View.inflate(context, R.layout.head_order_statistic, null);
        // The header is added before setAdapter is called, which older ListView versions require.
        // Because of it, adapter positions are shifted by one; onItemClick corrects for this.
        lvOrderStatistic.addHeaderView(headerView, null, true);

        tvDateDisplay = (TextView) headerView.findViewById(R.id.tv_date_display);
        tvDateDisplay.setText(String.format("%04d-%02d", year, month));

        ImageView ivPrevMonth = (ImageView) headerView.findViewById(R.id.iv_prev_month);
        ivPrevMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prevMonth();
            }
        });

        ImageView ivNextMonth = (ImageView) headerView.findViewById(R.id.iv_next_month);
        ivNextMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextMonth();
            }
        });

        picChart = (PieChart) headerView.findViewById(R.id.pie_chart);
        initPieChart();

        tvAdviserName = (TextView) headerView.findViewById(R.id.tv_adviser_name);
        tvSaleVolume = (TextView) headerView.findViewById(R.id.tv_sale_volume);
        tvAdviserName.setVisibility(View.GONE);
        tvSaleVolume.setVisibility(View.GONE);

        adapter = new StatisticClassificationAdapter(context);
        lvOrderStatistic.setAdapter(adapter);
        lvOrderStatistic.setOnItemClickListener(this);
    }

    /**
     * Steps back one month, wrapping from month 1 to month 12 of the previous year. It updates the
     * label and requests that month's "yyyyMM" key, so month 3 gives a key ending in "03". No
     * loading view is shown here.
     */
    private void prevMonth() {
        month--;
        if (month < 1) {
            year--;
            month = 12;
        }
        tvDateDisplay.setText(String.format("%04d-%02d", year, month));
        String date = String.format("%04d%02d", year, month);
        loadData(date);
    }

    private void nextMonth() {
        month++;
        if (month > 12) {
            year++;
            month = 1;
        }
        tvDateDisplay.setText(String.format("%04d-%02d", year, month));
        String date = String.format("%04d%02d", year, month);
        loadData(date);
    }

    private void initPieChart() {
        picChart.setUsePercentValues(false);
        picChart.setDescription("");
        picChart.setExtraOffsets(5, 10, 5, 5);

        picChart.setDragDecelerationFrictionCoef(0.95f);

        picChart.setDrawHoleEnabled(true);
        picChart.setHoleColor(Color.WHITE);

        picChart.setTransparentCircleColor(Color.WHITE);
        picChart.setTransparentCircleAlpha(110);

        // The hole radius is 58 and the translucent circle 61, so a ring three percent wide shows
        // around the hole.
        picChart.setHoleRadius(58f);
        picChart.setTransparentCircleRadius(61f);

        picChart.setDrawCenterText(true);

        picChart.setRotationAngle(0);
        // disable rotation of the chart by touch
        picChart.setRotationEnabled(false);
        // Tap highlighting, slice labels and the legend are all turned off, so the colours in the
        // list rows are the only key to the slices.
        picChart.setHighlightPerTapEnabled(false);

        picChart.setDrawSliceText(false);

        picChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);

        Legend l = picChart.getLegend();
        l.setPosition(Legend.LegendPosition.LEFT_OF_CHART);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);

        l.setEnabled(false);
    }

    private void initData() {
        //默认数据
        dataList = new ArrayList<>();
        // Seeds the rows with zero counts so that the list and chart have their three entries
        // before any response arrives.
        for (int i = 0; i < itemNames.length; i++) {
            PieItemBean pieItemBean = new PieItemBean();
            pieItemBean.setColor(itemColors[i]);
            pieItemBean.setOrderTypeName(itemNames[i]);
            pieItemBean.setOrderType(itemTypes[i]);
            pieItemBean.setOrderCount(0);  //默认为0
            dataList.add(pieItemBean);
        }
        loadData();
    }

    private void loadData() {
        showLoading();
        // Shows the loading view, then requests the currently selected month. The failure screen's
        // retry button also calls this overload.
        loadData(String.format("%04d%02d", year, month));
    }

    /**
     * Sends the request for one "yyyyMM" month. The key is captured so the callback can tell
     * whether the user has moved to another month since the request went out.
     */
    private void loadData(final String date) {
        StatisticsApi statisticsApi = StatisticsApiImpl.getDefault();
        statisticsApi.insurance(date, userManager.getUserId(),
                new ApiResult() {
                    @Override
                    public void onApiSuccess(String flag, JSONObject result) {
                        // A response for a month that is no longer selected is ignored.
                        if (!date.equals(String.format("%04d%02d", year, month))) {
                            return;
                        }
                        // The payload is a JSON string under key "d". Gson parses it into a
                        // StaffPage whose list holds one status and order count per entry.
                        String d = result.optString("d");
                        Gson gson = new Gson();
                        StatisticModel.StaffPage staffPage =
                                gson.fromJson(d, StatisticModel.StaffPage.class);
                        // Only statuses present in the response update their count. Any other row
                        // shows 0 for this month.
                        for (PieItemBean item : dataList) {
                            item.setOrderCount(0);
                        }
                        for (StatisticModel.StaffPage.ListBean listBean : staffPage.getList()) {
                            // Example: an entry with status 2 and order_num 7 maps to row 1, so
                            // the second row shows 7.
                            Integer statusIndex = mapStatusIndex.get(listBean.getStatus());
                            if (statusIndex != null) {
                                PieItemBean pieItemBean = dataList.get(statusIndex);
                                pieItemBean.setOrderCount(listBean.getOrder_num());
                            }
                        }
                        // The list and chart are rebuilt only after every count has been written,
                        // so both show the same numbers.
                        setupPage();
                        showContent();
                    }

                    @Override
                    public void onApiFailure(String flag, int errno, String error) {
                        // The toast shows the server's message, then the error screen shows fixed
                        // resource text and a no-network icon whatever the error code.
                        showToast(error);
                        String retry = context.getResources().getString(R.string.btn_retry);
                        String error_title = context.getResources().getString(R.string.error_title_load_data);
                        String error_content = context.getResources().getString(R.string.error_content_no_network);
                        showError(R.mipmap.ic_error_no_wifi, error_title, error_content, retry, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadData();
                            }
                        });
                    }
                });
    }

    /**
     * Copies dataList into adapter items in the same order, so adapter row i is status i+1.
     * onItemClick relies on this order.
     */
    private void setupPage() {
        ArrayList<StatisticItemClassification> list = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            list.add(new StatisticItemClassification(
                    dataList.get(i).getOrderType(), dataList.get(i).getColor(),
                    dataList.get(i).getOrderTypeName(), dataList.get(i).getOrderCount()));
        }
        adapter.setItems(list);
        setupChart();
    }

    private void setupChart() {
        ArrayList<Entry> yVals1 = new ArrayList<>();

        // Each slice is an Entry holding the row's count, with x-index i linking it to xVals[i]
        // and colors[i]. A row with count 0 gives a slice with no width.
        for (int i = 0; i < dataList.size(); i++)
            yVals1.add(new Entry(dataList.get(i).getOrderCount(), i));

        ArrayList<String> xVals = new ArrayList<>();

        for (int i = 0; i < dataList.size(); i++)
            xVals.add(dataList.get(i).getOrderTypeName());

        PieDataSet dataSet = new PieDataSet(yVals1, "");

        ArrayList<Integer> colors = new ArrayList<>();

        for (int i = 0; i < dataList.size(); i++) {
            colors.add(dataList.get(i).getColor());
        }

        dataSet.setColors(colors);

        // Value drawing is turned off, so the chart shows only the coloured slices and the centre
        // text.
        PieData data = new PieData(xVals, dataSet);
        data.setValueFormatter(new LargeValueFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);
        data.setDrawValues(false);
        picChart.setData(data);

        // undo all highlights
        picChart.highlightValues(null);

        // The centre total is the sum of all three counts; counts of 3, 5 and 2 show 10.
        int orderCnt = 0;
        for (int i = 0; i < dataList.size(); i++) {
            orderCnt += dataList.get(i).getOrderCount();
        }
        picChart.setCenterText(generateCenterSpannableText(orderCnt));

        picChart.invalidate();
    }

    private SpannableString generateCenterSpannableText(int orderCnt) {
        SpannableString s = new SpannableString("订单总数\n" + orderCnt);
        // The label before the newline is four characters long, so the span starting at index 4
        // covers the newline and the number and draws them 1.2 times larger.
        s.setSpan(new RelativeSizeSpan(1.2f), 4, s.length(), 0);
        return s;
    }


    /**
     * A mutable holder for one status row: its colour, display name, type and current order count.
     * It is shared by the list and the chart.
     */
    private static class PieItemBean {
        private int color;
        private String orderTypeName;
        private int orderType;
        private int orderCount;

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public int getOrderType() {
            return orderType;
        }

        public void setOrderType(int orderType) {
            this.orderType = orderType;
        }

        public String getOrderTypeName() {
            return orderTypeName;
        }

        public void setOrderTypeName(String orderTypeName) {
            this.orderTypeName = orderTypeName;
        }

        public int getOrderCount() {
            return orderCount;
        }

        public void setOrderCount(int orderCount) {
            this.orderCount = orderCount;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position passed in counts the header. With one header, tapping position 2 gives
        // index 1, the second row. A tap on the header itself gives a negative index and is
        // ignored.
        int index = position - lvOrderStatistic.getHeaderViewsCount();
        if (index < 0) {
            return;
        }
        startOrderStatisticDetailActivity(index);
    }

    private void startOrderStatisticDetailActivity(int index) {
        Intent intent = new Intent(context, OrderStatisticStaffDetailsActivity.class);
        intent.putExtra("index", index);
        // The index and the current "yyyyMM" key are sent under "index" and "date", the same keys
        // StaffStatisticInsuranceListFragment reads from its arguments.
        intent.putExtra("date", String.format("%04d%02d", year, month));
        startActivity(intent);
    }
}

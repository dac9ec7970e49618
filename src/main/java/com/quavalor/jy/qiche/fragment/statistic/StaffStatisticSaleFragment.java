/*
 * Shows one staff member's pre-sales statistics for a selected month: a pie chart and list of
 * order counts per order type, the adviser's name and the sales total, with arrows that step
 * between months. onCreateContentView runs initBase, initView and initData in that order, and
 * initData then starts the first request. Each successful response resets and refills the shared
 * dataList, which setupPage turns into list rows and setupChart turns into pie slices with a
 * centre total. Tapping a row opens a detail activity with that row's index and the selected
 * month.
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
import com.quavalor.jy.qiche.utils.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 员工统计相关
 *
 */
public class StaffStatisticSaleFragment extends ZZBaseFragment
        implements AdapterView.OnItemClickListener {
    /**
     * The inflated layout root is itself this ListView; the header with date, chart and totals is
     * added inside it as a header view.
     */
    private ListView lvOrderStatistic;
    private TextView tvDateDisplay;
    private PieChart picChart;
    private TextView tvAdviserName;
    private TextView tvSaleVolume;

    private StatisticClassificationAdapter adapter;

    private UserManager userManager;
    /**
     * year and month hold the selected month, with month kept in 1..12 by prevMonth and nextMonth;
     * every request date and the detail intent are formatted from them.
     */
    private int year;
    private int month;

    /**
     * One entry per order type, in itemNames order; positions match the values in mapOrderType and
     * the data row positions below the list header.
     */
    private List<PieItemBean> dataList;
    /**
     * itemNames, itemColors and itemTypes are parallel arrays read together by index in initData,
     * so they must stay the same length and order.
     */
    private String[] itemNames = {"新车选购明细", "看车预约明细"};
    private int[] itemColors = {
            Color.rgb(169, 197, 37),
            Color.rgb(100, 111, 203)
    };
    private int[] itemTypes = {1, 2};

    /**
     * Maps the server's order_type code to a position in dataList; codes missing from the map are
     * skipped when a response is applied.
     */
    private Map<Integer, Integer> mapOrderType = new HashMap<>();

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_list, null, false);
        lvOrderStatistic = (ListView) view;

        // The order matters: initView formats the date label from the year and month set in
        // initBase, and initData's request needs userManager from initBase and, on success, the
        // adapter and chart created in initView.
        initBase();
        initView();
        initData();
        return view;
    }

    private void initBase() {
        userManager = UserManager.getInstance();
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added; for example a Calendar.MONTH of 2 becomes
        // 3 and is formatted as "03".
        month = calendar.get(Calendar.MONTH) + 1;

        mapOrderType.put(1, 0); // 新车选购明细
        mapOrderType.put(2, 1); // 看车预约明细
    }

    private void initView() {
        View headerView = View.inflate(context, R.layout.head_order_statistic, null);
        // The header is added as not selectable, so list positions count it first; onItemClick
        // subtracts the header count to get a dataList index.
        lvOrderStatistic.addHeaderView(headerView, null, false);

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

        adapter = new StatisticClassificationAdapter(context);
        lvOrderStatistic.setAdapter(adapter);
        lvOrderStatistic.setOnItemClickListener(this);
    }

    private void prevMonth() {
        // Stepping back from month 1 wraps to month 12 of the previous year; the label is updated
        // and the new month is requested without a loading indicator, so the old figures stay
        // visible until the response arrives.
        month -= 1;
        if (month < 1) {
            year -= 1;
            month = 12;
        }
        tvDateDisplay.setText(String.format("%04d-%02d", year, month));
        String date = String.format("%04d%02d", year, month);
        loadData(date);
    }

    private void nextMonth() {
        // Stepping forward from month 12 wraps to month 1 of the next year, then updates the label
        // and requests the new month the same way prevMonth does.
        month += 1;
        if (month > 12) {
            year += 1;
            month = 1;
        }
        tvDateDisplay.setText(String.format("%04d-%02d", year, month));
        String date = String.format("%04d%02d", year, month);
        loadData(date);
    }

    private void initPieChart() {
        // The chart shows raw counts, no description, a white centre hole for the total text, no
        // rotation, no tap highlight, no slice labels and no legend.
        picChart.setUsePercentValues(false);
        picChart.setDescription("");
        picChart.setExtraOffsets(5, 10, 5, 5);
        picChart.setDragDecelerationFrictionCoef(0.95f);
        // 显示中心空洞
        picChart.setDrawHoleEnabled(true);
        picChart.setHoleColor(Color.WHITE);
        picChart.setTransparentCircleColor(Color.WHITE);
        picChart.setTransparentCircleAlpha(110);
        picChart.setHoleRadius(58f);
        picChart.setTransparentCircleRadius(61f);
        picChart.setDrawCenterText(true);
        picChart.setRotationAngle(0);
        picChart.setRotationEnabled(false);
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
        // Rows start with a count of 0 so the list and chart have one entry per type before any
        // response is applied.
        dataList = new ArrayList<PieItemBean>();
        for (int i = 0; i < itemNames.length; i++) {
            PieItemBean pieItemBean = new PieItemBean();
            pieItemBean.setColor(itemColors[i]);
            pieItemBean.setOrderTypeName(itemNames[i]);
            pieItemBean.setOrderType(itemTypes[i]);
            pieItemBean.setOrderCount(0);
            dataList.add(pieItemBean);
        }

        loadData();
    }

    private void loadData() {
        // Only this path, used for the first load and for retry, shows the loading indicator;
        // month stepping calls loadData(String) directly.
        showLoading();
        loadData(String.format("%04d%02d", year, month));
    }

    private void loadData(final String date) {
        StatisticsApi statisticsApi = StatisticsApiImpl.getDefault();
        statisticsApi.preSales(date, userManager.getUserId(), new ApiResult() {
            @Override
            public void onApiSuccess(String flag, JSONObject result) {
                // A response for a month that is no longer selected is ignored.
                if (!date.equals(String.format("%04d%02d", year, month))) {
                    return;
                }
                // The payload is a JSON string under key "d", parsed into a StaffPage.
                String json = result.optString("d");
                Gson gson = new Gson();
                StatisticModel.StaffPage staffPage = gson.fromJson(json, StatisticModel.StaffPage.class);

                // Every count is reset to 0 first; only types present in the response are then
                // overwritten.
                for (PieItemBean pieItemBean : dataList) {
                    pieItemBean.setOrderCount(0);
                }
                // If a response holds the same order type twice, the later entry's count wins.
                for (StatisticModel.StaffPage.ListBean listBean : staffPage.getList()) {
                    Integer orderTypeIndex = mapOrderType.get(listBean.getOrder_type());
                    if (orderTypeIndex != null) {
                        dataList.get(orderTypeIndex).setOrderCount(listBean.getOrder_num());
                    }
                }

                String saleAdviser = context.getResources().getString(R.string.format_sale_adviser);
                tvAdviserName.setText(String.format(saleAdviser, staffPage.getStaff_name()));

                // Amounts above 10000 are shown in units of ten thousand with two decimals, for
                // example 25000 becomes "2.50" with the 万 suffix; 10000 itself stays "10000.00"
                // with the 元 suffix.
                if (Double.valueOf(staffPage.getAmount()) > 10000) {
                    String saleVolume = Util.formatDecimal("0.00", Double.valueOf(staffPage.getAmount()) / 10000);
                    tvSaleVolume.setText("销售总额：￥" + saleVolume + "万");
                } else {
                    String saleVolume = Util.formatDecimal("0.00", Double.valueOf(staffPage.getAmount()));
                    tvSaleVolume.setText("销售总额：￥" + saleVolume + "元");
                }

                // setupPage must follow the count updates because it rebuilds both the list rows
                // and the chart from dataList.
                setupPage();
                showContent();
            }

            @Override
            public void onApiFailure(String flag, int code, String error) {
                // The retry button calls loadData(), which reloads whatever month is selected at
                // the moment of the tap and shows the loading indicator again.
                showToast(error);

                String retry = context.getResources().getString(R.string.btn_retry);
                String errorTitle = context.getResources().getString(R.string.error_title_load_data);
                String errorContent = context.getResources().getString(R.string.error_content_no_network);
                showError(R.mipmap.ic_error_no_wifi, errorTitle, errorContent, retry,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadData();
                            }
                        });
            }
        });
    }

    private void setupPage() {
        ArrayList<StatisticItemClassification> list = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            // Each row gets its dataList position as its id, so list row i below the header
            // matches dataList entry i.
            list.add(new StatisticItemClassification(i,
                    dataList.get(i).getColor(),
                    dataList.get(i).getOrderTypeName(),
                    dataList.get(i).getOrderCount()));
        }
        adapter.setItems(list);
        setupChart();
    }

    private void setupChart() {
        ArrayList<Entry> yVals1 = new ArrayList<Entry>();
        for (int i = 0; i < dataList.size(); i++) {
            // Each Entry holds a count and its x index; the names in xVals and the colors below
            // are added in the same dataList order so slice, label and color line up.
            yVals1.add(new Entry(dataList.get(i).getOrderCount(), i));
        }
        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < dataList.size(); i++) {
            xVals.add(dataList.get(i).getOrderTypeName());
        }
        PieDataSet dataSet = new PieDataSet(yVals1, "");

        ArrayList<Integer> colors = new ArrayList<Integer>();
        for (int i = 0; i < dataList.size(); i++) {
            colors.add(dataList.get(i).getColor());
        }
        dataSet.setColors(colors);

        PieData data = new PieData(xVals, dataSet);
        data.setValueFormatter(new LargeValueFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);
        // Slice values are not drawn, so the formatter and value text settings above have no
        // visible effect while this stays false.
        data.setDrawValues(false);
        picChart.setData(data);

        // Clears any highlight carried over from the previous data set.
        picChart.highlightValues(null);

        // The centre shows the sum of all type counts, for example 3 new-car orders and 2 viewing
        // appointments give 5.
        int orderCnt = 0;
        for (int i = 0; i < dataList.size(); i++) {
            orderCnt += dataList.get(i).getOrderCount();
        }
        picChart.setCenterText(generateCenterSpannableText(orderCnt));

        picChart.invalidate();
    }

    private SpannableString generateCenterSpannableText(int orderCnt) {
        String centerText = "订单总数" + "\n" + orderCnt;
        SpannableString s = new SpannableString(centerText);
        // Index 4 is the length of the leading four-character label, so the span enlarges the line
        // break and the count by 1.2 times; changing the label text means changing this index.
        s.setSpan(new RelativeSizeSpan(1.2f), 4, s.length(), 0);
        return s;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracting the header count gives 0 for the first data row, matching dataList order: 0
        // for new-car orders, 1 for viewing appointments.
        int index = position - lvOrderStatistic.getHeaderViewsCount();
        startOrderStatisticDetailActivity(index);
    }

    private void startOrderStatisticDetailActivity(int index) {
        Intent intent = new Intent(context, OrderStatisticStaffDetailsActivity.class);
        // The keys "index" and "date" and the yyyyMM date format match what
        // StaffStatisticSaleListFragment reads from its arguments.
        intent.putExtra("index", index);
        intent.putExtra("date", String.format("%04d%02d", year, month));
        startActivity(intent);
    }

    /**
     * Mutable holder for one order type's color, code, label and count; the count is overwritten
     * on every successful response.
     */
    private static class PieItemBean {
        private int color;
        private int orderType;
        private String orderTypeName;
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
}

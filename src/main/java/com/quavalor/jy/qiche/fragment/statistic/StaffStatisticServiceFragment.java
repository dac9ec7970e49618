/*
 * Shows one staff member's service-order statistics for a single month: a header with month
 * navigation, a donut chart, the staff name and sales total, and below them a list of five order
 * categories. onCreateContentView runs initBase, initView and initData in that order, and initData
 * starts the first load. Each load asks the statistics API for the month as a yyyyMM string. On
 * success, the callback resets the shared dataList, fills its counts through mapOrderType, and
 * rebuilds both the list and the chart from it. The fields year and month hold the selected month;
 * the arrow buttons change them, and the stale-response check and the detail launch read them.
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
 * 员工个人服务统计：服务订单统计
 */
public class StaffStatisticServiceFragment extends ZZBaseFragment implements AdapterView.OnItemClickListener {
    /**
     * The inflated layout root is itself this ListView; the header with date, chart and totals is
     * added to it as a header row.
     */
    private ListView lvOrderStatistic;
    // 服务订单统计头部
    private TextView tvDateDisplay;

    private PieChart picChart;
    private TextView tvAdviserName;
    private TextView tvSaleVolume;

    /**
     * itemNames, itemColors and itemTypes are parallel arrays: index i in each describes the same
     * category. initData walks all three with itemNames.length, so they must keep the same length
     * and order.
     */
    private String[] itemNames = {"汽车保养明细", "维修预约明细", "代办服务明细", "积分商城明细", "车品商城明细"};
    private int[] itemColors = {Color.rgb(167, 111, 208), Color.rgb(235, 78, 47), Color.rgb(100, 111, 203),
            Color.rgb(169, 197, 37), Color.rgb(36, 197, 85)};
    private int[] itemTypes = {3, 4, 8, 6, 7};

    /**
     * Maps an order type from the response to its row index in dataList, mirroring itemTypes. For
     * example, type 8 maps to 2, the third category.
     */
    private Map<Integer, Integer> mapOrderType = new HashMap<>();

    private StatisticClassificationAdapter adapter;

    private UserManager userManager;
    private int year;
    private int month;
    /**
     * Holds the five category rows, created once in initData and updated in place by every
     * successful load. Row i is list row i and chart slice i.
     */
    private List<PieItemBean> dataList;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 统计列表
        View view = inflater.inflate(R.layout.fragment_item_list, null, false);
        // The cast requires fragment_item_list to have a ListView as its root; any other root
        // throws ClassCastException here.
        lvOrderStatistic = (ListView) view;

        // initBase must come first, because initView formats year and month into the header, and
        // the load that initData starts reads userManager.
        initBase();
        initView();
        initData();

        return view;
    }

    private void initBase() {
        userManager = UserManager.getInstance();

        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        // Java的月份是从0开始的，所以你必须给当前月份 + 1
        month = c.get(Calendar.MONTH) + 1;

        // Keys and values must match itemTypes and its positions. A type that is added in one
        // place but not the other is skipped in the success callback.
        mapOrderType.put(3, 0);
        mapOrderType.put(4, 1);
        mapOrderType.put(8, 2);
        mapOrderType.put(6, 3);
        mapOrderType.put(7, 4);
    }

    private void initView() {
        View headerView = View.inflate(context, R.layout.head_order_statistic, null);
        // The header takes list position 0, so every category row is shifted down by one;
        // onItemClick subtracts this offset.
        lvOrderStatistic.addHeaderView(headerView, null, true);
        tvDateDisplay = (TextView) headerView.findViewById(R.id.tv_date_display);
        // Display form is a four-digit year, a hyphen and a zero-padded two-digit month.
        tvDateDisplay.setText(String.format("%04d-%02d", year, month));

        // 上一个月
        ImageView ivPrevMonth = (ImageView) headerView.findViewById(R.id.iv_prev_month);
        ivPrevMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prevMonth();
            }
        });
        // 下一个月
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

    /**
     * 更新上一个月的统计信息
     */
    private void prevMonth() {
        // Stepping back from month 1 gives 0, which wraps to 12 of the previous year.
        month--;
        if (month < 1) {
            // 去年
            year--;
            month = 12;
        }

        tvDateDisplay.setText(String.format("%04d-%02d", year, month));

        // The API and the details screen use the compact form with no hyphen, e.g. year 2024,
        // month 3 becomes "202403".
        String date = String.format("%04d%02d", year, month);
        // No loading view is shown here, so quick repeated taps can send several requests; only
        // the response whose date matches the current selection is applied.
        loadData(date);
    }

    /**
     * 更新下一个月的统计信息
     */
    private void nextMonth() {
        // Stepping forward from month 12 gives 13, which wraps to 1 of the next year. Future
        // months are not blocked.
        month++;
        if (month > 12) {
            // 明年
            year++;
            month = 1;
        }
        tvDateDisplay.setText(String.format("%04d-%02d", year, month));

        String date = String.format("%04d%02d", year, month);
        loadData(date);
    }

    /**
     * Configures a donut chart: a white hole at 58 percent radius inside a translucent ring at 61
     * percent. Touch rotation, tap highlighting and slice labels are off, and the legend is
     * disabled after its layout settings are applied.
     */
    private void initPieChart() {
        picChart.setUsePercentValues(false);
        picChart.setDescription("");
        picChart.setExtraOffsets(5, 10, 5, 5);
        picChart.setDragDecelerationFrictionCoef(0.95f);
        picChart.setDrawHoleEnabled(true);
        picChart.setHoleColor(Color.WHITE);
        picChart.setTransparentCircleColor(Color.WHITE);
        picChart.setTransparentCircleAlpha(110);
        picChart.setHoleRadius(58f);
        picChart.setTransparentCircleRadius(61f);
        picChart.setDrawCenterText(true);
        picChart.setRotationAngle(0);
        // disable rotation of the chart by touch
        picChart.setRotationEnabled(false);
        // do not highlight value per finger onDown event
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

    /**
     * Creates all five rows with zero counts before any data arrives. This keeps every index in
     * mapOrderType valid for the success callback.
     */
    private void initData() {
        dataList = new ArrayList<>();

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

    /**
     * Shows the loading state, then loads the currently selected month. It is used for the first
     * load and for retry.
     */
    private void loadData() {
        showLoading();
        String date = String.format("%04d%02d", year, month);
        loadData(date);
    }

    /**
     * The final date is captured by the callback and compared against the current selection when
     * the response arrives.
     */
    private void loadData(final String date) {
        StatisticsApi statisticsApi = StatisticsApiImpl.getDefault();
        // 服务登记员个人销售数据
        statisticsApi.afterSales(date, userManager.getUserId(), new ApiResult() {
            @Override
            public void onApiSuccess(String flag, JSONObject result) {
                // A response for a month that is no longer selected is ignored.
                if (!date.equals(String.format("%04d%02d", year, month))) {
                    return;
                }
                // The payload under key d is parsed by Gson into a StaffPage holding the name,
                // amount and per-type counts.
                String d = result.optString("d");

                Gson gson = new Gson();
                StatisticModel.StaffPage staffPage;
                staffPage = gson.fromJson(d, StatisticModel.StaffPage.class);

                // Counts are cleared first, so a category missing from this month's response shows
                // zero instead of a previous month's value.
                for (PieItemBean item : dataList) {
                    item.setOrderCount(0);
                }
                for (StatisticModel.StaffPage.ListBean listBean : staffPage.getList()) {
                    // Types not in the map are skipped. If a type appears twice, the later
                    // order_num overwrites the earlier one instead of adding to it.
                    Integer orderTypeIndex = mapOrderType.get(listBean.getOrder_type());
                    if (orderTypeIndex == null) {
                        continue;
                    }
                    PieItemBean pieItemBean = dataList.get(orderTypeIndex);
                    pieItemBean.setOrderCount(listBean.getOrder_num());
                }

                // 设置员工姓名和销售总额
                String serviceAdviser = context.getResources().getString(R.string.format_service_adviser);
                tvAdviserName.setText(String.format(serviceAdviser, staffPage.getStaff_name()));
                // The amount string is parsed with Double.valueOf, which throws on null or
                // non-numeric text. Above 10000 the value is divided by 10000 and shown with the 万
                // unit, e.g. 25000 becomes 2.5 before formatting; exactly 10000 stays in 元.
                if (Double.valueOf(staffPage.getAmount()) > 10000) {
                    String saleVolume = Util.formatDecimal("0.00", (Double.valueOf(staffPage.getAmount()) / 10000));
                    tvSaleVolume.setText("销售总额：￥" + saleVolume + "万");
                } else {
                    String saleVolume = Util.formatDecimal("0.00", Double.valueOf(staffPage.getAmount()));
                    tvSaleVolume.setText("销售总额：￥" + saleVolume + "元");
                }

                // The list and chart are filled before the content view is shown.
                setupPage();

                showContent();
            }

            @Override
            public void onApiFailure(String flag, int code, String error) {
                // The retry button calls the no-argument loadData, which reloads whatever month is
                // selected at the time of the tap.
                showToast(error);
                String retry = context.getResources().getString(R.string.btn_retry);
                String errorTitle = context.getResources().getString(R.string.error_title_load_data);
                String errorContent = context.getResources().getString(R.string.error_content_no_network);
                showError(R.mipmap.ic_error_no_wifi, errorTitle, errorContent, retry, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadData();
                    }
                });
            }
        });
    }

    /**
     * 设置员工个人服务统计页面
     */
    private void setupPage() {
        // Builds a fresh adapter list in dataList order, so list row i matches category index i.
        // That index is passed on to the details screen.
        ArrayList<StatisticItemClassification> list = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            list.add(new StatisticItemClassification(dataList.get(i).getOrderType(), dataList.get(i).getColor(),
                    dataList.get(i).getOrderTypeName(), dataList.get(i).getOrderCount()));
        }
        adapter.setItems(list);

        setupChart();
    }

    /**
     * 设置图表
     */
    private void setupChart() {
        // Each Entry takes the order count as its value and i as its x index, so slice i lines up
        // with xVals[i] and colors[i].
        ArrayList<Entry> yVals1 = new ArrayList<>();

        for (int i = 0; i < dataList.size(); i++) {
            yVals1.add(new Entry(dataList.get(i).getOrderCount(), i));
        }

        ArrayList<String> xVals = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            xVals.add(dataList.get(i).getOrderTypeName());
        }

        // create pie data set
        PieDataSet dataSet = new PieDataSet(yVals1, "");

        // add colors
        ArrayList<Integer> colors = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            colors.add(dataList.get(i).getColor());
        }
        dataSet.setColors(colors);

        PieData data = new PieData(xVals, dataSet);
        data.setValueFormatter(new LargeValueFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);
        // Slice values are not drawn, so the formatter, text size and colour above only matter if
        // drawing is turned back on.
        data.setDrawValues(false);
        picChart.setData(data);

        // undo all highlights
        picChart.highlightValues(null);


        // The centre total is the sum of the five counts, e.g. 3 + 0 + 2 + 0 + 1 = 6.
        int orderCnt = 0;
        for (int i = 0; i < dataList.size(); i++) {
            orderCnt += dataList.get(i).getOrderCount();
        }

        picChart.setCenterText(generateCenterSpannableText(orderCnt));

        picChart.invalidate();
    }

    /**
     * 设置显示统计数据集合总数
     */
    private SpannableString generateCenterSpannableText(int orderCnt) {
        // The label "订单总数" is four characters, so the span from index 4 covers the newline and the
        // number. For a total of 6 the string length is 6, and the span is 4 to 6, enlarging the
        // number by 1.2.
        SpannableString s = new SpannableString("订单总数\n" + orderCnt);
        s.setSpan(new RelativeSizeSpan(1.2f), 4, s.length(), 0);
        return s;
    }

    /**
     * ListView("清单")的点击事件回调
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracting the header count turns list position 1 into category index 0. A tap on the
        // header gives a negative index and is ignored.
        int index = position - lvOrderStatistic.getHeaderViewsCount();
        if (index < 0) {
            return;
        }
        startOrderStatisticDetailActivity(index);
    }

    /**
     * 启动"订单统计明细"activity
     * @param index
     *            导航到订单统计细节页面
     */
    private void startOrderStatisticDetailActivity(int index) {
        // Sends the category index (0 to 4, in itemNames order) and the yyyyMM month.
        // StaffStatisticServiceListFragment reads arguments with these same keys, using index to
        // choose which API list to load.
        Intent intent = new Intent(context, OrderStatisticStaffDetailsActivity.class);
        intent.putExtra("index", index);
        intent.putExtra("date", String.format("%04d%02d", year, month));
        startActivity(intent);
    }

    /**
     * A plain holder for one category's colour, type code, display name and order count. Only
     * orderCount changes after initData.
     */
    private static class PieItemBean {
        private int color;
        private int orderCount;
        private int orderType;
        private String orderTypeName;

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

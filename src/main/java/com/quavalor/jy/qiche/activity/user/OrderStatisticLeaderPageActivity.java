/*
 * Shows one statistic per store for a single month and lets the user step through months and open
 * a store's details. The statistic kind ("type") and, for type 2, a sub-choice ("index") come from
 * the launching intent. The month is sent to StatisticsApi.leaderPage as yyyyMM, and the JSON
 * answer is parsed and mapped into list rows. The year and month fields are shared by the
 * on-screen date, every request and the detail launch, so the details always open for the month
 * being shown. In onCreate, views are injected before initView touches them, and initBase sets
 * year and month before initView formats them.
 */
package com.quavalor.jy.qiche.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavalor.jy.qiche.BaseActivity;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.adapter.StatisticLeaderPageAdapter;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.StatisticsApi;
import com.quavalor.jy.qiche.core.api.StatisticsApiImpl;
import com.quavalor.jy.qiche.models.StatisticItemLeaderPage;
import com.quavalor.jy.qiche.view.injectview.InjectView;
import com.quavalor.jy.qiche.view.injectview.Injector;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class OrderStatisticLeaderPageActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    @InjectView(R.id.iv_prev_month)
    private ImageView ivPrevMonth;
    @InjectView(R.id.tv_date)
    private TextView tvDate;
    @InjectView(R.id.iv_next_month)
    private ImageView ivNextMonth;
    @InjectView(R.id.tv_date_display)
    private TextView tvDateDisplay;
    @InjectView(R.id.tv_tips)
    private TextView tvTips;
    @InjectView(R.id.lv_shops)
    private ListView lvShops;
    private StatisticLeaderPageAdapter adapter;
    /**
     * Calendar year of the month being browsed; it changes only when the month wraps past January
     * or December.
     */
    private int year;
    /**
     * Month numbered 1 to 12, unlike the 0-based Calendar.MONTH, so it can be formatted directly
     * with "%02d".
     */
    private int month;
    /**
     * Statistic kind from the intent extra "type" (0 if absent). It is sent with every request,
     * picks which item field is shown in setupPage and is forwarded to the detail screen.
     */
    private int type;
    /**
     * Sub-choice from the intent extra "index" (0 if absent); setupPage reads it only when type is
     * 2.
     */
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_statistic_leader_page);
        // Fills the @InjectView fields, so it must run before initView or those views are still
        // null.
        Injector.get(this).inject();
        // Must come before initView and initData, which format year and month and send type with
        // the request.
        initBase();
        initView();
        initData();
    }

    private void initBase() {
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras leave both values at 0; type 0 matches no branch in setupPage, so
            // each row shows the plain volume field.
            index = intent.getIntExtra("index", 0);
            type = intent.getIntExtra("type", 0);
        }
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so April gives 3 + 1 = 4, later formatted as "04".
        month = c.get(Calendar.MONTH) + 1;
    }

    private void initTitle() {
        showTitleView(R.string.title_activity_order_statistic_shops);
        showBackView();
        showStatusView();
    }

    private void initView() {
        initTitle();
        // This label is a fixed literal; only tvDateDisplay is rewritten when the month changes.
        tvDate.setText("2016年04月");
        tvTips.setText("你有权查看的门店列表");
        // Display form uses a dash: year 2016 and month 4 give "2016-04", while requests use
        // "201604".
        tvDateDisplay.setText(String.format("%04d-%02d", year, month));
        ivPrevMonth.setOnClickListener(this);
        ivNextMonth.setOnClickListener(this);

        adapter = new StatisticLeaderPageAdapter(this);
        lvShops.setAdapter(adapter);
        lvShops.setOnItemClickListener(this);
    }

    private void initData() {
        // The dialog shown here is hidden in both the success and failure callbacks of loadData.
        showProgressDialog();
        loadData(String.format("%04d%02d", year, month));
    }

    /**
     * Sends one leaderPage request for a yyyyMM month string, such as "201604", together with the
     * current statistic type. The result comes back through ApiResult, and it is used both at
     * start-up and after each month step.
     */
    private void loadData(String date) {
        StatisticsApi statisticsApi = StatisticsApiImpl.getDefault();
        statisticsApi.leaderPage(date, type, new ApiResult() {
            @Override
            public void onApiSuccess(String flag, JSONObject result) {
                hideProgressDialog();
                // The item array arrives as JSON text inside the "d" field, not as a nested array,
                // so it is read as a string and parsed separately.
                String d = result.optString("d");
                // This local Type shadows the int field type inside the callback, so here "type"
                // means the Gson target type, not the statistic kind. The TypeToken subclass keeps
                // the List<PageItemBean> element type that erasure would otherwise lose.
                Type type = new TypeToken<List<PageItemBean>>() {
                }.getType();
                Gson gson = new Gson();
                List<PageItemBean> pageItemBeans = gson.fromJson(d, type);

                setupPage(pageItemBeans);
            }

            @Override
            public void onApiFailure(String flag, int code, String error) {
                hideProgressDialog();
                showToast(error);
            }
        });
    }

    /**
     * Builds one row model per parsed item, in server order, and replaces the adapter's items with
     * the whole new list.
     */
    private void setupPage(List<PageItemBean> pageItemBeans) {
        ArrayList<StatisticItemLeaderPage> models = new ArrayList<>();
        for (PageItemBean pageItemBean : pageItemBeans) {
            // The value shown per store depends on the statistic type (and index for type 2)
            String volume = pageItemBean.getVolume();
            // For type 2, index 1, 2 and 3 choose order_num, earnest_sum and real_price_sum. For
            // example, type 2 with index 3 shows real_price_sum, while any other index, including
            // 0, keeps volume.
            if (type == 2) {
                switch (index) {
                    case 1:
                        volume = pageItemBean.getOrder_num();
                        break;
                    case 2:
                        volume = pageItemBean.getEarnest_sum();
                        break;
                    case 3:
                        volume = pageItemBean.getReal_price_sum();
                        break;
                }
            } else if (type == 3 || type == 9) {
                volume = pageItemBean.getComment_num();
            } else if (type == 4 || type == 5) {
                volume = pageItemBean.getOrder_num();
            } else if (type == 6) {
                volume = pageItemBean.getInteral_sum();
            } else if (type == 7 || type == 8) {
                volume = pageItemBean.getMoney_sum();
            }
            // store_id is kept in the row model so onItemClick can pass it on to the detail
            // screen.
            models.add(new StatisticItemLeaderPage(pageItemBean.getStore_id(), pageItemBean.getShort_name(),
                    volume));
        }
        adapter.setItems(models);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_prev_month:
                prevMonth();
                break;
            case R.id.iv_next_month:
                nextMonth();
                break;
        }
    }

    /**
     * Steps back one month, wrapping from January into December of the year before: 2016-01
     * becomes 2015-12. It then refreshes the label and reloads.
     */
    private void prevMonth() {
        month--;
        if (month < 1) {
            year--;
            month = 12;
        }
        tvDateDisplay.setText(String.format("%04d-%02d", year, month));
        showProgressDialog();
        loadData(String.format("%04d%02d", year, month));
    }

    /**
     * Steps forward one month, wrapping from December into January of the next year: 2016-12
     * becomes 2017-01. It then refreshes the label and reloads.
     */
    private void nextMonth() {
        month++;
        if (month > 12) {
            year++;
            month = 1;
        }
        tvDateDisplay.setText(String.format("%04d-%02d", year, month));
        showProgressDialog();
        loadData(String.format("%04d%02d", year, month));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position counts header views, so they are subtracted to get the adapter index;
        // with no headers, pos equals position.
        int pos = position - lvShops.getHeaderViewsCount();
        StatisticItemLeaderPage model = adapter.getItem(pos);
        int store_id = model.getStore_id();
        startOrderStatisticDetailActivity(store_id);
    }

    private void startOrderStatisticDetailActivity(int store_id) {
        Intent intent = new Intent(this, OrderStatisticDetailsActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("store_id", store_id);
        // Sends the month currently browsed, in the same yyyyMM form as the requests.
        intent.putExtra("date", String.format("%04d%02d", year, month));
        startActivity(intent);
    }

    /**
     * Gson target for one element of "d". It is filled by field name, so each field name must
     * match its JSON key exactly. The figures are kept as strings and shown as received, while
     * store_id is an int.
     */
    private static class PageItemBean {
        private String volume;
        private int store_id;
        private String short_name;
        private String order_num;
        private String real_price_sum;
        private String earnest_sum;
        private String comment_num;
        private String interal_sum;
        private String money_sum;

        public String getVolume() {
            return volume;
        }

        public void setVolume(String volume) {
            this.volume = volume;
        }

        public int getStore_id() {
            return store_id;
        }

        public void setStore_id(int store_id) {
            this.store_id = store_id;
        }

        public String getShort_name() {
            return short_name;
        }

        public void setShort_name(String short_name) {
            this.short_name = short_name;
        }

        public String getOrder_num() {
            return order_num;
        }

        public void setOrder_num(String order_num) {
            this.order_num = order_num;
        }

        public String getReal_price_sum() {
            return real_price_sum;
        }

        public void setReal_price_sum(String real_price_sum) {
            this.real_price_sum = real_price_sum;
        }

        public String getEarnest_sum() {
            return earnest_sum;
        }

        public void setEarnest_sum(String earnest_sum) {
            this.earnest_sum = earnest_sum;
        }

        public String getComment_num() {
            return comment_num;
        }

        public void setComment_num(String comment_num) {
            this.comment_num = comment_num;
        }

        public String getInteral_sum() {
            return interal_sum;
        }

        public void setInteral_sum(String interal_sum) {
            this.interal_sum = interal_sum;
        }

        public String getMoney_sum() {
            return money_sum;
        }

        public void setMoney_sum(String money_sum) {
            this.money_sum = money_sum;
        }
    }
}

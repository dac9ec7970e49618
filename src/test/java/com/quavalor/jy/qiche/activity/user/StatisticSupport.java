package com.quavalor.jy.qiche.activity.user;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.TestSupport;
import com.quavalor.jy.qiche.activity.MainActivity;
import com.quavalor.jy.qiche.activity.ServiceScreens;
import com.quavalor.jy.qiche.core.api.CommonApiImpl;
import com.quavalor.jy.qiche.core.api.MallApiImpl;
import com.quavalor.jy.qiche.core.api.NewCarApiImpl;
import com.quavalor.jy.qiche.core.api.SystemApiImpl;
import com.quavalor.jy.qiche.core.api.TakeCareApiImpl;
import com.quavalor.jy.qiche.core.manager.UserManager;
import com.quavalor.jy.qiche.models.StatisticItemList;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.quavalor.jy.qiche.TestSupport.call;
import static com.quavalor.jy.qiche.TestSupport.items;
import static com.quavalor.jy.qiche.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Steps the statistics tests share: orders made as customers, the staff home, the screens' lists and charts. */
final class StatisticSupport {

    private StatisticSupport() {
    }

    /** This month as the statistics send it. */
    static String month() {
        return new SimpleDateFormat("yyyyMM", Locale.US).format(new Date());
    }

    // ---- orders, made through the app's API classes by a new customer ----

    /** A new customer with a car, logged in; returns the mobile. */
    static String customer() {
        TestSupport.reset();
        return ServiceScreens.customerWithCar("1");
    }

    private static String ok(JSONObject reply) {
        assertEquals(reply.toString(), 0, reply.optInt("c", -1));
        return reply.optString("order_no");
    }

    /** A new-car order of the car with the adviser, settled (pay at the store): its order_no. */
    static String soldCar(int carId, int staffId) {
        String no = ok(call(r -> NewCarApiImpl.getDefault().ncOrderCommit(1, carId, staffId, "", r)));
        ok(call(r -> SystemApiImpl.getDefault().getAlipayInfo(no, 1, 4, "0", "", "0", r)));
        return no;
    }

    /** A viewing booking of the car for tomorrow. */
    static String look(int carId, int staffId, String phone) {
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() + 86400000L));
        return ok(call(r -> NewCarApiImpl.getDefault().addBookCarOrder(1, carId, staffId, "", "看车人", phone, tomorrow, r)));
    }

    /** A goods order (goods 1 of store 1, 399.00) with service adviser 7, paid at the store. */
    static String paidGoods() {
        String no = ok(call(r -> MallApiImpl.getDefault().submitGoodsOrder(1, 1, 7, r)));
        ok(call(r -> SystemApiImpl.getDefault().getAlipayInfo(no, 7, 4, "399.0", "", "0", r)));
        return no;
    }

    /** Points goods 1 of store 1 (200 points) redeemed with service adviser 7. */
    static String points(String phone) {
        TestSupport.give(phone, "integral", 1000);
        return ok(call(r -> MallApiImpl.getDefault().submitIntegralGoodsOrder(1, 1, 7, r)));
    }

    /**
     * A care order (replacing the battery, 580.00) of the logged-in customer's car at store 1 with
     * service adviser 7, booked on a free slot some weeks ahead and paid at the store.
     */
    static String paidCare() {
        String[] slots = {"09:00-10:00", "10:00-11:00", "11:00-12:00", "14:00-15:00", "15:00-16:00", "16:00-17:00"};
        int carId = ServiceScreens.firstCarId();
        JSONObject reply = null;
        for (int i = 0; i < 60 && (reply == null || reply.optInt("c", -1) != 0); i++) {
            String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                    .format(new Date(System.currentTimeMillis() + (30 + i / 6) * 86400000L));
            String slot = slots[i % 6];
            reply = call(r -> TakeCareApiImpl.getDefault().tcOrderCommit(carId, 1, 7, "25000", "10;", "580.00", "",
                    slot, day, 1, r));
        }
        String no = ok(reply);
        ok(call(r -> SystemApiImpl.getDefault().getAlipayInfo(no, 3, 4, "580.00", "", "0", r)));
        return no;
    }

    /** The customer's comment on the order, with the score ("4.0") as CommentActivity sends it. */
    static void comment(String type, String orderNo, String score) {
        ok(call(r -> CommonApiImpl.getDefault().userAddComment(type, orderNo, "服务很好", score, r)));
    }

    // ---- the staff side ----

    /** The staff member logs in and taps the statistics row of their staff home (Main's fourth tab). */
    static Intent statisticsFromHome(String mobile) {
        TestSupport.reset();
        assertNull(TestSupport.login(mobile, "123456"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
        waitFor("the staff profile", () -> UserManager.getInstance().getStaffRole() > 0
                && main.findViewById(R.id.layout_order_statistic).getVisibility() == View.VISIBLE);
        TestSupport.click(main, R.id.layout_order_statistic);
        return shadowOf(main).getNextStartedActivity();
    }

    /** The view of the activity's fragment of the class. */
    static View fragmentView(FragmentActivity a, Class<? extends Fragment> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + a.getSupportFragmentManager().getFragments());
    }

    /** The first list in the view. */
    static ListView list(View root) {
        if (root instanceof ListView) {
            return (ListView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ListView l = list(((ViewGroup) root).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    /** The bars of a detail chart, label → value, once the chart has data. */
    static Map<String, Float> bars(View fragment) {
        BarChart chart = fragment.findViewById(R.id.bar_chart);
        waitFor("the chart", () -> chart.getData() != null);
        BarData data = chart.getData();
        IBarDataSet set = data.getDataSetByIndex(0);
        Map<String, Float> bars = new LinkedHashMap<>();
        for (int i = 0; i < set.getEntryCount(); i++) {
            BarEntry e = set.getEntryForIndex(i);
            bars.put(data.getXVals().get(e.getXIndex()), e.getVal());
        }
        return bars;
    }

    static float total(Map<String, Float> bars) {
        float t = 0;
        for (float v : bars.values()) {
            t += v;
        }
        return t;
    }

    /** The order rows of a statistics order list, once the order is among them. */
    static List<StatisticItemList.DetailsModel> orderRows(View fragment, String orderNo) {
        ListView list = list(fragment);
        waitFor("order " + orderNo, () -> {
            for (StatisticItemList.DetailsModel m : items(list, StatisticItemList.DetailsModel.class)) {
                if (orderNo.equals(m.getOrderId())) {
                    return true;
                }
            }
            return false;
        });
        return items(list, StatisticItemList.DetailsModel.class);
    }

    static StatisticItemList.DetailsModel row(List<StatisticItemList.DetailsModel> rows, String orderNo) {
        for (StatisticItemList.DetailsModel m : rows) {
            if (orderNo.equals(m.getOrderId())) {
                return m;
            }
        }
        throw new AssertionError("no row " + orderNo);
    }
}

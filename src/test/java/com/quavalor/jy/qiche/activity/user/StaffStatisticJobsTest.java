/*
 * Checks each adviser role's own statistics screen against orders the test creates. A new customer
 * first places orders through the app's API classes, using the helpers in `StatisticSupport`. The
 * adviser then logs in and opens statistics from the staff home, and the test reads the pie
 * chart's slice counts. Tapping a row opens the detail screen on that row's tab, and the tab's
 * subtotal rows, order rows and the page's sales total are compared with the slices. Orders must
 * exist before `page` is called, because the page loads its figures only when it opens.
 */
package com.quavalor.jy.qiche.activity.user;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.TestSupport;
import com.quavalor.jy.qiche.activity.ServiceScreens;
import com.quavalor.jy.qiche.core.api.InsuranceApiImpl;
import com.quavalor.jy.qiche.fragment.statistic.StaffStatisticInsuranceFragment;
import com.quavalor.jy.qiche.fragment.statistic.StaffStatisticSaleFragment;
import com.quavalor.jy.qiche.fragment.statistic.StaffStatisticServiceFragment;
import com.quavalor.jy.qiche.models.StatisticItemList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static com.quavalor.jy.qiche.TestSupport.call;
import static com.quavalor.jy.qiche.TestSupport.items;
import static com.quavalor.jy.qiche.TestSupport.open;
import static com.quavalor.jy.qiche.TestSupport.waitFor;
import static com.quavalor.jy.qiche.activity.ServiceScreens.agencyOrder;
import static com.quavalor.jy.qiche.activity.user.StatisticSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A sales, service or insurance adviser's own statistics and order lists, from their staff home. */
@RunWith(RobolectricTestRunner.class)
public class StaffStatisticJobsTest {

    /**
     * Staff mobiles for the sales, service and insurance advisers; `statisticsFromHome` logs each
     * one in with "123456".
     */
    private static final String SALES = "13900000006";
    private static final String SERVICE = "13900000007";
    private static final String INSURANCE = "13900000008";

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /** The adviser's statistics screen from their staff home, with the page of their role loaded. */
    private static OrderStatisticStaffActivity page(String adviser, Class<? extends Fragment> type) {
        // The page counts as loaded once the role's fragment's pie has data; the chart is polled
        // because the data arrives asynchronously.
        OrderStatisticStaffActivity screen = open(statisticsFromHome(adviser), OrderStatisticStaffActivity.class);
        PieChart pie = fragmentView(screen, type).findViewById(R.id.pie_chart);
        waitFor("the page", () -> pie.getData() != null);
        return screen;
    }

    /** The pie's order counts, slice by slice. */
    private static int[] slices(OrderStatisticStaffActivity screen) {
        // Each slice's value is an order count stored as a float, so it is cast to int.
        PieDataSet set = ((PieChart) screen.findViewById(R.id.pie_chart)).getData().getDataSet();
        int[] counts = new int[set.getEntryCount()];
        for (int i = 0; i < counts.length; i++) {
            counts[i] = (int) set.getEntryForIndex(i).getVal();
        }
        return counts;
    }

    /** Taps the page's row → the detail lists, open on that row's tab. */
    private static OrderStatisticStaffDetailsActivity lists(OrderStatisticStaffActivity screen, int row, String date) {
        ListView list = list(screen.findViewById(R.id.fl_content));
        // The list position is offset by the header count so `row` means the data row; with one
        // header, row 0 is clicked as position 1.
        list.performItemClick(null, row + list.getHeaderViewsCount(), row);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // The detail intent must carry the row as "index" and the month as "date" in yyyyMM form.
        assertEquals(row, intent.getIntExtra("index", -1));
        assertEquals(date, intent.getStringExtra("date"));
        return open(intent, OrderStatisticStaffDetailsActivity.class);
    }

    /** The list of the detail screen's tab (switching to it), once the order is in it. */
    private static ListView tab(OrderStatisticStaffDetailsActivity details, int index, String orderNo) {
        ((ViewPager) details.findViewById(R.id.fragment_viewpager)).setCurrentItem(index);
        for (Fragment f : details.getSupportFragmentManager().getFragments()) {
            // The tab is found by its "index" argument, and only once its view exists; `orderRows`
            // then waits until the order has loaded into it.
            if (f.getArguments() != null && f.getArguments().getInt("index", -1) == index && f.getView() != null) {
                orderRows(f.getView(), orderNo);
                return list(f.getView());
            }
        }
        throw new AssertionError("no tab " + index);
    }

    /**
     * Adds the count strings of every subtotal row in the list.
     */
    private static int subtotal(ListView list) {
        int n = 0;
        for (StatisticItemList.SubtotalModel m : items(list, StatisticItemList.SubtotalModel.class)) {
            n += Integer.parseInt(m.getCount());
        }
        return n;
    }

    /** The sales total the page shows, in yuan (shown in 万 above 10000). */
    private static double amount(OrderStatisticStaffActivity screen) {
        String text = ((TextView) screen.findViewById(R.id.tv_sale_volume)).getText().toString();
        assertTrue(text, text.startsWith("销售总额：￥"));
        // Strips everything but digits and dots; for example, "销售总额：￥1.25万" gives 1.25, and the 万
        // suffix multiplies it to 12500.
        double v = Double.parseDouble(text.replaceAll("[^0-9.]", ""));
        return text.endsWith("万") ? v * 10000 : v;
    }

    @Test
    public void and103TheSalesAdvisersPageAndCarOrders() {
        // The customer and both orders are created before the page opens, so both are counted this
        // month.
        String phone = customer();
        String carNo = soldCar(1, 6);
        String lookNo = look(1, 6, phone);

        OrderStatisticStaffActivity screen = page(SALES, StaffStatisticSaleFragment.class);
        assertEquals("销售顾问：陈晓峰", TestSupport.text(screen, R.id.tv_adviser_name));
        int[] slices = slices(screen);
        // The sales page has two slices: car orders (tab 0) and viewing bookings (tab 1).
        assertEquals(2, slices.length);
        assertEquals("订单总数\n" + (slices[0] + slices[1]),
                ((PieChart) screen.findViewById(R.id.pie_chart)).getCenterText().toString());

        OrderStatisticStaffDetailsActivity details = lists(screen, 0, month());
        ListView cars = tab(details, 0, carNo);
        assertEquals("5000.00", row(items(cars, StatisticItemList.DetailsModel.class), carNo).getPrice());
        int count = 0;
        double total = 0;
        for (StatisticItemList.TotalOrderPriceModel m : items(cars, StatisticItemList.TotalOrderPriceModel.class)) {
            count += Integer.parseInt(m.getCount());
            total += Double.parseDouble(m.getTotal());
        }
        assertEquals(slices[0], count);
        // Above 10000 the total is shown in 万 and loses precision, so 50 yuan of difference is
        // allowed; below that it must match within 0.001.
        assertEquals(total, amount(screen), total > 10000 ? 50 : 0.001);

        ListView looks = tab(details, 1, lookNo);
        assertEquals(slices[1], subtotal(looks));
        // A viewing booking carries no price, so its row shows an empty string.
        assertEquals("", row(items(looks, StatisticItemList.DetailsModel.class), lookNo).getPrice());
    }

    @Test
    public void and103TheServiceAdvisersPageAndOrderLists() {
        String phone = customer();
        String goodsNo = paidGoods();
        String agencyNo = agencyOrder(phone, "1");
        String careNo = paidCare();

        OrderStatisticStaffActivity screen = page(SERVICE, StaffStatisticServiceFragment.class);
        assertEquals("服务顾问：刘芳", TestSupport.text(screen, R.id.tv_adviser_name));
        int[] slices = slices(screen);
        // Five service slices; the test uses slice 0 for care, slice 2 for agency and slice 4 for
        // goods, each matching its tab index.
        assertEquals(5, slices.length);

        OrderStatisticStaffDetailsActivity details = lists(screen, 4, month());
        ListView goods = tab(details, 4, goodsNo);
        assertEquals(slices[4], subtotal(goods));
        assertEquals("399.00", row(items(goods, StatisticItemList.DetailsModel.class), goodsNo).getPrice());
        assertEquals(slices[2], subtotal(tab(details, 2, agencyNo)));
        ListView care = tab(details, 0, careNo);
        assertEquals(slices[0], subtotal(care));
        assertEquals("580.00", row(items(care, StatisticItemList.DetailsModel.class), careNo).getPrice());
    }

    @Test
    public void and103TheInsuranceAgentsPageAndOrdersByStatus() {
        customer();
        // The insurance order is placed directly through the API for the customer's first car; its
        // order_no is what the tab must show.
        String orderNo = call(r -> InsuranceApiImpl.getDefault().insuranceOrderAdd(
                ServiceScreens.firstCarId(), 1, 8, "1;102;", "1", "广州市天河区体育西路1号", r)).optString("order_no");

        OrderStatisticStaffActivity screen = page(INSURANCE, StaffStatisticInsuranceFragment.class);
        int[] slices = slices(screen);
        assertEquals(3, slices.length);

        OrderStatisticStaffDetailsActivity details = lists(screen, 0, month());
        ListView waiting = tab(details, 0, orderNo);
        // The waiting tab is compared by counting order rows rather than subtotal rows.
        assertEquals(slices[0], items(waiting, StatisticItemList.DetailsModel.class).size());
    }

    @Test
    public void theStaffPagesMonthSwitchShowsThatMonthsFigures() {
        customer();
        soldCar(1, 6);
        OrderStatisticStaffActivity screen = page(SALES, StaffStatisticSaleFragment.class);
        // At least the car sold just now is counted this month.
        int sold = slices(screen)[0];
        assertTrue(sold >= 1);

        // The previous month is computed the same way the screen does, shown as yyyy-mm and sent
        // in the detail intent as yyyymm.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -1);
        View header = screen.findViewById(R.id.iv_prev_month);
        header.performClick();
        assertEquals(String.format("%1$tY-%1$tm", c), TestSupport.text(screen, R.id.tv_date_display));
        // No order was made last month, so the sales slice waits to reach 0 and the total must
        // read 0.
        waitFor("last month's figures", () -> slices(screen)[0] == 0);
        assertEquals(0.0, amount(screen), 0.001);
        // Even an empty month's row opens the details, with that month in the intent.
        lists(screen, 0, String.format("%1$tY%1$tm", c));

        screen.findViewById(R.id.iv_next_month).performClick();
        // Moving forward again must bring back exactly the count seen at first.
        waitFor("this month's figures", () -> slices(screen)[0] == sold);
    }

    @Test
    public void theAdvisersFiguresGrowWhenAnOrderIsAdded() {
        // The baseline is read before the new order exists.
        OrderStatisticStaffActivity before = page(SERVICE, StaffStatisticServiceFragment.class);
        int goods = slices(before)[4];
        double amount = amount(before);

        customer();
        paidGoods();
        OrderStatisticStaffActivity after = page(SERVICE, StaffStatisticServiceFragment.class);
        assertEquals(goods + 1, slices(after)[4]);
        // The goods order adds 399 yuan; two readings in 万 can each be off by 50, so 100 yuan is
        // allowed above 10000.
        assertEquals(amount + 399, amount(after), amount > 10000 ? 100 : 0.001);
    }
}

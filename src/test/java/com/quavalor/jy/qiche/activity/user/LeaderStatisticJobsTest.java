/*
 * Checks the leaders' statistics chain through Robolectric. A leader's staff home leads to the hub
 * of pre-sale and after-sale pages, a page row to the leader page listing each store's figure for
 * a month, a store to its details chart, and a bar to its order list. Each test starts from
 * TestSupport.reset(), usually creates a sale, order or comment through StatisticSupport, and
 * checks that the levels agree: a store's value equals the chart's total, and a bar equals the row
 * count or the summed prices of its order list. The private steps chain in that order, each
 * opening the screen started by the previous tap.
 */
package com.quavalor.jy.qiche.activity.user;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.TestSupport;
import com.quavalor.jy.qiche.activity.ServiceScreens;
import com.quavalor.jy.qiche.fragment.statistic.*;
import com.quavalor.jy.qiche.models.StatisticItemLeaderPage;
import com.quavalor.jy.qiche.models.StatisticItemList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import static com.quavalor.jy.qiche.TestSupport.items;
import static com.quavalor.jy.qiche.TestSupport.open;
import static com.quavalor.jy.qiche.TestSupport.waitFor;
import static com.quavalor.jy.qiche.activity.ServiceScreens.agencyOrder;
import static com.quavalor.jy.qiche.activity.user.StatisticSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The leaders' statistics, from the staff home of a leader of the role that sees them. */
@RunWith(RobolectricTestRunner.class)
public class LeaderStatisticJobsTest {

    /**
     * Login numbers of the seeded leaders, one per role; each role gets a different set of
     * statistic pages.
     */
    private static final String BRAND_MANAGER = "13900000001";
    private static final String SERVICE_DIRECTOR = "13900000002";
    private static final String STORE_MANAGER = "13900000003";
    private static final String SALES_MANAGER = "13900000004";
    private static final String SERVICE_MANAGER = "13900000005";

    @Before
    public void setUp() {
        // Each test starts from the same seed, so figures made in one test do not leak into
        // another.
        TestSupport.reset();
    }

    /** The leader's hub from their staff home, with the hub's pages (pre-sale, after-sale or both). */
    private static OrderStatisticLeaderActivity hub(String leader) {
        // The hub is opened from the leader's statistics entry on the staff home.
        OrderStatisticLeaderActivity hub = open(statisticsFromHome(leader), OrderStatisticLeaderActivity.class);
        // Idling the main looper runs the posted work, so the pager's fragments exist before tests
        // read them.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return hub;
    }

    /** Taps the row of the hub's page (switching to the after-sale page first when asked) → the leader page. */
    private static OrderStatisticLeaderPageActivity page(OrderStatisticLeaderActivity hub, boolean afterSale, int row) {
        // Hubs with both pages are switched to the after-sale tab by the tests before this; hubs
        // with a single page need no switch.
        Class<? extends android.support.v4.app.Fragment> type = afterSale
                ? LeadStatisticAfterSaleFragment.class : LeadStatisticPreSaleFragment.class;
        ListView list = list(fragmentView(hub, type));
        // The row is passed as both position and id, with no view.
        list.performItemClick(null, row, row);
        // getNextStartedActivity takes the intent the tap started, and open builds the leader page
        // from it.
        return open(shadowOf(hub).getNextStartedActivity(), OrderStatisticLeaderPageActivity.class);
    }

    /** The page's store rows, once loaded. */
    private static List<StatisticItemLeaderPage> stores(OrderStatisticLeaderPageActivity page) {
        ListView list = page.findViewById(R.id.lv_shops);
        // Polls until the adapter has a row, since the stores arrive from the server.
        waitFor("the stores", () -> list.getAdapter().getCount() > 0);
        return items(list, StatisticItemLeaderPage.class);
    }

    private static String value(OrderStatisticLeaderPageActivity page, String store) {
        for (StatisticItemLeaderPage s : stores(page)) {
            if (store.equals(s.getStore_name())) {
                return s.getValue();
            }
        }
        // A missing store fails the test with its name instead of returning null.
        throw new AssertionError("no store " + store);
    }

    /** Taps the store on the leader page → the detail screen. */
    private static OrderStatisticDetailsActivity details(OrderStatisticLeaderPageActivity page, String store, int type) {
        // Uses month(), the month the leader page opens on, and checks the type extra the details
        // screen received.
        OrderStatisticDetailsActivity details = details(page, store, month());
        assertEquals(type, details.getIntent().getIntExtra("type", 0));
        return details;
    }

    private static OrderStatisticDetailsActivity details(OrderStatisticLeaderPageActivity page, String store, String date) {
        // stores() is called only to wait for the rows, so that clickRow finds the store.
        stores(page);
        ServiceScreens.clickRow(page.findViewById(R.id.lv_shops), store);
        Intent intent = shadowOf(page).getNextStartedActivity();
        // The date extra is year then month with no dash, as month() gives it.
        assertEquals(date, intent.getStringExtra("date"));
        return open(intent, OrderStatisticDetailsActivity.class);
    }

    /** The amounts of the order list's rows, added up. */
    private static double sum(List<StatisticItemList.DetailsModel> rows) {
        // Prices are parsed as doubles: an empty list sums to 0, and a non-numeric price throws
        // NumberFormatException.
        double sum = 0;
        for (StatisticItemList.DetailsModel m : rows) {
            sum += Double.parseDouble(m.getPrice());
        }
        return sum;
    }

    /** Taps the detail's row of that name → the order list screen. */
    private static OrderStatisticListActivity orders(OrderStatisticDetailsActivity details, View fragment, String name) {
        // The bar's name is looked up in the chart fragment's list, and the next started intent
        // opens the order list.
        ServiceScreens.clickRow(list(fragment), name);
        return open(shadowOf(details).getNextStartedActivity(), OrderStatisticListActivity.class);
    }

    @Test
    public void theBrandManagersHubHasThePreSaleAndAfterSalePages() {
        OrderStatisticLeaderActivity hub = hub(BRAND_MANAGER);
        ViewPager pager = hub.findViewById(R.id.pager);
        // The brand manager's hub has both pages, with five pre-sale rows and six after-sale rows.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(5, list(fragmentView(hub, LeadStatisticPreSaleFragment.class)).getAdapter().getCount());

        // The after-sale radio button moves the pager to its second page, index 1.
        TestSupport.click(hub, R.id.rb_statistic_after_sale);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(6, list(fragmentView(hub, LeadStatisticAfterSaleFragment.class)).getAdapter().getCount());

        // Pre-sale row 3 opens the leader page with type 2 and index 3; after-sale row 2 opens
        // type 6, the points page used later.
        OrderStatisticLeaderPageActivity wholeCar = page(hub, false, 3);
        assertEquals(2, wholeCar.getIntent().getIntExtra("type", 0));
        assertEquals(3, wholeCar.getIntent().getIntExtra("index", 0));
        assertEquals(6, page(hub, true, 2).getIntent().getIntExtra("type", 0));
    }

    @Test
    public void theLeaderPageShowsEachStoresFigureOfTheMonth() {
        customer();
        // The sale recorded here makes 南山店's figure at least 1.
        soldCar(7, 10);

        OrderStatisticLeaderPageActivity page = page(hub(BRAND_MANAGER), false, 0);
        // tv_date_display shows month() split after its fourth character with a dash, year then
        // month.
        assertEquals(month().substring(0, 4) + "-" + month().substring(4), TestSupport.text(page, R.id.tv_date_display));
        // The brand manager sees three stores.
        assertEquals(3, stores(page).size());
        int sold = Integer.parseInt(value(page, "南山店"));
        assertTrue(sold >= 1);

        OrderStatisticDetailsActivity details = details(page, "南山店", 1);
        // The details carry 南山店's store id 2, and its series chart adds up to the store's count;
        // the 0.001 tolerance covers float bar values.
        assertEquals(2, details.getIntent().getIntExtra("store_id", 0));
        assertEquals(sold, total(bars(fragmentView(details, LeadStatisticCarSeriesFragment.class))), 0.001);
    }

    @Test
    public void carSeriesSalesAndTheirOrders() {
        customer();
        String orderNo = soldCar(1, 6);

        OrderStatisticLeaderPageActivity page = page(hub(STORE_MANAGER), false, 0);
        // A store manager's leader page lists one store, 天河店.
        assertEquals(1, stores(page).size());
        OrderStatisticDetailsActivity details = details(page, "天河店", 1);
        View chart = fragmentView(details, LeadStatisticCarSeriesFragment.class);
        // The 奥迪A4L bar is a count, so it must equal the number of order rows behind it.
        float a4l = bars(chart).get("奥迪A4L");

        OrderStatisticListActivity list = orders(details, chart, "奥迪A4L");
        assertEquals(1, list.getIntent().getIntExtra("series_id", 0));
        List<StatisticItemList.DetailsModel> rows = orderRows(fragmentView(list, LeadStatisticCarSeriesListFragment.class), orderNo);
        assertEquals(a4l, rows.size(), 0.001);
        // The sold car's row shows the price 5000.00.
        assertEquals("5000.00", row(rows, orderNo).getPrice());
    }

    @Test
    public void adviserVolumeAndTheAdvisersOrders() {
        customer();
        String orderNo = soldCar(2, 15);

        OrderStatisticLeaderPageActivity page = page(hub(SALES_MANAGER), false, 1);
        int volume = Integer.parseInt(value(page, "天河店"));
        OrderStatisticDetailsActivity details = details(page, "天河店", 2);
        View chart = fragmentView(details, LeadStatisticSatffVolumeFragment.class);
        Map<String, Float> bars = bars(chart);
        assertEquals(volume, total(bars), 0.001);

        OrderStatisticListActivity list = orders(details, chart, "马丽娜");
        // Tapping the 马丽娜 bar passes staff_id 15, the same 15 given to soldCar.
        assertEquals(15, list.getIntent().getIntExtra("staff_id", 0));
        List<StatisticItemList.DetailsModel> rows = orderRows(fragmentView(list, LeadStatisticStaffVolumeListFragment.class), orderNo);
        assertEquals(bars.get("马丽娜"), rows.size(), 0.001);
        // The sale made by that adviser shows 10000.00.
        assertEquals("10000.00", row(rows, orderNo).getPrice());
    }

    @Test
    public void commentsByStarAndTheirOrders() {
        String phone = customer();
        String orderNo = agencyOrder(phone, "1");
        // The new agency order is given a score of 4.0, which counts in the 4星 bar.
        comment("8", orderNo, "4.0");

        // The service director's hub has only the after-sale page, so row 5 is tapped without a
        // tab switch, and it opens type 9.
        OrderStatisticLeaderPageActivity page = page(hub(SERVICE_DIRECTOR), true, 5);
        assertEquals(9, page.getIntent().getIntExtra("type", 0));
        int comments = Integer.parseInt(value(page, "天河店"));
        OrderStatisticDetailsActivity details = details(page, "天河店", 9);
        View chart = fragmentView(details, LeadStatisticCommentFragment.class);
        Map<String, Float> bars = bars(chart);
        assertEquals(comments, total(bars), 0.001);

        OrderStatisticListActivity list = orders(details, chart, "4星");
        // The star bar passes its score as the string "4", not an int extra.
        assertEquals("4", list.getIntent().getStringExtra("score"));
        List<StatisticItemList.DetailsModel> rows = orderRows(fragmentView(list, LeadStatisticCommentListFragment.class), orderNo);
        assertEquals(bars.get("4星"), rows.size(), 0.001);
    }

    @Test
    public void orderTypesAndTheirOrders() {
        String phone = customer();
        String orderNo = agencyOrder(phone, "1");

        OrderStatisticLeaderPageActivity page = page(hub(SERVICE_MANAGER), true, 0);
        int orders = Integer.parseInt(value(page, "天河店"));
        OrderStatisticDetailsActivity details = details(page, "天河店", 4);
        View chart = fragmentView(details, LeadStatisticOrderTypeFragment.class);
        Map<String, Float> bars = bars(chart);
        // The order-type chart has six bars, and their total equals the store's order count.
        assertEquals(6, bars.size());
        assertEquals(orders, total(bars), 0.001);

        OrderStatisticListActivity list = orders(details, chart, "代办服务");
        // The 代办服务 bar passes order_type 8.
        assertEquals(8, list.getIntent().getIntExtra("order_type", 0));
        List<StatisticItemList.DetailsModel> rows = orderRows(fragmentView(list, LeadStatisticOrderTypeListFragment.class), orderNo);
        assertEquals(bars.get("代办服务"), rows.size(), 0.001);
    }

    @Test
    public void pointsSalesPerAdviserAndTheirOrders() {
        String phone = customer();
        // points() creates the order whose row later shows 200.
        String orderNo = points(phone);

        OrderStatisticLeaderActivity hub = hub(STORE_MANAGER);
        TestSupport.click(hub, R.id.rb_statistic_after_sale);
        OrderStatisticLeaderPageActivity page = page(hub, true, 2);
        int points = Integer.parseInt(value(page, "天河店"));
        OrderStatisticDetailsActivity details = details(page, "天河店", 6);
        View chart = fragmentView(details, LeadStatisticIntegralFragment.class);
        Map<String, Float> bars = bars(chart);
        assertEquals(points, total(bars), 0.001);

        OrderStatisticListActivity list = orders(details, chart, "刘芳");
        List<StatisticItemList.DetailsModel> rows = orderRows(fragmentView(list, LeadStatisticIntegralListFragment.class), orderNo);
        assertEquals("200", row(rows, orderNo).getPrice());
        // Points bars are sums, not counts, so the 刘芳 bar is compared with the summed prices of
        // her rows.
        assertEquals(bars.get("刘芳"), sum(rows), 0.001);
    }

    @Test
    public void goodsSalesPerAdviserAndTheGoodsOrders() {
        customer();
        String orderNo = paidGoods();

        OrderStatisticLeaderActivity hub = hub(BRAND_MANAGER);
        TestSupport.click(hub, R.id.rb_statistic_after_sale);
        OrderStatisticLeaderPageActivity page = page(hub, true, 3);
        // The goods figure on the leader page is money, so it is parsed as a double.
        double money = Double.parseDouble(value(page, "天河店"));
        OrderStatisticDetailsActivity details = details(page, "天河店", 7);
        View chart = fragmentView(details, LeadStatisticGoodsFragment.class);
        Map<String, Float> bars = bars(chart);

        OrderStatisticListActivity list = orders(details, chart, "刘芳");
        List<StatisticItemList.DetailsModel> rows = orderRows(fragmentView(list, LeadStatisticGoodsListFragment.class), orderNo);
        assertEquals("399.00", row(rows, orderNo).getPrice());
        assertEquals(bars.get("刘芳"), rows.size(), 0.001);
        // The 刘芳 bar counts rows, while the store's money equals the summed row prices.
        assertEquals(money, sum(rows), 0.001);
    }

    @Test
    public void aTapOnTheGoodsChartHeaderOpensNothing() {
        OrderStatisticLeaderActivity hub = hub(BRAND_MANAGER);
        TestSupport.click(hub, R.id.rb_statistic_after_sale);
        OrderStatisticDetailsActivity details = details(page(hub, true, 3), "天河店", 7);
        View chart = fragmentView(details, LeadStatisticGoodsFragment.class);
        // bars() is called to wait for the chart to load before the tap.
        bars(chart);

        list(chart).performItemClick(null, 0, 0);
        // Tapping position 0, the chart's header, starts no activity.
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    @Test
    public void maintenanceSalesPerAdviserAndTheCareOrders() {
        customer();
        String goodsNo = paidGoods();
        String careNo = paidCare();

        OrderStatisticLeaderPageActivity page = page(hub(SERVICE_DIRECTOR), true, 4);
        double money = Double.parseDouble(value(page, "天河店"));
        OrderStatisticDetailsActivity details = details(page, "天河店", 8);
        View chart = fragmentView(details, LeadStatisticCareFragment.class);
        Map<String, Float> bars = bars(chart);
        // Care money is compared with a 0.01 tolerance against the summed float bars.
        assertEquals(money, total(bars), 0.01);

        OrderStatisticListActivity list = orders(details, chart, "刘芳");
        List<StatisticItemList.DetailsModel> rows = orderRows(fragmentView(list, LeadStatisticCareListFragment.class), careNo);
        assertEquals("580.00", row(rows, careNo).getPrice());
        assertEquals(bars.get("刘芳"), sum(rows), 0.01);
        // The goods order was paid too, but it must not appear among the care orders.
        for (StatisticItemList.DetailsModel m : rows) {
            assertTrue(!goodsNo.equals(m.getOrderId()));
        }
    }

    @Test
    public void theMonthSwitchLoadsThePreviousAndNextMonths() {
        customer();
        soldCar(1, 6);
        OrderStatisticLeaderPageActivity page = page(hub(SALES_MANAGER), false, 0);
        String now = value(page, "天河店");
        // The sale made above gives the current month a figure of at least 1.
        assertTrue(Integer.parseInt(now) >= 1);

        Calendar c = Calendar.getInstance();
        // c is moved one month ahead to format the expected label of the next month.
        c.add(Calendar.MONTH, 1);
        TestSupport.click(page, R.id.iv_next_month);
        // The next month has no sales, so its figure reads "0".
        waitFor("next month", () -> "0".equals(value(page, "天河店")));
        assertEquals(String.format("%1$tY-%1$tm", c), TestSupport.text(page, R.id.tv_date_display));

        TestSupport.click(page, R.id.iv_prev_month);
        waitFor("this month again", () -> now.equals(value(page, "天河店")));
        // From the next month, c goes back two months to last month.
        c.add(Calendar.MONTH, -2);
        TestSupport.click(page, R.id.iv_prev_month);
        assertEquals(String.format("%1$tY-%1$tm", c), TestSupport.text(page, R.id.tv_date_display));
        waitFor("last month", () -> "0".equals(value(page, "天河店")));
        // Details opened from last month carry that month as year and month without a dash.
        details(page, "天河店", String.format("%1$tY%1$tm", c));
    }

    @Test
    public void aLeadersRoleDecidesThePreSaleAndAfterSalePages() {
        // Each of these roles gets a single page: after-sale for the service director and the
        // service manager, pre-sale for the sales manager.
        String[] leaders = {SERVICE_DIRECTOR, SALES_MANAGER, SERVICE_MANAGER};
        boolean[] afterSale = {true, false, true};
        for (int i = 0; i < leaders.length; i++) {
            OrderStatisticLeaderActivity hub = hub(leaders[i]);
            assertEquals(1, ((ViewPager) hub.findViewById(R.id.pager)).getAdapter().getCount());
            // Without a pre-sale page, the hub has no rb_statistic_pre_sale view.
            assertNull(hub.findViewById(R.id.rb_statistic_pre_sale));
            // fragmentView is expected to find the one page's fragment of the expected type.
            fragmentView(hub, afterSale[i] ? LeadStatisticAfterSaleFragment.class : LeadStatisticPreSaleFragment.class);
        }
    }

    @Test
    public void aLeadersFigureGrowsWhenAnOrderIsAdded() {
        OrderStatisticLeaderPageActivity page = page(hub(SERVICE_MANAGER), true, 1);
        // After-sale row 1 of the service manager opens the type 5 page.
        assertEquals(5, page.getIntent().getIntExtra("type", 0));
        int before = Integer.parseInt(value(page, "天河店"));

        agencyOrder(customer(), "1");
        // reset() drops the session, so the leader logs in again; the test expects null from
        // login.
        TestSupport.reset();
        assertNull(TestSupport.login(SERVICE_MANAGER, "123456"));
        // Reopening from the same intent reloads the figure, which has grown by the one agency
        // order.
        OrderStatisticLeaderPageActivity again = open(page.getIntent(), OrderStatisticLeaderPageActivity.class);
        assertEquals(before + 1, Integer.parseInt(value(again, "天河店")));
    }
}

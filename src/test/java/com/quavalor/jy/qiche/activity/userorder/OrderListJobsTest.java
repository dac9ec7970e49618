/*
 * Walks the customer's order lists kind by kind. Each test stores orders through the service APIs,
 * opens that kind's list screen through Mine and the order hub with orders, then drives tabs with
 * shows, rows with tapRow and row buttons with button. payableOrders covers kinds that have an
 * unpaid tab and commentOnlyOrders those that start on the to-comment tab; both end in
 * commentAndDelete, which also checks the stored order row. Lists load asynchronously, so each
 * check waits until a tab's fragment shows exactly the expected order numbers.
 */
package com.quavalor.jy.qiche.activity.userorder;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.TestSupport;
import com.quavalor.jy.qiche.activity.ServiceScreens;
import com.quavalor.jy.qiche.activity.agency.AgencyOrderDetailActivity;
import com.quavalor.jy.qiche.activity.goodsshop.CarGoodsConfirmOrderActivity;
import com.quavalor.jy.qiche.activity.goodsshop.CarGoodsOrderDetailActivity;
import com.quavalor.jy.qiche.activity.goodsshop.MallSupport;
import com.quavalor.jy.qiche.activity.insurance.InsuranceOrderDetailActivity;
import com.quavalor.jy.qiche.activity.newcar.NCBookingOrderDetailActivity;
import com.quavalor.jy.qiche.activity.newcar.NCConfirmOrderActivity;
import com.quavalor.jy.qiche.activity.newcar.NCOrderDetailActivity;
import com.quavalor.jy.qiche.activity.repair.RepairOrderDetailActivity;
import com.quavalor.jy.qiche.activity.scoreshop.IntegralGoodsOrderDetailActivity;
import com.quavalor.jy.qiche.activity.takecare.TCConfirmOrderActivity;
import com.quavalor.jy.qiche.activity.takecare.TCOrderDetailActivity;
import com.quavalor.jy.qiche.activity.user.AllOrderActivity;
import com.quavalor.jy.qiche.core.api.InsuranceApiImpl;
import com.quavalor.jy.qiche.core.api.MallApiImpl;
import com.quavalor.jy.qiche.core.api.NewCarApiImpl;
import com.quavalor.jy.qiche.core.api.RepairApiImpl;
import com.quavalor.jy.qiche.core.api.SystemApiImpl;
import com.quavalor.jy.qiche.core.api.TakeCareApiImpl;
import com.quavalor.jy.qiche.fragment.userorder.BaseMyOrderFragment;
import com.quavalor.jy.qiche.view.xlistview.XListView;
import com.viewpagerindicator.TabPageIndicator;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.quavalor.jy.qiche.TestSupport.call;
import static com.quavalor.jy.qiche.TestSupport.click;
import static com.quavalor.jy.qiche.TestSupport.ok;
import static com.quavalor.jy.qiche.TestSupport.waitFor;
import static com.quavalor.jy.qiche.activity.ServiceScreens.customerWithCar;
import static com.quavalor.jy.qiche.activity.ServiceScreens.firstCarId;
import static com.quavalor.jy.qiche.activity.goodsshop.MallSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The customer's eight order lists reached from Mine's "我的订单": tabs, rows, their buttons. */
@RunWith(RobolectricTestRunner.class)
public class OrderListJobsTest {

    @Before
    public void setUp() {
        // Stored data and login are reset so tab contents start empty.
        TestSupport.reset();
    }

    /** Lets replies still on their way (Main's home page, Mine's wallet) land before the next test starts. */
    @After
    public void settle() {
        TestSupport.idleFor(1000);
    }

    @Test
    public void newCarOrdersArePaidCommentedAndDeleted() throws Exception {
        // The orders below are placed as the customer created here.
        MallSupport.customer();
        // Two identical new-car orders; only the second gets the getAlipayInfo call, after which
        // it is expected on tab 1 while the first stays on tab 0.
        String unpaid = ok(r -> NewCarApiImpl.getDefault().ncOrderCommit(1, 1, 6, "", r)).optString("order_no");
        String paid = ok(r -> NewCarApiImpl.getDefault().ncOrderCommit(1, 1, 6, "", r)).optString("order_no");
        ok(r -> SystemApiImpl.getDefault().getAlipayInfo(paid, 1, 4, "5000", "", "0", r));
        // Hub row 0 is new cars, and type 1 goes on to the comment screen; the row's car_type_tv
        // must show the model text.
        payableOrders(0, 1, unpaid, paid, R.id.car_type_tv, "奥迪A4L 2024款 40 TFSI 时尚动感型",
                NCConfirmOrderActivity.class, NCOrderDetailActivity.class);
    }

    @Test
    public void viewingOrdersAreCommentedAndDeleted() throws Exception {
        String phone = MallSupport.customer();
        // This call's reply is not read, so the order number is looked up afterwards with
        // lastOrder for type 2.
        ok(r -> NewCarApiImpl.getDefault().addBookCarOrder(1, 1, 6, "冰川白", "看车人", phone, "2031-05-20", r));
        // Hub row 1; viewing orders have no payment step and start on tab 0, the to-comment tab.
        commentOnlyOrders(1, 2, lastOrder(phone, 2), R.id.car_color_tv, "冰川白", NCBookingOrderDetailActivity.class);
    }

    @Test
    public void maintenanceOrdersArePaidCommentedAndDeleted() throws Exception {
        customerWithCar("7");
        // Hub row 2 and type 3; the getAlipayInfo call with type 3 moves the second order out of
        // the unpaid tab.
        String unpaid = careOrder();
        String paid = careOrder();
        ok(r -> SystemApiImpl.getDefault().getAlipayInfo(paid, 3, 4, "298.00", "", "0", r));
        payableOrders(2, 3, unpaid, paid, R.id.base_maintain_items, "更换机油;",
                TCConfirmOrderActivity.class, TCOrderDetailActivity.class);
    }

    @Test
    public void repairOrdersAreCommentedAndDeleted() throws Exception {
        customerWithCar("7");
        // The number comes straight from the add reply; hub row 3, type 4, checked by its
        // description field.
        String orderNo = ok(r -> RepairApiImpl.getDefault().addRepairOrder(firstCarId(), 1, 7, "王先生", "13912345678",
                "2031-05-20", "14:00-15:00", "发动机故障灯亮", null, null, null, r)).optString("order_no");
        commentOnlyOrders(3, 4, orderNo, R.id.repair_description, "发动机故障灯亮", RepairOrderDetailActivity.class);
    }

    @Test
    public void insuranceOrdersAreQuotedConfirmedCommentedAndDeleted() throws Exception {
        // Insurance has its own flow: a not-quoted tab and a confirm step come before commenting,
        // so neither shared flow fits.
        String phone = customerWithCar("7");
        String orderNo = ok(r -> InsuranceApiImpl.getDefault().insuranceOrderAdd(firstCarId(), 1, 8, "1;102;", "1",
                "广州市天河区体育西路1号", r)).optString("order_no");
        // Here orders also checks that hub row 4 opens InsuranceOrderActivity.
        Activity screen = orders(4, InsuranceOrderActivity.class);
        XListView notQuoted = shows(screen, 0, orderNo);
        assertEquals("中国人保", rowText(notQuoted, 0, R.id.insurance_company));
        tapRow(notQuoted, 0);
        assertEquals(orderNo, started(InsuranceOrderDetailActivity.class).getStringExtra("order_no"));

        // A staff account logs in to quote, then the customer logs back in; login returns null on
        // success.
        assertNull(TestSupport.login("13900000008", "123456"));
        ok(r -> InsuranceApiImpl.getDefault().insuranceStaffQuote(orderNo, "4800", r));
        assertNull(TestSupport.login(phone, "abc123"));
        // Once quoted, the order shows on tab 1, where the first button confirms it.
        button(shows(screen, 1, orderNo), 0, R.id.action_btn1);    // 确认
        waitFor("the confirmed order to leave its tab", () -> fragment(screen, 1).isEmpty());
        // After confirming, it is commented from tab 2 and deleted from tab 3, with type 5.
        commentAndDelete(screen, 2, 3, orderNo, "5");
    }

    @Test
    public void pointsOrdersAreCommentedAndDeleted() throws Exception {
        String phone = MallSupport.customer();
        // Points orders spend points, so the customer is first given 1000; the row must then show
        // goods 2's points price.
        TestSupport.give(phone, "integral", 1000);
        ok(r -> MallApiImpl.getDefault().submitIntegralGoodsOrder(2, 1, 7, r));
        // Hub row 5, type 6; the number is looked up with lastOrder because the submit reply is
        // not read.
        commentOnlyOrders(5, 6, lastOrder(phone, 6), R.id.current_price_tv, "800积分",
                IntegralGoodsOrderDetailActivity.class);
    }

    @Test
    public void goodsOrdersArePaidCommentedAndDeleted() throws Exception {
        MallSupport.customer();
        // Goods 1 stays unpaid, while goods 2 is marked paid with its 259.00 price; hub row 6,
        // type 7, with the unpaid row's name checked.
        String unpaid = ok(r -> MallApiImpl.getDefault().submitGoodsOrder(1, 1, 7, r)).optString("order_no");
        String paid = ok(r -> MallApiImpl.getDefault().submitGoodsOrder(2, 1, 7, r)).optString("order_no");
        ok(r -> SystemApiImpl.getDefault().getAlipayInfo(paid, 7, 4, "259.00", "", "0", r));
        payableOrders(6, 7, unpaid, paid, R.id.goods_name_tv, "行车记录仪 1080P高清夜视",
                CarGoodsConfirmOrderActivity.class, CarGoodsOrderDetailActivity.class);
    }

    @Test
    public void agencyOrdersAreCommentedAndDeleted() throws Exception {
        String phone = customerWithCar("7");
        // agencyOrder places the order and returns its number; hub row 7, type 8.
        String orderNo = ServiceScreens.agencyOrder(phone, "1");
        commentOnlyOrders(7, 8, orderNo, R.id.service_type, "代办车辆年检", AgencyOrderDetailActivity.class);
    }

    // ---- rules ----

    @Test
    public void anOrderPaidFromItsListMovesFromUnpaidToUncommented() throws Exception {
        String phone = MallSupport.customer();
        // A balance of 1000 lets the confirm screen pay the 399.00 order from it.
        TestSupport.give(phone, "balance", 1000);
        String orderNo = ok(r -> MallApiImpl.getDefault().submitGoodsOrder(1, 1, 7, r)).optString("order_no");
        Activity screen = orders(6, CarGoodsStoreOrderActivity.class);
        // The first button on an unpaid row starts the confirm screen; that intent is then built
        // into a running activity.
        button(shows(screen, 0, orderNo), 0, R.id.action_btn1);    // 支付
        Intent pay = started(CarGoodsConfirmOrderActivity.class);
        Activity confirm = TestSupport.build(pay);
        waitFor("the order", () -> TestSupport.text(confirm, R.id.tv_real_pay).equals("实付款：¥399.00"));
        // The chosen option is the one the row later reports in payment_type_tv.
        click(confirm, R.id.rl_pay3);
        click(confirm, R.id.tv_commit_order);
        waitFor("the payment", confirm::isFinishing);
        // Results do not pass between these built activities on their own, so the confirm screen's
        // result is delivered to the list screen by hand.
        shadowOf(screen).receiveResult(pay, Activity.RESULT_OK, shadowOf(confirm).getResultIntent());

        // With the result in, the unpaid tab must empty and the order must appear on tab 1.
        waitFor("the unpaid tab to empty", () -> fragment(screen, 0).isEmpty());
        XListView uncommented = shows(screen, 1, orderNo);
        assertEquals("支付方式：余额支付", rowText(uncommented, 0, R.id.payment_type_tv));
    }

    @Test
    public void aDeletedOrderLeavesTheCustomersListsButStaysForTheStaff() throws Exception {
        String phone = MallSupport.customer();
        TestSupport.give(phone, "integral", 1000);
        ok(r -> MallApiImpl.getDefault().submitIntegralGoodsOrder(2, 1, 7, r));
        String orderNo = lastOrder(phone, 6);
        Activity screen = orders(5, PointsStoreOrderActivity.class);
        // The second button on the first tab deletes the order from the customer's lists.
        button(shows(screen, 0, orderNo), 0, R.id.action_btn2);    // 删除
        waitFor("the row to go", () -> fragment(screen, 0).isEmpty());

        // A freshly opened list screen is empty too, so the removal came from the server and not
        // only from the adapter.
        shows(orders(5, PointsStoreOrderActivity.class), 0);
        // Staff 7 logs in and must still read the order's detail: c must be 0, and the reply text
        // is the failure message.
        assertNull(TestSupport.login("13900000007", "123456"));
        JSONObject detail = call(r -> MallApiImpl.getDefault().integralOrderDetail(orderNo, r));
        assertEquals(detail.toString(), 0, detail.optInt("c", -1));
    }

    // ---- the flows the kinds share ----

    /**
     * New car, maintenance, goods: the unpaid order opens the confirm screen from its row and its pay
     * button; the paid one opens the detail, is commented, moves to 已完成 and is deleted there.
     */
    private static void payableOrders(int row, int type, String unpaid, String paid, int field, String shown,
                                      Class<? extends Activity> confirm, Class<? extends Activity> detail) throws Exception {
        // Passing null skips the check of which screen class opened.
        Activity screen = orders(row, null);
        XListView list = shows(screen, 0, unpaid);
        assertEquals(shown, rowText(list, 0, field));
        // Tapping the unpaid row and its first button must each start the confirm screen with that
        // order's number.
        tapRow(list, 0);
        assertEquals(unpaid, started(confirm).getStringExtra("order_no"));
        button(list, 0, R.id.action_btn1);
        assertEquals(unpaid, started(confirm).getStringExtra("order_no"));

        // The paid order sits on tab 1 and opens the detail screen instead.
        tapRow(shows(screen, 1, paid), 0);
        assertEquals(paid, started(detail).getStringExtra("order_no"));
        // Tab 1 is where the paid order is commented and tab 2 is the done tab; the type goes to
        // the comment screen as text.
        commentAndDelete(screen, 1, 2, paid, String.valueOf(type));
    }

    /** Viewing, repair, points, agency: the order opens its detail, is commented, moves to 已完成 and is deleted. */
    private static void commentOnlyOrders(int row, int type, String orderNo, int field, String shown,
                                          Class<? extends Activity> detail) throws Exception {
        Activity screen = orders(row, null);
        XListView list = shows(screen, 0, orderNo);
        assertEquals(shown, rowText(list, 0, field));
        tapRow(list, 0);
        assertEquals(orderNo, started(detail).getStringExtra("order_no"));
        // Orders with no payment step are commented on tab 0 and finish on tab 1.
        commentAndDelete(screen, 0, 1, orderNo, String.valueOf(type));
    }

    /** 评价 on the order in the tab, the comment written, then 删除 on it in the done tab. */
    private static void commentAndDelete(Activity screen, int tab, int doneTab, String orderNo, String type) {
        // Here the first row button opens the comment screen, which ServiceScreens.comment fills
        // and sends for the given type.
        button(shows(screen, tab, orderNo), 0, R.id.action_btn1);
        ServiceScreens.comment(screen, type);
        // The order must first leave its tab; the done tab must then show it alone before it is
        // deleted there.
        waitFor("the commented order to leave its tab", () -> fragment(screen, tab).isEmpty());
        button(shows(screen, doneTab, orderNo), 0, R.id.action_btn2);
        waitFor("the deleted order to go", () -> fragment(screen, doneTab).isEmpty());
        // The stored row remains after deletion, flagged with user_deleted and commented both
        // true; get(0) fails if the row is gone.
        JsonObject order = MallSupport.rows("orders", o -> o.get("order_no").getAsString().equals(orderNo)).get(0);
        assertTrue(order.get("user_deleted").getAsBoolean());
        assertTrue(order.get("commented").getAsBoolean());
    }

    // ---- screens ----

    /** Main → Mine → 我的订单 → the row of the kind: its order list screen. */
    private static Activity orders(int row, Class<? extends Activity> expected) throws Exception {
        // Every call starts from Mine again, so a second call builds a new list screen that loads
        // from the server.
        click(MallSupport.mine(), R.id.layout_my_order);
        // The hub's item click gets a null view, with position and id both set to the row.
        AllOrderActivity hub = TestSupport.build(MallSupport.started(AllOrderActivity.class));
        ((ListView) hub.findViewById(R.id.all_order_list)).performItemClick(null, row, row);
        // getNextStartedActivity also removes the intent, so later started() calls see only newer
        // screens.
        Intent next = shadowOf(hub).getNextStartedActivity();
        if (expected != null) {
            assertEquals(expected.getName(), next.getComponent().getClassName());
        }
        return TestSupport.build(next);
    }

    private static BaseMyOrderFragment fragment(Activity screen, int tab) {
        // The test reads the tab's view and state, so it relies on getItem returning the fragment
        // that is showing for that tab.
        ViewPager pager = screen.findViewById(R.id.fragmentviewpager);
        return (BaseMyOrderFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab);
    }

    /** Taps the tab and waits until its list shows exactly these orders (none: the empty page). */
    private static XListView shows(Activity screen, int tab, String... orderNos) {
        // The indicator's first child holds one view per tab; clicking one switches the pager like
        // a user tap.
        TabPageIndicator indicator = screen.findViewById(R.id.indicator);
        ((ViewGroup) indicator.getChildAt(0)).getChildAt(tab).performClick();
        BaseMyOrderFragment f = fragment(screen, tab);
        List<String> want = Arrays.asList(orderNos);
        // getView() is null until the fragment is created; no numbers means wait for the empty
        // page, otherwise the content must list exactly these numbers in this order.
        waitFor("tab " + tab + " to show " + want, () -> f.getView() != null
                && (want.isEmpty() ? f.isEmpty() : f.isContent() && shown(list(f)).equals(want)));
        return list(f);
    }

    private static XListView list(BaseMyOrderFragment f) {
        return f.getView().findViewById(R.id.list);
    }

    private static List<String> shown(XListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item != null) {
                // Each adapter item goes through Gson so its order_no can be read whatever its
                // model class; null items are skipped.
                out.add(new Gson().toJsonTree(item).getAsJsonObject().get("order_no").getAsString());
            }
        }
        return out;
    }

    /** The row's view as the list shows it (its buttons find their row through the list). */
    private static View row(XListView list, int index) {
        // The child index is row + headers − first visible position, e.g. row 0 with one header
        // and no scroll is child 1; wait until that child is laid out.
        waitFor("the row laid out", () -> list.getChildCount() > index + list.getHeaderViewsCount()
                - list.getFirstVisiblePosition());
        return list.getChildAt(index + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    private static String rowText(XListView list, int index, int id) {
        return ((TextView) row(list, index).findViewById(id)).getText().toString();
    }

    private static void button(XListView list, int index, int id) {
        row(list, index).findViewById(id).performClick();
    }

    private static void tapRow(XListView list, int index) {
        // Item clicks use adapter positions, so headers are added, and the shown row is passed as
        // the clicked view.
        int position = index + list.getHeaderViewsCount();
        list.performItemClick(row(list, index), position, position);
    }

    // ---- orders ----

    private static String lastOrder(String phone, int type) {
        // Newest order of that type for the phone, for calls whose reply is not read.
        return ServiceScreens.lastOrderOf(phone, type).get("order_no").getAsString();
    }

    /** A maintenance order at store 1 with adviser 7: 更换机油 (item 1). */
    private static String careOrder() {
        // Store 1, adviser 7 and item 1 at 298.00, the same amount the paid test then passes to
        // getAlipayInfo.
        return ok(r -> TakeCareApiImpl.getDefault().tcOrderCommit(firstCarId(), 1, 7, "25000", "1;", "298.00", "",
                "10:00-11:00", "2031-05-20", 1, r)).optString("order_no");
    }
}

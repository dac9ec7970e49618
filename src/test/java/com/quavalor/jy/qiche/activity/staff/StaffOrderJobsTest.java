/*
 * Robolectric tests that drive the staff order screens end to end against the test server state in
 * TestSupport, for the sales, sales-manager, service-adviser and agent accounts. Each test seeds
 * orders as a customer through the API singletons, switches login with as(), opens the role's
 * screen from the staff home, acts on a row or its detail screen and checks that the order moves
 * to the expected tab or that the customer sees the change. The helpers share one static field,
 * lastOpened: openRow records the intent that opened a detail screen, and handBack later returns
 * that screen's result to the list under the same intent.
 */
package com.quavalor.jy.qiche.activity.staff;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.TestSupport;
import com.quavalor.jy.qiche.activity.ManageActivity;
import com.quavalor.jy.qiche.activity.ServiceScreens;
import com.quavalor.jy.qiche.activity.agency.AgencyOrderDetailActivity;
import com.quavalor.jy.qiche.activity.goodsshop.CarGoodsOrderDetailActivity;
import com.quavalor.jy.qiche.activity.insurance.InsuranceOrderDetailActivity;
import com.quavalor.jy.qiche.activity.newcar.ModifyPriceActivity;
import com.quavalor.jy.qiche.activity.newcar.NCBookingOrderDetailActivity;
import com.quavalor.jy.qiche.activity.newcar.NCConfirmOrderActivity;
import com.quavalor.jy.qiche.activity.newcar.ReviewPriceActivity;
import com.quavalor.jy.qiche.activity.repair.RepairOrderDetailActivity;
import com.quavalor.jy.qiche.activity.scoreshop.IntegralGoodsOrderDetailActivity;
import com.quavalor.jy.qiche.activity.takecare.CareJobsTest;
import com.quavalor.jy.qiche.activity.takecare.TCConfirmOrderActivity;
import com.quavalor.jy.qiche.activity.takecare.TCOrderDetailActivity;
import com.quavalor.jy.qiche.core.api.AgencyApiImpl;
import com.quavalor.jy.qiche.core.api.InsuranceApiImpl;
import com.quavalor.jy.qiche.core.api.MallApiImpl;
import com.quavalor.jy.qiche.core.api.NewCarApiImpl;
import com.quavalor.jy.qiche.core.api.RepairApiImpl;
import com.quavalor.jy.qiche.core.api.SystemApiImpl;
import com.quavalor.jy.qiche.core.api.TakeCareApiImpl;
import com.quavalor.jy.qiche.models.StaffNCOrderListItem;

import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.function.Consumer;

import static com.quavalor.jy.qiche.TestSupport.call;
import static com.quavalor.jy.qiche.TestSupport.click;
import static com.quavalor.jy.qiche.TestSupport.ok;
import static com.quavalor.jy.qiche.TestSupport.text;
import static com.quavalor.jy.qiche.TestSupport.type;
import static com.quavalor.jy.qiche.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The staff order screens of each role, reached from the staff home, on customers' orders; their rules. */
@RunWith(RobolectricTestRunner.class)
public class StaffOrderJobsTest {

    /**
     * Login accounts of the four staff roles; eachRoleSeesOnlyItsOwnOrderScreens pins which
     * staff-home rows each account sees.
     */
    static final String SALES = "13900000006";
    static final String SERVICE = "13900000007";
    static final String AGENT = "13900000008";
    static final String MANAGER = "13900000004";
    /**
     * Shared staff password used by the one-argument as(); customers log in with the password they
     * were created with instead.
     */
    static final String PWD = "123456";

    @Before
    public void setUp() {
        // Clears session and server state before every test so orders and logins from an earlier
        // test cannot show up in these lists.
        TestSupport.reset();
    }

    @Test
    public void salesChangesTheNewCarPriceWithTheRowsChangeButton() {
        String customer = TestSupport.loggedInCustomer("abc123");
        String orderNo = newCarOrder();

        as(SALES);
        NewCarOrderActivity screen = fromStaffHome(R.id.layout_new_car_order, NewCarOrderActivity.class);
        ListView unpaid = tab(screen, 0, orderNo);
        // Asking the adapter for a fresh row view (null convertView) gives a clickable row with
        // its action button without the list having to lay itself out.
        View row = unpaid.getAdapter().getView(position(unpaid, orderNo), null, unpaid);
        assertEquals("修改价格", rowText(row, R.id.action_btn));
        row.findViewById(R.id.action_btn).performClick();
        // The row button, not a row click, starts the price screen, so the intent is taken here
        // directly instead of through openRow, and it is reused below to hand the result back.
        Intent change = shadowOf(screen).getNextStartedActivity();
        ModifyPriceActivity modify = Robolectric.buildActivity(ModifyPriceActivity.class, change).setup().get();
        waitFor("the order", () -> text(modify, R.id.tv_car_type).startsWith("奥迪A4L"));
        type(modify, R.id.et_modify_car_price, "27.8");
        type(modify, R.id.et_modify_ding_jin, "3000");
        type(modify, R.id.et_other_discount, "赠送一年保养");
        click(modify, R.id.tv_commit_order);
        waitFor("the change", modify::isFinishing);
        assertEquals("修改成功！", TestSupport.lastToast());
        // Delivering the price screen's result under the same intent is what makes the list drop
        // the row; the check on the next line runs without waiting, so the removal must happen as
        // the result arrives.
        shadowOf(screen).receiveResult(change, Activity.RESULT_OK, shadowOf(modify).getResultIntent());
        assertEquals(-1, position(unpaid, orderNo));
        // The changed order reappears in the second tab; tab() waits until it is listed there.
        tab(screen, 1, orderNo);

        as(customer, "abc123");
        NCConfirmOrderActivity pay = Robolectric.buildActivity(NCConfirmOrderActivity.class,
                new Intent().putExtra("order_no", orderNo)).setup().get();
        waitFor("the new earnest", () -> text(pay, R.id.tv_earnest).equals("订金：¥3000.00"));
        assertEquals("优惠价：¥27.80", text(pay, R.id.tv_current_price));
    }

    @Test
    public void theSalesManagerPassesTheNewPrice() {
        String customer = TestSupport.loggedInCustomer("abc123");
        String orderNo = newCarOrder();
        as(SALES);
        // Changes the price through the API with an empty earnest, so the sales step needs no
        // screen here; a reply code of 0 is success and the -1 default marks a missing code.
        assertEquals(0, call(r -> NewCarApiImpl.getDefault().ncStaffAlter(orderNo, "27.8", "", "赠送一年保养", r)).optInt("c", -1));

        // The right button passes the audit and moves the order to tab 1; audit also requires the
        // 27.8 price set just above.
        audit(orderNo, R.id.tv_right_btn, 1);

        as(customer, "abc123");
        NCConfirmOrderActivity pay = Robolectric.buildActivity(NCConfirmOrderActivity.class,
                new Intent().putExtra("order_no", orderNo)).setup().get();
        waitFor("the approved offer", () -> text(pay, R.id.tv_other_discount).equals("赠送一年保养"));
        assertEquals("优惠价：¥27.80", text(pay, R.id.tv_current_price));
    }

    @Test
    public void salesContactsAViewingCustomer() {
        String customer = TestSupport.loggedInCustomer("abc123");
        // A viewing booking for tomorrow is made while the customer is logged in, so it is that
        // customer's order the sales adviser later contacts.
        JSONObject reply = call(r -> NewCarApiImpl.getDefault().addBookCarOrder(1, 1, 6, "", "张先生",
                customer, tomorrow(), r));
        String orderNo = reply.optString("order_no");

        as(SALES);
        BrowseCarOrderActivity screen = fromStaffHome(R.id.layout_browse_car_order, BrowseCarOrderActivity.class);
        NCBookingOrderDetailActivity detail = openRow(screen, tab(screen, 0, orderNo), orderNo, NCBookingOrderDetailActivity.class);
        waitFor("the booking", () -> text(detail, R.id.tv_name).equals("张先生"));
        callCustomer(screen, detail, customer, orderNo);
        // Here the detail is fetched under the sales login, whereas the other contact tests switch
        // back to the customer first; a staff_status of 2 is what marking the order contacted
        // leaves.
        assertEquals(2, customerDetail(r -> NewCarApiImpl.getDefault().bookCarOrderDetail(orderNo, r)).optInt("staff_status"));
    }

    @Test
    public void theServiceAdviserAddsAnExtraItemToAMaintenanceOrder() {
        String customer = CareJobsTest.customerWithCar("25000");
        String orderNo = careOrder("14:00-15:00");

        as(SERVICE);
        MaintainCarOrderActivity screen = fromStaffHome(R.id.layout_maintain_car_order, MaintainCarOrderActivity.class);
        // Tab 0 holds unprocessed orders; the row opens the care order detail, where the adviser
        // can add an extra item.
        TCOrderDetailActivity detail = openRow(screen, tab(screen, 0, orderNo), orderNo, TCOrderDetailActivity.class);
        waitFor("the order", () -> text(detail, R.id.tv_order_no).contains(orderNo));
        type(detail, R.id.et_add_item, "更换雨刮片");
        type(detail, R.id.et_fill_price, "80");
        click(detail, R.id.tv_commit_order);
        waitFor("the extra item", detail::isFinishing);
        assertEquals("提交成功", TestSupport.lastToast());
        // Handing the result back refreshes the list so the next line can find the order in tab 1.
        handBack(screen, detail);
        tab(screen, 1, orderNo);

        as(customer, "abc123");
        TCConfirmOrderActivity pay = Robolectric.buildActivity(TCConfirmOrderActivity.class,
                new Intent().putExtra("order_no", orderNo)).setup().get();
        waitFor("the extra item", () -> text(pay, R.id.tv_addition_name).equals("更换雨刮片"));
        assertTrue(text(pay, R.id.tv_real_pay).contains("447.00")); // 0 + 128 + 239 + 80
    }

    @Test
    public void theServiceAdviserTakesARepairOrderByCallingTheCustomer() {
        String customer = CareJobsTest.customerWithCar("25000");
        // A repair order booked 12 days ahead, made under the customer login set up just before.
        String orderNo = call(r -> RepairApiImpl.getDefault().addRepairOrder(ServiceScreens.firstCarId(), 1, 7, "王先生",
                customer, CareJobsTest.day(12), "15:00-16:00", "空调不制冷", null, null, null, r)).optString("order_no");

        as(SERVICE);
        RepairCarOrderActivity screen = fromStaffHome(R.id.layout_repair_car_order, RepairCarOrderActivity.class);
        RepairOrderDetailActivity detail = openRow(screen, tab(screen, 0, orderNo), orderNo, RepairOrderDetailActivity.class);
        waitFor("the order", () -> text(detail, R.id.tv_repair_desc).equals("空调不制冷"));
        callCustomer(screen, detail, customer, orderNo);

        as(customer, "abc123");
        assertEquals(2, customerDetail(r -> RepairApiImpl.getDefault().repairOrderDetail(orderNo, r)).optInt("staff_status"));
    }

    @Test
    public void theAgentQuotesAnInsuranceOrder() {
        String customer = ServiceScreens.customerWithCar("7");
        // Creates the insurance order under the customer login; the order number is all the
        // agent's screen needs to find the row.
        String orderNo = call(r -> InsuranceApiImpl.getDefault().insuranceOrderAdd(ServiceScreens.firstCarId(), 1, 8,
                "1;102;", "1", "广州市天河区体育西路1号", r)).optString("order_no");

        as(AGENT);
        InsuranceOrderActivity screen = fromStaffHome(R.id.layout_insurance_order, InsuranceOrderActivity.class);
        InsuranceOrderDetailActivity detail = openRow(screen, tab(screen, 0, orderNo), orderNo, InsuranceOrderDetailActivity.class);
        waitFor("the order", () -> text(detail, R.id.tv_insurance_company).equals("中国人保"));
        type(detail, R.id.et_fill_price, "3560.5");
        click(detail, R.id.tv_commit_order);
        waitFor("the quote", detail::isFinishing);
        assertEquals("报价成功！", TestSupport.lastToast());
        handBack(screen, detail);
        tab(screen, 1, orderNo);

        as(customer, "abc123");
        // The customer-side detail needs these extras (status, title) to open in its customer mode
        // rather than the staff mode used by the agent.
        InsuranceOrderDetailActivity mine = Robolectric.buildActivity(InsuranceOrderDetailActivity.class, new Intent()
                .putExtra("order_no", orderNo).putExtra("status", 2).putExtra("titleId", R.string.unconfirmed)).setup().get();
        // The quote typed as 3560.5 comes back formatted to two decimals, so it reads 3560.50.
        waitFor("the quote", () -> text(mine, R.id.tv_insurance_price).equals("￥3560.50"));
    }

    @Test
    public void theServiceAdviserContactsAnAgencyCustomer() {
        String customer = ServiceScreens.customerWithCar("7");
        String orderNo = ServiceScreens.agencyOrder(customer, "3");

        as(SERVICE);
        AgentServiceOrderActivity screen = fromStaffHome(R.id.layout_agent_service_order, AgentServiceOrderActivity.class);
        AgencyOrderDetailActivity detail = openRow(screen, tab(screen, 0, orderNo), orderNo, AgencyOrderDetailActivity.class);
        waitFor("the order", () -> text(detail, R.id.tv_agency_item).equals("代办车辆过户"));
        callCustomer(screen, detail, customer, orderNo);

        as(customer, "abc123");
        assertEquals(2, customerDetail(r -> AgencyApiImpl.getDefault().orderDetail(orderNo, r)).optInt("staff_status"));
    }

    @Test
    public void and91TheServiceAdviserSeesGoodsOrdersByPaymentAndPointsOrders() {
        String customer = TestSupport.loggedInCustomer("abc123");
        String goodsNo = call(r -> MallApiImpl.getDefault().submitGoodsOrder(1, 1, 7, r)).optString("order_no");
        String paidNo = call(r -> MallApiImpl.getDefault().submitGoodsOrder(2, 1, 7, r)).optString("order_no");
        // Credits the balance before paying the second goods order from it, so that order lands in
        // the paid tab with the balance payment type.
        TestSupport.give(customer, "balance", 500);
        assertEquals(0, call(r -> SystemApiImpl.getDefault().getAlipayInfo(paidNo, 7, 3, "259.00", "", "0", r)).optInt("c", -1));
        // Points are credited before the points order is placed, since that order is paid in
        // points.
        TestSupport.give(customer, "integral", 300);
        String pointsNo = call(r -> MallApiImpl.getDefault().submitIntegralGoodsOrder(1, 1, 7, r)).optString("order_no");

        as(SERVICE);
        CarGoodsOrderActivity screen = fromStaffHome(R.id.layout_car_goods_order, CarGoodsOrderActivity.class);
        // Waiting for the unpaid order first makes sure the list has loaded, so the absence check
        // on the next line is not made against an empty list.
        ListView unpaid = tab(screen, 0, goodsNo);
        assertEquals(-1, position(unpaid, paidNo));
        ListView paid = tab(screen, 1, paidNo);
        View row = paid.getAdapter().getView(position(paid, paidNo), null, paid);
        assertTrue(rowText(row, R.id.payment_type_tv).contains("余额支付"));
        CarGoodsOrderDetailActivity detail = openRow(screen, paid, paidNo, CarGoodsOrderDetailActivity.class);
        waitFor("the goods order", () -> text(detail, R.id.tv_goods_name).equals("车载空气净化器"));

        ListView points = tab(screen, 2, pointsNo);
        // Counts the rows carrying the points order number, so a duplicated row fails the test as
        // well as a missing one.
        int count = 0;
        for (int i = 0; i < points.getAdapter().getCount(); i++) {
            Object item = points.getAdapter().getItem(i);
            count += item instanceof StaffNCOrderListItem && pointsNo.equals(((StaffNCOrderListItem) item).getOrder_no()) ? 1 : 0;
        }
        assertEquals(1, count);
        IntegralGoodsOrderDetailActivity pointsDetail = openRow(screen, points, pointsNo, IntegralGoodsOrderDetailActivity.class);
        waitFor("the points order", () -> text(pointsDetail, R.id.tv_goods_name).equals("免费洗车一次"));
    }

    @Test
    public void thePriceKeepsTwoDecimalsAndNeedsAPriceOrAnEarnest() {
        TestSupport.loggedInCustomer("abc123");
        String orderNo = newCarOrder();
        as(SALES);
        ModifyPriceActivity modify = Robolectric.buildActivity(ModifyPriceActivity.class, new Intent()
                .putExtra("order_no", orderNo).putExtra("status", 1).putExtra("position", 0)).setup().get();
        waitFor("the order", () -> text(modify, R.id.tv_car_type).startsWith("奥迪A4L"));
        // Typing a third decimal is cut back, not rounded: 27.856 becomes 27.85 and 3000.125
        // becomes 3000.12, with a toast about the two-decimal limit.
        type(modify, R.id.et_modify_car_price, "27.856");
        assertEquals("最多保留两位小数", TestSupport.lastToast());
        assertEquals("27.85", text(modify, R.id.et_modify_car_price));
        type(modify, R.id.et_modify_ding_jin, "3000.125");
        assertEquals("3000.12", text(modify, R.id.et_modify_ding_jin));

        // With both price and earnest cleared and only a discount text, submitting is refused: the
        // screen stays open and staff_status is left at 1.
        type(modify, R.id.et_modify_car_price, "");
        type(modify, R.id.et_modify_ding_jin, "");
        type(modify, R.id.et_other_discount, "赠送脚垫");
        click(modify, R.id.tv_commit_order);
        // Gives any request time to finish before checking that nothing was sent and the screen
        // was not closed.
        TestSupport.idleFor(300);
        assertFalse(modify.isFinishing());
        assertEquals(1, ServiceScreens.lastOrderOf(customerOf(orderNo), 1).get("staff_status").getAsInt());
    }

    @Test
    public void theManagerLeavingTheOrdersToCheckBeforeTheListArrivesMeetsNoError() {
        as(MANAGER);
        ManageActivity home = Robolectric.buildActivity(ManageActivity.class).setup().get();
        waitFor("the staff profile", () -> !text(home, R.id.tv_staff_duty).isEmpty());
        // Tapping the audit row only records the start intent; the screen is built inside the lock
        // below.
        click(home, R.id.layout_new_car_audit);
        Intent opened = shadowOf(home).getNextStartedActivity();
        // The server answers only once the manager has left the screen.
        synchronized (TestSupport.server()) {
            ActivityController<ManagerNewCarOrderActivity> screen =
                    Robolectric.buildActivity(ManagerNewCarOrderActivity.class, opened).setup();
            screen.pause().stop().destroy();
        }
        // Lets the held-back reply arrive after the screen is destroyed; the test passes as long
        // as handling that late reply throws nothing.
        TestSupport.idleFor(1500);
    }

    @Test
    public void anAuditNotPassedGoesBackToTheSalesToChangeAgain() {
        TestSupport.loggedInCustomer("abc123");
        String orderNo = newCarOrder();
        as(SALES);
        assertEquals(0, call(r -> NewCarApiImpl.getDefault().ncStaffAlter(orderNo, "27.8", "", "", r)).optInt("c", -1));
        // The left button fails the audit, moving the order to tab 2 of the manager's screen and
        // to tab 3 of the sales screen.
        audit(orderNo, R.id.tv_left_btn, 2);

        as(SALES);
        NewCarOrderActivity screen = fromStaffHome(R.id.layout_new_car_order, NewCarOrderActivity.class);
        ListView notPassed = tab(screen, 3, orderNo);
        assertEquals(ModifyPriceActivity.class, openRow(screen, notPassed, orderNo, ModifyPriceActivity.class).getClass());
    }

    @Test
    public void theExtraItemNeedsANameThenAPrice() {
        CareJobsTest.customerWithCar("25000");
        String orderNo = careOrder("15:00-16:00");
        as(SERVICE);
        // Built straight from the extras the list would pass, skipping the list, to test the
        // detail's checks on their own.
        TCOrderDetailActivity detail = Robolectric.buildActivity(TCOrderDetailActivity.class, new Intent()
                .putExtra("order_no", orderNo).putExtra("status", 1).putExtra("titleId", R.string.unprocessed)
                .putExtra("position", 0)).setup().get();
        waitFor("the order", () -> text(detail, R.id.tv_order_no).contains(orderNo));
        // Submitting with no item name is refused first; only once a name is typed does the
        // missing price get its own toast, so the name is checked before the price.
        click(detail, R.id.tv_commit_order);
        assertEquals("请添加增项！", TestSupport.lastToast());
        type(detail, R.id.et_add_item, "更换雨刮片");
        click(detail, R.id.tv_commit_order);
        assertEquals("请填写增项价格！", TestSupport.lastToast());
        TestSupport.idleFor(300);
        assertFalse(detail.isFinishing());
        // The refused submits leave the order unprocessed, so its staff_status is still 1.
        assertEquals(1, ServiceScreens.lastOrderOf(customerOf(orderNo), 3).get("staff_status").getAsInt());
    }

    @Test
    public void anEmptyQuoteIsRefused() {
        ServiceScreens.customerWithCar("7");
        String orderNo = call(r -> InsuranceApiImpl.getDefault().insuranceOrderAdd(ServiceScreens.firstCarId(), 1, 8,
                "1;", "1", "广州市天河区体育西路1号", r)).optString("order_no");
        as(AGENT);
        // Opened in staff mode (isFromStaff 1, unoffered title) so the quote field and submit
        // button apply.
        InsuranceOrderDetailActivity detail = Robolectric.buildActivity(InsuranceOrderDetailActivity.class, new Intent()
                .putExtra("order_no", orderNo).putExtra("status", 1).putExtra("titleId", R.string.unoffered)
                .putExtra("isFromStaff", 1).putExtra("position", 0)).setup().get();
        waitFor("the order", () -> text(detail, R.id.tv_insurance_company).equals("中国人保"));
        click(detail, R.id.tv_commit_order);
        // Submitting without a price shows the quote-first toast and keeps the screen open.
        assertEquals("请先进行报价！", TestSupport.lastToast());
        assertFalse(detail.isFinishing());
    }

    @Test
    public void eachRoleSeesOnlyItsOwnOrderScreens() {
        // The staff-home rows in the order that the strings in shown encode, one character per
        // row.
        int[] rows = {R.id.layout_new_car_order, R.id.layout_browse_car_order, R.id.layout_new_car_audit,
                R.id.layout_maintain_car_order, R.id.layout_repair_car_order, R.id.layout_agent_service_order,
                R.id.layout_car_goods_order, R.id.layout_insurance_order};
        String[] accounts = {SALES, MANAGER, SERVICE, AGENT};
        // Each string maps one account to the rows it sees, 1 for visible: for SALES, "11000000"
        // means only the new-car and browse-car rows show, and for AGENT, "00000001" means only
        // the insurance row.
        String[] shown = {"11000000", "00100000", "00011110", "00000001"};
        for (int a = 0; a < accounts.length; a++) {
            as(accounts[a]);
            ManageActivity home = Robolectric.buildActivity(ManageActivity.class).setup().get();
            waitFor("the staff profile", () -> !text(home, R.id.tv_staff_duty).isEmpty());
            StringBuilder seen = new StringBuilder();
            for (int id : rows) {
                seen.append(home.findViewById(id).getVisibility() == View.VISIBLE ? '1' : '0');
            }
            // The account is the failure message, so a mismatch names the role whose rows differ.
            assertEquals(accounts[a], shown[a], seen.toString());
        }
        as(SALES);
        assertEquals(41, call(r -> NewCarApiImpl.getDefault().ncManagerOrderList(1, 20, 2, r)).optInt("c", -1));
    }

    // ---- helpers ----

    /** The logged-in customer orders car 1 (store 1) with the sales adviser, as CarDetailActivity does. */
    static String newCarOrder() {
        return ok(r -> NewCarApiImpl.getDefault().ncOrderCommit(1, 1, 6, "", r)).optString("order_no");
    }

    /** The logged-in customer's care order at store 1 with 刘芳, 12 days ahead: items 3 and 9, package 2. */
    static String careOrder(String slot) {
        return ok(r -> TakeCareApiImpl.getDefault().tcOrderCommit(ServiceScreens.firstCarId(), 1, 7, "25000",
                "3;9;", "0.00", "2;", slot, CareJobsTest.day(12), 1, r)).optString("order_no");
    }

    /** The mobile of the order's customer, from the stand-in's state. */
    static String customerOf(String orderNo) {
        // Finds the order by its number in the server's orders, then its user by user_id, and
        // returns that user's mobile, which is the customer's login account.
        backend.State state = TestSupport.server();
        JsonObject order = state.first("orders", o -> orderNo.equals(o.get("order_no").getAsString()));
        return state.user(order.get("user_id").getAsInt()).get("mobile").getAsString();
    }

    static void as(String account) {
        as(account, PWD);
    }

    /** Logs in afresh, nothing of the previous user kept, as LoginActivity leaves it. */
    static void as(String account, String password) {
        // Resetting first keeps nothing of the previous session; login returning null is taken as
        // success.
        TestSupport.reset();
        assertNull(TestSupport.login(account, password));
    }

    /** The staff home (ManageActivity after login): the row must be shown; taps it and builds the screen. */
    static <T extends Activity> T fromStaffHome(int rowId, Class<T> type) {
        // A fresh staff home is built for the account logged in by the last as() call.
        ManageActivity home = Robolectric.buildActivity(ManageActivity.class).setup().get();
        // Row visibility is only checked once the duty text shows the staff profile has loaded.
        waitFor("the staff profile", () -> !text(home, R.id.tv_staff_duty).isEmpty());
        assertEquals(View.VISIBLE, home.findViewById(rowId).getVisibility());
        click(home, rowId);
        // The tap only records the start intent; TestSupport.open builds the target screen from
        // it.
        return TestSupport.open(shadowOf(home).getNextStartedActivity(), type);
    }

    /** Shows the tab of the order screen and waits for the order in its list. */
    static ListView tab(FragmentActivity screen, int index, String orderNo) {
        ((ViewPager) screen.findViewById(R.id.fragmentviewpager)).setCurrentItem(index);
        // The tag follows the pattern FragmentPagerAdapter gives its pages: the pager's view id
        // and the page index.
        Fragment page = screen.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.fragmentviewpager + ":" + index);
        ListView list = page.getView().findViewById(R.id.list);
        // Polls until the order is listed, so callers can rely on the returned list already
        // holding the row.
        waitFor("order " + orderNo + " in tab " + index, () -> position(list, orderNo) >= 0);
        return list;
    }

    /** The list position (headers counted) of the order's row, -1 when it is not listed. */
    static int position(ListView list, String orderNo) {
        // The adapter is checked on every pass, so a list with no adapter yet gives -1 instead of
        // throwing, which lets waitFor keep polling.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Rows that are not order items, such as headers, are skipped but still counted in the
            // position.
            if (item instanceof StaffNCOrderListItem && orderNo.equals(((StaffNCOrderListItem) item).getOrder_no())) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the order's row and builds the screen it opens. */
    static <T extends Activity> T openRow(Activity screen, ListView list, String orderNo, Class<T> type) {
        int pos = position(list, orderNo);
        // The position is passed as both position and id to the click listener.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        // Kept so handBack can return the detail's result under the same intent that opened it.
        lastOpened = shadowOf(screen).getNextStartedActivity();
        return TestSupport.open(lastOpened, type);
    }

    /**
     * Shared between openRow and handBack; each openRow overwrites it, so a handBack must follow
     * the openRow of the same screen.
     */
    static Intent lastOpened;

    /** The detail's phone button dials the customer, which marks the order contacted: it moves to tab 1. */
    static void callCustomer(FragmentActivity screen, Activity detail, String customer, String orderNo) {
        click(detail, R.id.tv_tel);
        // The phone button starts a dial intent whose data is tel: plus the customer's mobile.
        assertEquals("tel:" + customer, shadowOf(detail).getNextStartedActivity().getDataString());
        waitFor("the contact", detail::isFinishing);
        handBack(screen, detail);
        tab(screen, 1, orderNo);
    }

    /** The finished screen's result goes back to the list that opened it. */
    static void handBack(Activity screen, Activity finished) {
        // Delivers the finished screen's result with RESULT_OK under lastOpened; when a screen was
        // not opened through openRow, the caller delivers the result itself.
        shadowOf(screen).receiveResult(lastOpened, Activity.RESULT_OK, shadowOf(finished).getResultIntent());
    }

    /**
     * The store's sales manager, from the staff home's audit row, opens the unchecked order, taps the
     * button (pass or not) and sees the order move to the tab.
     */
    static void audit(String orderNo, int button, int toTab) {
        // Switching to the manager ends the sales session; callers switch back with as()
        // afterwards.
        as(MANAGER);
        ManagerNewCarOrderActivity screen = fromStaffHome(R.id.layout_new_car_audit, ManagerNewCarOrderActivity.class);
        ListView unchecked = tab(screen, 0, orderNo);
        ReviewPriceActivity review = openRow(screen, unchecked, orderNo, ReviewPriceActivity.class);
        // Waits for the modified price as 27.80 with the ten-thousand unit, so this helper only
        // fits orders the sales set to 27.8.
        waitFor("the new price", () -> text(review, R.id.tv_modified_price).equals("￥27.80万"));
        click(review, button);
        waitFor("the audit", review::isFinishing);
        assertEquals("提交成功！", TestSupport.lastToast());
        handBack(screen, review);
        // Handing the result back removes the order from the unchecked tab at once, before it is
        // looked for in the target tab.
        assertEquals(-1, position(unchecked, orderNo));
        tab(screen, toTab, orderNo);
    }

    static JSONObject customerDetail(Consumer<TestSupport.Result> request) {
        // Returns the reply's d object, or null when the reply has none, as optJSONObject does.
        return call(request).optJSONObject("d");
    }

    static String rowText(View root, int id) {
        // The id must belong to a TextView in the row, or the cast fails.
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }

    static String tomorrow() {
        // Now plus 86400000 ms, one day, formatted as yyyy-MM-dd; Locale.US keeps the digits ASCII
        // whatever the default locale.
        return new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US)
                .format(new java.util.Date(System.currentTimeMillis() + 86400000L));
    }
}

/*
 * Walks a customer from the Mine tab into the orders hub, the balance, points and red-envelope
 * screens and the claim screen, checking them against data seeded through the app's APIs and the
 * server's tables. setUp resets state and registers a customer through MallSupport.customer. Tests
 * then create orders, payments and claims through MallApiImpl, NewCarApiImpl, SystemApiImpl and
 * UserApiImpl before opening a screen. A screen is reached either by tapping a row of
 * MallSupport.mine() and building the activity MallSupport.started returns, or by building the
 * activity directly. settle idles after each test so late replies cannot reach the next one.
 */
package com.quavalor.jy.qiche.activity.user;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.TestSupport;
import com.quavalor.jy.qiche.ZZBaseFragment;
import com.quavalor.jy.qiche.activity.MainActivity;
import com.quavalor.jy.qiche.activity.goodsshop.MallSupport;
import com.quavalor.jy.qiche.activity.scoreshop.IntegralGoodsMallActivity;
import com.quavalor.jy.qiche.activity.userorder.AgentServiceOrderActivity;
import com.quavalor.jy.qiche.activity.userorder.BrowseCarOrderActivity;
import com.quavalor.jy.qiche.activity.userorder.CarGoodsStoreOrderActivity;
import com.quavalor.jy.qiche.activity.userorder.InsuranceOrderActivity;
import com.quavalor.jy.qiche.activity.userorder.MaintainCarOrderActivity;
import com.quavalor.jy.qiche.activity.userorder.NewCarOrderActivity;
import com.quavalor.jy.qiche.activity.userorder.PointsStoreOrderActivity;
import com.quavalor.jy.qiche.activity.userorder.RepairCarOrderActivity;
import com.quavalor.jy.qiche.core.api.MallApiImpl;
import com.quavalor.jy.qiche.core.api.NewCarApiImpl;
import com.quavalor.jy.qiche.core.api.SystemApiImpl;
import com.quavalor.jy.qiche.core.api.UserApiImpl;
import com.quavalor.jy.qiche.models.UserBonusModel;
import com.quavalor.jy.qiche.view.xlistview.XListView;
import com.viewpagerindicator.TabPageIndicator;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.quavalor.jy.qiche.TestSupport.call;
import static com.quavalor.jy.qiche.TestSupport.click;
import static com.quavalor.jy.qiche.TestSupport.ok;
import static com.quavalor.jy.qiche.TestSupport.text;
import static com.quavalor.jy.qiche.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From Mine: the orders hub and its shortcuts, balance, points, my red envelopes, claiming. */
@RunWith(RobolectricTestRunner.class)
public class OrdersHubAndWalletJobsTest {

    /**
     * The phone of the customer registered in setUp; userId and the envelope helpers look the user
     * up by it.
     */
    private String phone;

    @Before
    public void setUp() {
        TestSupport.reset();
        phone = MallSupport.customer();
    }

    /** Lets replies still on their way (Main's home page, Mine's wallet) land before the next test starts. */
    @After
    public void settle() {
        TestSupport.idleFor(1000);
    }

    @Test
    public void theHubOpensEachKindsOrdersAndMinesShortcutsOpenFourOfThem() throws Exception {
        AllOrderActivity hub = fromMine(R.id.layout_my_order, AllOrderActivity.class);
        ListView rows = hub.findViewById(R.id.all_order_list);
        List<Class<?>> kinds = Arrays.asList(NewCarOrderActivity.class, BrowseCarOrderActivity.class,
                MaintainCarOrderActivity.class, RepairCarOrderActivity.class, InsuranceOrderActivity.class,
                PointsStoreOrderActivity.class, CarGoodsStoreOrderActivity.class, AgentServiceOrderActivity.class);
        assertEquals(8, rows.getAdapter().getCount());
        for (int i = 0; i < kinds.size(); i++) {
            // A row built fresh by getView is enough for reading its title and passing to
            // performItemClick; no layout is needed.
            View row = rows.getAdapter().getView(i, null, rows);
            assertEquals(hub.getResources().getStringArray(R.array.order_types)[i],
                    ((TextView) row.findViewById(R.id.order_type_title)).getText().toString());
            rows.performItemClick(row, i, i);
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // screen its own tap started.
            assertEquals(kinds.get(i).getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        }

        MainActivity main = MallSupport.mine();
        int[] shortcuts = {R.id.layout_order_unpaid, R.id.layout_order_uncommented, R.id.layout_order_completed,
                R.id.layout_order_canceled};
        List<Class<? extends Activity>> targets = Arrays.asList(NewCarOrderActivity.class,
                MaintainCarOrderActivity.class, RepairCarOrderActivity.class, InsuranceOrderActivity.class);
        // shortcuts[i] pairs with targets.get(i): unpaid opens the new-car orders, uncommented the
        // maintenance orders, completed the repair orders and canceled the insurance orders.
        for (int i = 0; i < shortcuts.length; i++) {
            click(main, shortcuts[i]);
            MallSupport.started(targets.get(i));
        }
    }

    @Test
    public void aBalancePaymentShowsInMineAndTheBalanceHistory() throws Exception {
        TestSupport.give(phone, "balance", 1000);
        payGoodsFromBalance();
        MainActivity main = MallSupport.mine();
        // Mine's wallet figures arrive in a reply, so the test waits for the text instead of
        // reading it at once.
        waitFor("the wallet", () -> text(main, R.id.my_account_text).equals("601.0"));
        click(main, R.id.layout_account_balance);
        AccountBalanceActivity balance = TestSupport.build(MallSupport.started(AccountBalanceActivity.class));
        ListView list = balance.findViewById(R.id.balance_list);
        waitFor("the history", () -> list.getAdapter().getCount() == 1);
        assertEquals("当前余额：¥601.0", text(balance, R.id.user_balance));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("汽车用品订单余额支付", ((TextView) row.findViewById(R.id.tv_details_desc)).getText().toString());
        assertEquals("-399.00", ((TextView) row.findViewById(R.id.tv_details_value)).getText().toString());
    }

    @Test
    public void pointsEarnedByAPaymentAndSpentOnARedemptionThenTheRulesLeadToTheShop() throws Exception {
        TestSupport.give(phone, "balance", 1000);
        payGoodsFromBalance();                                                   // +399
        ok(r -> MallApiImpl.getDefault().submitIntegralGoodsOrder(1, 1, 7, r));  // -200
        MainActivity main = MallSupport.mine();
        waitFor("the wallet", () -> text(main, R.id.my_points_text).equals("199"));
        click(main, R.id.layout_my_points);
        AccountPointsActivity points = TestSupport.build(MallSupport.started(AccountPointsActivity.class));
        ListView list = points.findViewById(R.id.points_list);
        waitFor("the history", () -> list.getAdapter().getCount() == 2);
        assertEquals("当前积分：199", text(points, R.id.used_points));
        assertEquals(Arrays.asList("积分兑换免费洗车一次 -200", "汽车用品订单赠送积分 +399"), detailRows(list));

        click(points, R.id.action);
        PointsRuleActivity rules = TestSupport.build(MallSupport.started(PointsRuleActivity.class));
        // The rules screen lists 4 rules; its button opens the points shop and finishes itself.
        assertEquals(4, ((ListView) rules.findViewById(R.id.rule_list)).getAdapter().getCount());
        click(rules, R.id.goto_store_btn);
        MallSupport.started(IntegralGoodsMallActivity.class);
        assertTrue(rules.isFinishing());
    }

    @Test
    public void myRedEnvelopesAreCurrentUsedAndExpired() throws Exception {
        ok(r -> UserApiImpl.getDefault().userReceiveBonus(2, r));   // 保养优惠券, kept
        ok(r -> UserApiImpl.getDefault().userReceiveBonus(1, r));   // 购新车红包, spent on a car's earnest
        String orderNo = ok(r -> NewCarApiImpl.getDefault().ncOrderCommit(1, 1, 6, "", r)).optString("order_no");
        // The spent envelope ids are passed as a ";"-terminated list, here a single user_bonus id.
        String spent = userBonusId(1) + ";";
        ok(r -> SystemApiImpl.getDefault().getAlipayInfo(orderNo, 1, 4, "4500", spent, "500", r));
        expiredEnvelope();

        MainActivity main = MallSupport.mine();
        waitFor("the wallet", () -> text(main, R.id.my_red_envelope_text).equals("1"));
        click(main, R.id.layout_my_red_envelope);
        AccountRedEnvelopeActivity envelopes = TestSupport.build(MallSupport.started(AccountRedEnvelopeActivity.class));
        // Tab 0 lists current envelopes, tab 1 used ones and tab 2 expired ones.
        assertEquals(Arrays.asList("保养优惠券"), tabNames(envelopes, 0));
        assertEquals(Arrays.asList("购新车红包"), tabNames(envelopes, 1));
        assertEquals(Arrays.asList("春节红包"), tabNames(envelopes, 2));
    }

    @Test
    public void couponsFilteredByCityAndEnvelopesAreClaimed() throws Exception {
        EnvelopeActivity screen = fromMine(R.id.layout_attach_envelope, EnvelopeActivity.class);
        XListView coupons = pageList(screen, 0);
        waitFor("the coupons", () -> names(coupons).equals(Arrays.asList("保养优惠券", "车品满减券")));

        click(screen, R.id.action);
        View filter = screen.getSupportFragmentManager().findFragmentById(R.id.fl_content).getView();
        filter.findViewById(R.id.ll_city_choice).performClick();
        AdapterView<?> cities = filter.findViewById(R.id.gv_city);
        waitFor("the cities", () -> cities.getAdapter().getCount() == 4);    // 全部, 广州, 深圳, 佛山
        // Position 2 is the third city in the grid, 深圳; the view argument is null because the
        // click handler reads only the position.
        cities.performItemClick(null, 2, 2);
        filter.findViewById(R.id.tv_ok).performClick();
        waitFor("the coupons of 深圳", () -> names(coupons).equals(Arrays.asList("车品满减券")));
        claim(coupons, 0);
        waitFor("the claim", () -> names(coupons).isEmpty());
        // The claimed coupon leaves the list, so the filtered page ends up empty.
        assertEquals("领取成功，去我的钱包中查看", TestSupport.lastToast());

        click(screen, R.id.action);
        filter.findViewById(R.id.tv_reset).performClick();
        filter.findViewById(R.id.tv_ok).performClick();
        waitFor("all the coupons", () -> names(coupons).equals(Arrays.asList("保养优惠券", "车品满减券")));

        // The envelopes are page 1 of the pager; claiming index 1 removes that row and leaves the
        // first.
        click(screen, R.id.rb_envelope);
        XListView envelopes = pageList(screen, 1);
        waitFor("the envelopes", () -> names(envelopes).equals(Arrays.asList("购新车红包", "南山店开业红包")));
        claim(envelopes, 1);
        waitFor("the claim", () -> names(envelopes).equals(Arrays.asList("购新车红包")));
        // One claimed coupon plus one claimed envelope give 2 user_bonus rows for this user.
        assertEquals(2, MallSupport.rows("user_bonus", b -> b.get("user_id").getAsInt() == userId()).size());
    }

    @Test
    public void aCityListArrivingAfterTheEnvelopeScreenClosedIsIgnored() {
        ActivityController<EnvelopeActivity> controller = Robolectric.buildActivity(EnvelopeActivity.class).setup();
        EnvelopeActivity screen = controller.get();
        click(screen, R.id.action);
        // The server answers only once the screen is gone.
        synchronized (TestSupport.server()) {
            screen.getSupportFragmentManager().findFragmentById(R.id.fl_content).getView()
                    .findViewById(R.id.ll_city_choice).performClick();
            controller.pause().stop().destroy();
        }
        TestSupport.idleFor(1500);
    }

    // ---- rules ----

    @Test
    public void aClaimedEnvelopeIsCurrentAndCannotBeClaimedAgain() throws Exception {
        // A claimed coupon still shows on a new claim screen, marked "已领取". A second claim is
        // refused, and the coupon is listed as current in My red envelopes.
        EnvelopeActivity screen = Robolectric.buildActivity(EnvelopeActivity.class).setup().get();
        XListView coupons = pageList(screen, 0);
        waitFor("the coupons", () -> names(coupons).size() == 2);
        claim(coupons, 0);
        waitFor("the claim", () -> names(coupons).size() == 1);

        EnvelopeActivity again = Robolectric.buildActivity(EnvelopeActivity.class).setup().get();
        XListView list = pageList(again, 0);
        waitFor("the coupons", () -> names(list).size() == 2);
        // The first data row sits after the list's header views.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertTrue(((TextView) row.findViewById(R.id.tv_envelope_desc)).getText().toString().startsWith("已领取"));
        claim(list, 0);
        waitFor("the refusal", () -> "已领取".equals(TestSupport.lastToast()));
        // The refused second claim adds no user_bonus row.
        assertEquals(1, MallSupport.rows("user_bonus", b -> b.get("user_id").getAsInt() == userId()).size());

        AccountRedEnvelopeActivity mine = Robolectric.buildActivity(AccountRedEnvelopeActivity.class).setup().get();
        assertEquals(Arrays.asList("保养优惠券"), tabNames(mine, 0));
    }

    @Test
    public void anExpiredEnvelopeIsOnlyInTheExpiredTabAndNeitherClaimableNorOfferedOnAnOrder() throws Exception {
        // The expired envelope shows only in tab 2. Claiming its campaign again is refused, and a
        // new-car order offers no envelopes.
        expiredEnvelope();
        AccountRedEnvelopeActivity mine = Robolectric.buildActivity(AccountRedEnvelopeActivity.class).setup().get();
        assertEquals(Arrays.asList("春节红包"), tabNames(mine, 2));
        assertTrue(tabNames(mine, 0).isEmpty());

        // call is used instead of ok because this claim is expected to be refused; the reply's c
        // must be 41.
        assertEquals(41, call(r -> UserApiImpl.getDefault().userReceiveBonus(5, r)).optInt("c"));
        String orderNo = ok(r -> NewCarApiImpl.getDefault().ncOrderCommit(1, 1, 6, "", r)).optString("order_no");
        JSONObject detail = ok(r -> NewCarApiImpl.getDefault().ncOrderDetail(orderNo, r)).optJSONObject("d");
        assertEquals(0, detail.optJSONArray("bonus").length());
    }

    // ---- helpers ----

    private static <T extends Activity> T fromMine(int rowId, Class<T> type) throws Exception {
        click(MallSupport.mine(), rowId);
        return TestSupport.build(MallSupport.started(type));
    }

    /** A 399.00 goods order (行车记录仪 at store 1) paid from the balance. */
    private static void payGoodsFromBalance() {
        // Commits the goods order and pays "399.00" with no envelope ids ("") and an envelope
        // amount of "0".
        String orderNo = ok(r -> MallApiImpl.getDefault().submitGoodsOrder(1, 1, 7, r)).optString("order_no");
        ok(r -> SystemApiImpl.getDefault().getAlipayInfo(orderNo, 7, 3, "399.00", "", "0", r));
    }

    private int userId() {
        return MallSupport.user(phone).get("id").getAsInt();
    }

    /**
     * The first of this user's user_bonus rows for the campaign. get(0) throws if the user never
     * claimed it.
     */
    private int userBonusId(int campaign) {
        return MallSupport.rows("user_bonus", b -> b.get("user_id").getAsInt() == userId()
                && b.get("bonus_id").getAsInt() == campaign).get(0).get("id").getAsInt();
    }

    /** An envelope of 春节红包 (campaign 5), claimed while it ran; it ended on 2024-02-29. */
    private void expiredEnvelope() {
        // Inserted straight into user_bonus, without a claim through the API; used is false and
        // create_time falls inside the campaign.
        JsonObject ub = new JsonObject();
        ub.addProperty("user_id", userId());
        ub.addProperty("bonus_id", 5);
        ub.addProperty("used", false);
        ub.addProperty("create_time", "2024-02-01 09:00:00");
        TestSupport.server().insert("user_bonus", ub);
    }

    /** The envelope names the tab of AccountRedEnvelopeActivity lists, once it has loaded. */
    private static List<String> tabNames(AccountRedEnvelopeActivity screen, int tab) {
        // Taps the tab inside the indicator's first child, then waits on the page fragment the
        // pager adapter returns for that index.
        TabPageIndicator indicator = screen.findViewById(R.id.indicator);
        ((ViewGroup) indicator.getChildAt(0)).getChildAt(tab).performClick();
        ZZBaseFragment f = (ZZBaseFragment) fragment(screen, R.id.fragmentviewpager, tab);
        // Waits until the page shows either its empty state or content with names, so a page still
        // filling is never read as empty.
        waitFor("tab " + tab, () -> f.getView() != null && (f.isEmpty() || f.isContent() && !bonusNames(f).isEmpty()));
        return bonusNames(f);
    }

    private static List<String> bonusNames(Fragment f) {
        ListView list = f.getView().findViewById(R.id.list);
        List<String> out = new ArrayList<>();
        // Reads the adapter's items as UserBonusModel objects instead of reading row views.
        for (UserBonusModel m : TestSupport.items(list, UserBonusModel.class)) {
            out.add(m.getName());
        }
        return out;
    }

    private static Fragment fragment(Activity screen, int pagerId, int index) {
        ViewPager pager = screen.findViewById(pagerId);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
    }

    private static XListView pageList(EnvelopeActivity screen, int page) {
        Fragment f = fragment(screen, R.id.pager, page);
        // A page builds its view only after the pager creates it, so the view can still be null
        // right after setup.
        waitFor("the page", () -> f.getView() != null);
        return f.getView().findViewById(R.id.list);
    }

    /** The names the claim list shows (its adapter hands out no items, only rows). */
    private static List<String> names(XListView list) {
        List<String> out = new ArrayList<>();
        int headers = list.getHeaderViewsCount();
        // Only the rows between the headers and the footers are read. For example, with 1 header,
        // 2 coupons and 1 footer the count is 4 and i runs from 1 to 2.
        for (int i = headers; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.add(((TextView) row.findViewById(R.id.tv_envelope_name)).getText().toString());
        }
        return out;
    }

    private static void claim(XListView list, int index) {
        // The index counts data rows only; adding the header count turns it into a list position.
        // The view passed is null.
        int position = index + list.getHeaderViewsCount();
        list.performItemClick(null, position, position);
    }

    private static List<String> detailRows(ListView list) {
        List<String> out = new ArrayList<>();
        // Each entry is the description, a space, then the signed value, for example "积分兑换免费洗车一次
        // -200".
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.add(((TextView) row.findViewById(R.id.tv_details_desc)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_details_value)).getText());
        }
        return out;
    }
}

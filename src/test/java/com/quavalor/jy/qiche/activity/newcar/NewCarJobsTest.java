/*
 * Robolectric tests walk the new-car jobs from Home's grid through brand, series and car list to
 * the car detail. They then cover the screens the detail starts, namely the parameter sheet, the
 * cost calculator, booking a viewing and ordering with earnest payment, along with the two order
 * details that lead to the comment screen. There is no @Before, so each test resets state itself
 * through TestSupport.reset, customer() or calculator(). Each screen is built from the intent the
 * previous screen started, and started() checks that intent's class, so the extras are tested
 * exactly as passed. The step helpers at the end chain the detail's buttons to reach a loaded
 * calculator, booking or earnest screen, and results are checked both on screen and in the server
 * rows that actions leave.
 */
package com.quavalor.jy.qiche.activity.newcar;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.TestSupport;
import com.quavalor.jy.qiche.activity.ServiceScreens;
import com.quavalor.jy.qiche.activity.CommentActivity;
import com.quavalor.jy.qiche.activity.LoginActivity;
import com.quavalor.jy.qiche.activity.session.ConsultantSessionActivity;
import com.quavalor.jy.qiche.core.api.NewCarApiImpl;
import com.quavalor.jy.qiche.core.api.SystemApiImpl;
import com.quavalor.jy.qiche.models.NCParamConfigPage;
import com.quavalor.jy.qiche.models.SeriesModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static com.quavalor.jy.qiche.TestSupport.build;
import static com.quavalor.jy.qiche.TestSupport.call;
import static com.quavalor.jy.qiche.TestSupport.click;
import static com.quavalor.jy.qiche.TestSupport.lastToast;
import static com.quavalor.jy.qiche.TestSupport.pickDate;
import static com.quavalor.jy.qiche.TestSupport.text;
import static com.quavalor.jy.qiche.TestSupport.waitFor;
import static com.quavalor.jy.qiche.activity.newcar.CarTestSupport.carDetail;
import static com.quavalor.jy.qiche.activity.newcar.CarTestSupport.clickItem;
import static com.quavalor.jy.qiche.activity.newcar.CarTestSupport.customer;
import static com.quavalor.jy.qiche.activity.newcar.CarTestSupport.serverRow;
import static com.quavalor.jy.qiche.activity.newcar.CarTestSupport.started;
import static com.quavalor.jy.qiche.activity.newcar.CarTestSupport.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * New cars: Home's entry → brand → series → list → detail with its buttons, the parameter sheet, the
 * cost calculator, booking a viewing, ordering and paying the earnest, and the customer's two order details.
 * Car 1 of the seed: 奥迪A4L at store 1, 28.50万, earnest 5000, 2.0 L, 5 seats, colours 冰川白/曜石黑/星辰灰.
 */
@RunWith(RobolectricTestRunner.class)
public class NewCarJobsTest {

    /**
     * Full name of car 1, as both the car detail and the viewing order detail show it.
     */
    private static final String AUDI_A4L = "奥迪A4L 2024款 40 TFSI 时尚动感型";

    // ---- jobs ----

    @Test
    public void browseFromHomeByBrandThenSeriesThenCarList() {
        TestSupport.reset();
        // HOME_NEW_CAR is grid position 0, and homeEntry gives the intent Home starts for that
        // entry.
        Intent brandsIntent = ServiceScreens.homeEntry(CarTestSupport.HOME_NEW_CAR);
        SelectBrandActivity brands = build(brandsIntent);
        // At least 5 brands must be loaded before the first is tapped; the tap loads that brand's
        // series into the second list.
        clickItem(waitRows(brands, R.id.lv_all_board, 5), 0);

        ListView series = waitRows(brands, R.id.lv_series, 2);
        // The loop scans every series row for the short name; a4l stays -1 if none matches, and a
        // later match would replace an earlier one.
        int a4l = -1;
        for (int i = 0; i < CarTestSupport.rows(series); i++) {
            if ("奥迪A4L".equals(((SeriesModel) series.getAdapter().getItem(i)).getShort_name())) {
                a4l = i;
            }
        }
        clickItem(series, a4l);
        Intent listIntent = started(brands, NewCarListActivity.class);
        // store_type 1 travels down the chain: the list receives it and hands it on to the detail
        // below.
        assertEquals(1, listIntent.getIntExtra("store_type", 0));

        NewCarListActivity list = build(listIntent);
        ListView cars = waitRows(list, R.id.lv_car, 1);
        // rows leaves out headers and footers, so exactly one car of this series is listed.
        assertEquals(1, CarTestSupport.rows(cars));
        clickItem(cars, 0);
        Intent detail = started(list, CarDetailActivity.class);
        assertEquals(1, detail.getIntExtra("car_id", 0));
        assertEquals(1, detail.getIntExtra("store_type", 0));
    }

    @Test
    public void aSecondBrandTappedBeforeTheFirstsSeriesCameShowsOnlyItsOwnSeries() {
        TestSupport.reset();
        SelectBrandActivity brands = build(ServiceScreens.homeEntry(CarTestSupport.HOME_NEW_CAR));
        ListView all = waitRows(brands, R.id.lv_all_board, 5);
        clickItem(all, 0); // 奥迪
        // The second tap lands before the first brand's series arrive, so both requests are
        // outstanding at once.
        clickItem(all, 1); // 宝马, before 奥迪's series are in
        ListView series = waitRows(brands, R.id.lv_series, 2);
        // Idling 500 ms lets the first brand's late answer arrive; if the screen applied it, the
        // series would no longer be the second brand's two and the check below would fail.
        TestSupport.idleFor(500);
        List<String> names = new ArrayList<>();
        for (SeriesModel s : TestSupport.items(series, SeriesModel.class)) {
            names.add(s.getShort_name());
        }
        assertEquals(Arrays.asList("宝马3系", "宝马X3"), names);
    }

    @Test
    public void carDetailShowsPhotosAndTakesColourAdviserFavouriteCartChatAndCall() {
        String phone = customer();
        // Car 1 at store type 1, loaded; its three photos give the counter 1/3 on the first.
        CarDetailActivity detail = carDetail(1, 1);
        assertEquals(AUDI_A4L, text(detail, R.id.tv_car_type));
        assertEquals("1/3", text(detail, R.id.tv_image_num));

        click(detail, R.id.rl_select_car_color);
        // The colour dialog uses a list with the id lv_cities, and row 1 is the second of the
        // seed's colours.
        clickItem(ShadowDialog.getLatestDialog().findViewById(R.id.lv_cities), 1);
        assertEquals("曜石黑", text(detail, R.id.tv_car_color));

        // pickFirstAdviser returns the picker's result intent, and its staff_tel and staff_id are
        // then expected in the chat, the call and the cart row.
        Intent picked = ServiceScreens.pickFirstAdviser(detail);
        String adviserPhone = picked.getStringExtra("staff_tel");
        assertEquals(picked.getStringExtra("staff_name"), text(detail, R.id.tv_adviser_name));

        // The toolbar action adds a favourite; the server row must carry this user, type 2 and
        // item_id 1, the car's id.
        click(detail, R.id.action);
        waitFor("the favourite", () -> "收藏成功".equals(lastToast()));
        // Server rows refer to users by id, so the id is looked up in the user row for this
        // mobile.
        int userId = CarTestSupport.user(phone).get("id").getAsInt();
        assertNotNull(serverRow("favourites", f -> f.get("user_id").getAsInt() == userId
                && f.get("type").getAsInt() == 2 && f.get("item_id").getAsInt() == 1));

        // The cart row records the chosen adviser's staff_id along with the car as goods_id 1.
        click(detail, R.id.tv_add_cart);
        waitFor("the cart", () -> "添加到购物车成功".equals(lastToast()));
        assertNotNull(serverRow("cart", c -> c.get("user_id").getAsInt() == userId && c.get("goods_id").getAsInt() == 1
                && c.get("staff_id").getAsInt() == picked.getIntExtra("staff_id", 0)));

        click(detail, R.id.tv_session);
        // Chat opens with the adviser's mobile as fid.
        assertEquals(adviserPhone, started(detail, ConsultantSessionActivity.class).getStringExtra("fid"));
        click(detail, R.id.tv_tel);
        // Calling opens the dialer with ACTION_DIAL rather than placing the call, and the tel: URI
        // carries the adviser's mobile.
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + adviserPhone, dial.getData().toString());
    }

    @Test
    public void parameterSheetOfTheCar() {
        TestSupport.reset();
        CarDetailActivity detail = carDetail(1, 1);
        click(detail, R.id.rl_query_params);
        // The sheet screen is built from the intent the detail started.
        NCParamConfigActivity params = build(started(detail, NCParamConfigActivity.class));
        ExpandableListView list = params.findViewById(R.id.exp_list);
        // The adapter appears only once the parameters arrive, so a null adapter means the sheet
        // is not loaded yet.
        waitFor("the parameter groups", () -> list.getExpandableListAdapter() != null);
        ExpandableListAdapter sheet = list.getExpandableListAdapter();
        assertEquals(3, sheet.getGroupCount());
        assertEquals("基本参数", sheet.getGroup(0));
        // Child 3 of group 0 is the seats row; its bean carries both the name and the value.
        NCParamConfigPage.ListBean seats = (NCParamConfigPage.ListBean) sheet.getChild(0, 3);
        assertEquals("座位数", seats.getName());
        assertEquals("5座", seats.getValue());
    }

    @Test
    public void costCalculatorAddsTheCarPriceAndTheFeesAndRecomputesOnAToggle() {
        CarCalculateActivity calc = calculator();
        // The bare price 28.50万 is 285000, shown as a double.
        assertEquals("裸车价格：285000.0", text(calc, R.id.tv_car_price));
        // purchase tax 24368 + compulsory insurance 950 + travel tax 480 + licence 500
        assertEquals("311298.0(元)", text(calc, R.id.tv_total_price));
        // Tapping a fee row toggles it: the first tap adds the fee and the second removes it,
        // returning the total to 311298.
        tapFee(calc, VEHICLE_DAMAGE);
        // Vehicle damage adds 3560: 459 + 1.088% × 285000 = 459 + 3100.8 = 3559.8, rounded.
        assertEquals("314858.0(元)", text(calc, R.id.tv_total_price));
        tapFee(calc, VEHICLE_DAMAGE);
        assertEquals("311298.0(元)", text(calc, R.id.tv_total_price));
    }

    @Test
    public void bookAViewingWithTheChosenAdviser() {
        String phone = customer();
        NCBookingOrderActivity booking = bookingScreen();
        // The contact phone is prefilled with the logged-in customer's mobile.
        assertEquals(phone, text(booking, R.id.et_phone));
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // pickDate returns the day text it set, so the field must show exactly that text.
        String day = pickDate(booking, R.id.et_book_time, tomorrow);
        assertEquals(day, text(booking, R.id.et_book_time));

        click(booking, R.id.tv_commit_order);
        waitFor("the booking", () -> "订单提交成功！".equals(lastToast()));
        // After the success toast a dialog is left showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The booking is stored as an order of type 2, and the contact phone picks out this
        // customer's order.
        JsonObject order = serverRow("orders", o -> o.get("type").getAsInt() == 2
                && phone.equals(CarTestSupport.str(o, "contact_phone")));
        assertEquals(day, order.get("arrive_time").getAsString());
        // The colour comes from the row bookingScreen picked on the detail.
        assertEquals("曜石黑", order.get("color").getAsString());
        assertEquals(1, order.get("car_id").getAsInt());
    }

    @Test
    public void orderTheCarAndPayTheEarnestFromTheWallet() {
        String phone = customer();
        // A balance of 8000 covers the 5000 earnest and leaves 8000 − 5000 = 3000 after paying.
        TestSupport.give(phone, "balance", 8000);
        JsonObject envelope = new JsonObject(); // 购新车红包, 500 yuan at store 1
        envelope.addProperty("user_id", CarTestSupport.user(phone).get("id").getAsInt());
        envelope.addProperty("bonus_id", 1);
        envelope.addProperty("used", false);
        // An unused bonus is inserted straight into the user's bonus rows, and it becomes the
        // single envelope the earnest screen lists.
        TestSupport.server().insert("user_bonus", envelope);
        NCConfirmOrderActivity confirm = confirmScreen();
        assertEquals("订金：¥5000.00", text(confirm, R.id.tv_earnest));
        assertEquals("实付款：¥5000.00", text(confirm, R.id.tv_real_pay));

        ListView envelopes = confirm.findViewById(R.id.lv_envelope);
        assertEquals(1, envelopes.getAdapter().getCount());
        // The row is created through the adapter's getView, and clicking its checkbox reaches the
        // screen's amount logic.
        CheckBox tick = envelopes.getAdapter().getView(0, null, envelopes).findViewById(R.id.cb_envelope);
        tick.performClick();
        // The new amount appears only after the main looper is idled; ticking takes 500 off 5000
        // for 4500, and unticking restores 5000.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("实付款：¥4500.00", text(confirm, R.id.tv_real_pay));
        tick.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("实付款：¥5000.00", text(confirm, R.id.tv_real_pay));

        // rl_pay3 is the wallet option, as the stored pay_method below confirms.
        click(confirm, R.id.rl_pay3);
        click(confirm, R.id.tv_commit_order);
        waitFor("the payment", () -> "支付成功".equals(lastToast()));
        // The order already exists when the earnest screen opens, and its number is in that
        // screen's intent.
        String orderNo = confirm.getIntent().getStringExtra("order_no");
        JsonObject order = serverRow("orders", o -> orderNo.equals(CarTestSupport.str(o, "order_no")));
        // A paid earnest sets user_status to 2, where the failed payment test leaves it at 1; the
        // balance drops by the full 5000 because the envelope was unticked, and a balance log row
        // names the order.
        assertEquals(2, order.get("user_status").getAsInt());
        assertEquals("余额支付", order.get("pay_method").getAsString());
        assertEquals(3000, CarTestSupport.user(phone).get("balance").getAsDouble(), 0.001);
        assertNotNull(serverRow("balance_log", b -> orderNo.equals(CarTestSupport.str(b, "order_no"))));
    }

    @Test
    public void newCarOrderDetailOfAPaidOrderLeadsToTheComment() {
        customer();
        // The order is created and paid through the API instead of the screens; the extras below
        // are those the to-comment tab passes.
        String orderNo = call(r -> NewCarApiImpl.getDefault().ncOrderCommit(1, 10, 10, "", r)).optString("order_no");
        JSONObject paid = call(r -> SystemApiImpl.getDefault().getAlipayInfo(orderNo, 1, 4, "1000", "", "0", r));
        // The whole answer is the assertion message, so a failing code shows what the server said.
        assertEquals(paid.toString(), 0, paid.optInt("c"));

        // as the new-car orders' "to comment" tab opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NCOrderDetailActivity.class)
                .putExtra("order_no", orderNo).putExtra("status", 2).putExtra("titleId", R.string.text_uncommented)
                .putExtra("position", 0);
        NCOrderDetailActivity detail = build(intent);
        waitFor("the order", () -> !text(detail, R.id.tv_car_type).isEmpty());
        // The 1000 given to the payment call shows as ￥1000.00元.
        assertEquals("￥10.58万", text(detail, R.id.tv_car_price));
        assertEquals("￥1000.00元", text(detail, R.id.tv_car_bargain));
        assertEquals("到店支付", text(detail, R.id.tv_pay_way));
        assertEquals("孙浩", text(detail, R.id.tv_adviser_name));

        click(detail, R.id.tv_commit_order);
        Intent comment = started(detail, CommentActivity.class);
        // orderType is text: "1" for this new-car order and "2" for the viewing order in the next
        // test.
        assertEquals("1", comment.getStringExtra("orderType"));
        assertEquals(orderNo, comment.getStringExtra("orderNo"));
        // The 10 passed to ncOrderCommit comes back as the comment's staffId.
        assertEquals(10, comment.getIntExtra("staffId", 0));
    }

    @Test
    public void viewingOrderDetailShowsTheBookingAndLeadsToTheComment() {
        String phone = customer();
        // The viewing is booked through the API; its name and date show on the detail, and its 6
        // comes back as the comment's staffId.
        JSONObject added = call(r -> NewCarApiImpl.getDefault().addBookCarOrder(1, 1, 6, "冰川白", "看车人", phone,
                "2031-05-20", r));
        assertEquals(added.toString(), 0, added.optInt("c"));
        // The order number is read from the stored row, matched by type 2 and the contact phone.
        String orderNo = serverRow("orders", o -> o.get("type").getAsInt() == 2
                && phone.equals(CarTestSupport.str(o, "contact_phone"))).get("order_no").getAsString();

        // as the viewing orders' "to comment" tab opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NCBookingOrderDetailActivity.class)
                .putExtra("order_no", orderNo).putExtra("status", 1).putExtra("titleId", R.string.text_uncommented)
                .putExtra("position", 0);
        NCBookingOrderDetailActivity detail = build(intent);
        waitFor("the order", () -> !text(detail, R.id.tv_car_type).isEmpty());
        assertEquals(AUDI_A4L, text(detail, R.id.tv_car_type));
        assertEquals("看车人", text(detail, R.id.tv_name));
        assertEquals("2031-05-20", text(detail, R.id.tv_book_time));
        assertEquals("陈晓峰", text(detail, R.id.tv_adviser_name));

        click(detail, R.id.tv_commit_order);
        Intent comment = started(detail, CommentActivity.class);
        assertEquals("2", comment.getStringExtra("orderType"));
        assertEquals(6, comment.getIntExtra("staffId", 0));
    }

    // ---- rules ----

    @Test
    public void calculatorTotalsForTwoSelections() {
        CarCalculateActivity calc = calculator();
        tapFee(calc, VEHICLE_DAMAGE);
        tapFee(calc, ROBBERY);
        // 311298 + vehicle damage (459 + 1.088% of the price) 3560 + robbery and theft (459 + 0.49%) 1856
        assertEquals("316714.0(元)", text(calc, R.id.tv_total_price));
        tapFee(calc, VEHICLE_DAMAGE);
        tapFee(calc, ROBBERY);

        // Third party opens a choice dialog, and item 6 is the amount the comment below names.
        tapFee(calc, THIRD_PARTY);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6);
        tapFee(calc, NON_DEDUCTIBLE);
        // 311298 + third party "赔付额度100万" 2242 + non-deductible 20% of (3560 + 2242) 1160
        assertEquals("314700.0(元)", text(calc, R.id.tv_total_price));
    }

    @Test
    public void bookingRefusesAPastDateAndAnIncompleteForm() {
        customer();
        NCBookingOrderActivity booking = bookingScreen();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // A past date is refused with a toast and leaves the field empty.
        pickDate(booking, R.id.et_book_time, yesterday);
        assertEquals("设置日期应大于当前日期", lastToast());
        assertEquals("", text(booking, R.id.et_book_time));

        // With the date still empty, submitting is refused as incomplete.
        click(booking, R.id.tv_commit_order);
        assertEquals("请完善预约信息", lastToast());
    }

    @Test
    public void orderingNeedsALoginAndAnAdviser() {
        TestSupport.reset();
        CarDetailActivity loggedOut = carDetail(1, 1);
        // When logged out, ordering starts the login screen before any adviser check is made.
        click(loggedOut, R.id.tv_commit_order);
        started(loggedOut, LoginActivity.class);

        // customer() resets and logs in a new customer, and a fresh detail is built for that
        // session.
        customer();
        CarDetailActivity detail = carDetail(1, 1);
        click(detail, R.id.tv_commit_order);
        assertEquals("请先选择顾问", lastToast());
        click(detail, R.id.tv_order_car);
        assertEquals("请先选择顾问", lastToast());
        // Idling 300 ms gives any late start a chance to show up, so the null check covers
        // asynchronous starts too.
        TestSupport.idleFor(300);
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void earnestPaymentNeedsAWayAndEnoughBalanceAndAlipayComesBackUnpaid() {
        String phone = customer();
        // A balance of 4999 is one short of the 5000 earnest.
        TestSupport.give(phone, "balance", 4999);
        NCConfirmOrderActivity confirm = confirmScreen();
        String orderNo = confirm.getIntent().getStringExtra("order_no");
        // This toast is there right after the click, while the two refusals below have to wait for
        // the server.
        click(confirm, R.id.tv_commit_order);
        assertEquals("请先选择支付方式", lastToast());

        click(confirm, R.id.rl_pay3);
        click(confirm, R.id.tv_commit_order);
        waitFor("the refusal", () -> "余额不足".equals(lastToast()));

        click(confirm, R.id.rl_pay1);
        click(confirm, R.id.tv_commit_order);
        // The Alipay path answers with a failure here; the order stays at user_status 1 and the
        // balance stays at 4999.
        waitFor("the Alipay answer", () -> "支付失败".equals(lastToast()));
        JsonObject order = serverRow("orders", o -> orderNo.equals(CarTestSupport.str(o, "order_no")));
        assertEquals(1, order.get("user_status").getAsInt());
        assertEquals(4999, CarTestSupport.user(phone).get("balance").getAsDouble(), 0.001);
    }

    // ---- steps ----

    /** Flat positions of the commercial insurance rows (group 0 and its 4 rows come first). */
    private static final int THIRD_PARTY = 6;
    /**
     * Group 0's header sits at 0 and its rows at 1–4, so group 1's header is at 5 and its rows
     * start at 6.
     */
    private static final int VEHICLE_DAMAGE = 7;
    private static final int NON_DEDUCTIBLE = 8;
    private static final int ROBBERY = 9;

    /**
     * Resets state, so the calculator is reached logged out; it is ready once the total text is
     * filled.
     */
    private static CarCalculateActivity calculator() {
        TestSupport.reset();
        CarDetailActivity detail = carDetail(1, 1);
        click(detail, R.id.calculate);
        CarCalculateActivity calc = build(started(detail, CarCalculateActivity.class));
        waitFor("the calculator", () -> !text(calc, R.id.tv_total_price).isEmpty());
        return calc;
    }

    private static void tapFee(CarCalculateActivity calc, int flatPosition) {
        // The flat position goes to clickItem, which also counts the list's header views in the
        // position it taps.
        clickItem(calc.findViewById(R.id.exp_list), flatPosition);
    }

    /** Car 1 in 曜石黑 with the first adviser → "预约看车", loaded. */
    private static NCBookingOrderActivity bookingScreen() {
        // Colour row 1 and the first adviser are chosen first, since the booking button refuses
        // without an adviser, as orderingNeedsALoginAndAnAdviser shows.
        CarDetailActivity detail = carDetail(1, 1);
        click(detail, R.id.rl_select_car_color);
        clickItem(ShadowDialog.getLatestDialog().findViewById(R.id.lv_cities), 1);
        ServiceScreens.pickFirstAdviser(detail);
        click(detail, R.id.tv_order_car);
        NCBookingOrderActivity booking = build(started(detail, NCBookingOrderActivity.class));
        // The booking page is ready once the adviser name is filled.
        waitFor("the booking page", () -> !text(booking, R.id.tv_adviser_name).isEmpty());
        return booking;
    }

    /** Car 1 with the first adviser → "立即下单" → the earnest screen, loaded. */
    private static NCConfirmOrderActivity confirmScreen() {
        CarDetailActivity detail = carDetail(1, 1);
        ServiceScreens.pickFirstAdviser(detail);
        click(detail, R.id.tv_commit_order);
        // The detail starts the earnest screen only after the server answers the order, so the
        // start is polled with peek, which leaves the intent for started() to take.
        waitFor("the order", () -> shadowOf(detail).peekNextStartedActivity() != null);
        NCConfirmOrderActivity confirm = build(started(detail, NCConfirmOrderActivity.class));
        waitFor("the earnest", () -> !text(confirm, R.id.tv_earnest).isEmpty());
        return confirm;
    }
}

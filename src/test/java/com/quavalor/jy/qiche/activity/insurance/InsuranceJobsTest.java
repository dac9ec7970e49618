/*
 * Robolectric tests drive the insurance jobs through their screens and through InsuranceApiImpl,
 * starting each test from reset state with a fresh customer who owns a car. CarInsuranceActivity
 * collects store, adviser and address and passes them as intent extras to SelectInsuranceActivity,
 * which submits the chosen insurer and cover items as an order. The store's agent then quotes the
 * order through the API, and InsuranceOrderDetailActivity lets the customer confirm the quote and
 * later comment. The helpers build each screen with the extras its caller would pass. quote()
 * switches the logged-in user to the agent and back, so callers can keep acting as the customer
 * afterwards.
 */
package com.quavalor.jy.qiche.activity.insurance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.TestSupport;
import com.quavalor.jy.qiche.activity.MainActivity;
import com.quavalor.jy.qiche.activity.ServerStorectivity;
import com.quavalor.jy.qiche.activity.user.ChooseCarActivity;
import com.quavalor.jy.qiche.core.api.InsuranceApiImpl;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.quavalor.jy.qiche.TestSupport.call;
import static com.quavalor.jy.qiche.TestSupport.click;
import static com.quavalor.jy.qiche.TestSupport.ok;
import static com.quavalor.jy.qiche.TestSupport.text;
import static com.quavalor.jy.qiche.TestSupport.waitFor;
import static com.quavalor.jy.qiche.activity.ServiceScreens.clickRow;
import static com.quavalor.jy.qiche.activity.ServiceScreens.comment;
import static com.quavalor.jy.qiche.activity.ServiceScreens.customerWithCar;
import static com.quavalor.jy.qiche.activity.ServiceScreens.firstCarId;
import static com.quavalor.jy.qiche.activity.ServiceScreens.lastOrderOf;
import static com.quavalor.jy.qiche.activity.ServiceScreens.openFromHome;
import static com.quavalor.jy.qiche.activity.ServiceScreens.pickAdviser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Insurance request from Home, insurer and cover, the order detail (confirm the quote, comment). */
@RunWith(RobolectricTestRunner.class)
public class InsuranceJobsTest {

    /** The insurance agent (role 8) of store 1. */
    private static final String AGENT = "13900000008";
    /**
     * Delivery address that openSelect passes as an extra and addOrder sends; the submit test
     * checks that the stored order carries it unchanged.
     */
    private static final String ADDRESS = "广州市天河区体育西路1号";

    @Before
    public void setUp() {
        // Resetting before each test keeps server rows and the login from leaking between tests;
        // each test then creates its own customer through customerWithCar.
        TestSupport.reset();
    }

    @Test
    public void startARequestFromHomeWithStoreAdviserAndAddress() {
        customerWithCar("5");
        // The id of the customer's car, kept to compare against the car_id extra the page passes
        // on after submit.
        int carId = firstCarId();
        // Home entry 3 opens this page; the same 3 reappears below as the brand_id extra of the
        // store picker's intent.
        CarInsuranceActivity screen = openFromHome(3, CarInsuranceActivity.class);
        // The page loads its default store asynchronously, so the test waits for it before tapping
        // the store title.
        waitFor("the page", () -> text(screen, R.id.tv_store_name).equals("广州天河汽车服务旗舰店"));

        click(screen, R.id.ll_store_title);
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(3, pick.getIntExtra("brand_id", 0));
        // The picker is built from the exact intent the page started, so it receives the brand_id;
        // its result is fed back to the page by hand with receiveResult, because separately built
        // activities do not exchange results by themselves.
        ServerStorectivity stores = Robolectric.buildActivity(ServerStorectivity.class, pick).setup().get();
        ListView list = stores.findViewById(R.id.lv_store_s);
        // The list counts as loaded only when the adapter holds more entries than the header and
        // footer views, that is, at least one real store row.
        waitFor("the stores", () -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        clickRow(list, "深圳南山汽车服务中心");
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(stores).getResultIntent());
        assertEquals("深圳南山汽车服务中心", text(screen, R.id.tv_store_name));

        pickAdviser(screen, 8, "林静");
        ((EditText) screen.findViewById(R.id.et_detail_address)).setText("深圳市南山区科技园1号");
        // With store, adviser and address set, submit passes validation and starts the cover
        // selection with everything as extras.
        click(screen, R.id.tv_commit_order);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SelectInsuranceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(carId, next.getIntExtra("car_id", 0));
        // Store 2 and staff 12 are the store and adviser chosen in the picker, not store 1 that
        // the page loaded first.
        assertEquals(2, next.getIntExtra("store_id", 0));
        assertEquals(12, next.getIntExtra("staff_id", 0));
        assertEquals("13900000012", next.getStringExtra("staff_tel"));
        assertEquals("深圳市南山区科技园1号", next.getStringExtra("address"));
    }

    @Test
    public void chooseInsurerAndCoverThenSubmit() {
        // The mobile is kept to find this customer's stored order after submitting.
        String phone = customerWithCar("7");
        SelectInsuranceActivity screen = openSelect();
        // Radio child 2 is the insurer whose name the stored order's company field must hold.
        chooseInsurer(screen, 2);
        ListView items = screen.findViewById(R.id.lv_insurance_item);
        items.performItemClick(null, 0, 0);                                  // 交强险
        items.performItemClick(null, 3, 3);                                  // 第三者责任险: its choices
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);  // 100万
        click(screen, R.id.tv_commit_order);
        // The dialog appears only after the server answers the submit, so the test polls for its
        // message instead of checking at once.
        waitFor("the submitted dialog", () -> String.valueOf(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("订单已提交"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Pressing OK posts the move to the main screen on the main looper; idling runs it before
        // the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // The stored order is read back to check what the screen actually sent, not only what it
        // displayed.
        JsonObject order = lastOrderOf(phone, 5);
        assertEquals("平安保险", order.get("company").getAsString());
        assertEquals(ADDRESS, order.get("address").getAsString());
        // staff_id 8 comes straight from the extras openSelect gives the screen.
        assertEquals(8, order.get("staff_id").getAsInt());
        StringBuilder names = new StringBuilder();
        for (JsonElement e : order.getAsJsonArray("items")) {
            names.append(e.getAsJsonObject().get("name").getAsString()).append(';');
        }
        // Each item name ends with ';', and a choice made in the dialog follows the cover name in
        // parentheses, so choice 1 of the third-party cover yields that suffix.
        assertEquals("交强险;第三者责任险(100万);", names.toString());
    }

    @Test
    public void detailConfirmTheQuoteThenComment() {
        String phone = customerWithCar("7");
        // The order is created through the API, which skips the screens already covered above;
        // quote then prices it as the agent and logs the customer back in.
        String orderNo = addOrder();
        quote(orderNo, "3560.5", phone);

        // Status 2 matches what a quoted order reports, as the status test below shows, and opens
        // the detail in its confirm mode.
        InsuranceOrderDetailActivity detail = openDetail(orderNo, 2, R.string.unconfirmed);
        // A quote of 3560.5 is shown with two decimals after a yuan sign; the wait covers the
        // asynchronous load.
        waitFor("the quote", () -> text(detail, R.id.tv_insurance_price).equals("￥3560.50"));
        assertEquals("中国人保", text(detail, R.id.tv_insurance_company));
        // addOrder sent two cover items, so the detail list holds exactly two rows.
        assertEquals(2, ((ListView) detail.findViewById(R.id.lv_insurance_item)).getAdapter().getCount());
        click(detail, R.id.tv_commit_order);
        // The screen finishes after the confirm call answers, so isFinishing is what the test
        // waits on.
        waitFor("the confirm", detail::isFinishing);
        assertEquals("提交成功！", TestSupport.lastToast());
        // The position extra that openDetail gave (0) comes back unchanged in the result intent.
        assertEquals(0, shadowOf(detail).getResultIntent().getIntExtra("position", -1));

        // The same order is reopened as the to-comment tab opens it, with status 3, where the same
        // button leads to commenting.
        InsuranceOrderDetailActivity toComment = openDetail(orderNo, 3, R.string.text_uncommented);
        waitFor("the detail", () -> text(toComment, R.id.tv_insurance_price).equals("￥3560.50"));
        click(toComment, R.id.tv_commit_order);
        comment(toComment, "5");
        assertTrue(toComment.isFinishing());
        // Once the comment is sent, the stored user_status of the order reads 4.
        assertEquals(4, lastOrderOf(phone, 5).get("user_status").getAsInt());
    }

    @Test
    public void requestTakesThePagesAdviserThenChecksAddressAndANoCarUserIsAskedToAddOne() {
        customerWithCar("7");
        // Opened with store_id 1 instead of from Home, the page loads that store and fills in its
        // default adviser.
        CarInsuranceActivity screen = Robolectric.buildActivity(CarInsuranceActivity.class,
                new Intent().putExtra("store_id", 1)).setup().get();
        waitFor("the page", () -> text(screen, R.id.tv_store_name).equals("广州天河汽车服务旗舰店"));
        assertEquals("杨帆", text(screen, R.id.tv_adviser_name));
        pickAdviser(screen, 8, "杨帆");
        click(screen, R.id.tv_commit_order);
        // The empty-address check is synchronous: the toast is there right after the click, and no
        // screen is started.
        assertEquals("请填写详细地址", TestSupport.lastToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Without a reset, this replaces the session with a newly created customer who has no car,
        // so the page built next shows its error state.
        TestSupport.loggedInCustomer("abc123");
        CarInsuranceActivity noCar = Robolectric.buildActivity(CarInsuranceActivity.class).setup().get();
        waitFor("the no-car error", () -> noCar.findViewById(R.id.errorStateButton).isShown());
        click(noCar, R.id.errorStateButton);
        // The error state's button sends a car-less customer to choose a car.
        assertEquals(ChooseCarActivity.class.getName(), shadowOf(noCar).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void selectChecksInsurerThenCoverItems() {
        customerWithCar("7");
        SelectInsuranceActivity screen = openSelect();
        click(screen, R.id.tv_commit_order);
        // Checks run in order: first the insurer, then at least one cover item, each refused with
        // its own toast.
        assertEquals("请选择保险公司", TestSupport.lastToast());
        chooseInsurer(screen, 0);
        click(screen, R.id.tv_commit_order);
        assertEquals("请选择保险项目", TestSupport.lastToast());
    }

    @Test
    public void theCustomerSeesNotQuotedThenToConfirmThenConfirmed() {
        String phone = customerWithCar("7");
        String orderNo = addOrder();
        // The detail read straight from the API shows the life cycle without screens: status 1
        // with an empty quote once added, 2 with a formatted quote once quoted, 3 once confirmed.
        JSONObject d = detail(orderNo);
        assertEquals(1, d.optInt("status"));
        assertEquals("", d.optString("quote"));
        // Confirming is refused with c 45 at status 1 and again at status 3, and it is accepted
        // with c 0 only at status 2.
        assertEquals(45, call(r -> InsuranceApiImpl.getDefault().insuranceConfirmOrder(orderNo, r)).optInt("c"));

        quote(orderNo, "2999", phone);
        d = detail(orderNo);
        assertEquals(2, d.optInt("status"));
        // A quote sent as "2999" comes back as text with two decimals.
        assertEquals("2999.00", d.optString("quote"));
        assertEquals(0, call(r -> InsuranceApiImpl.getDefault().insuranceConfirmOrder(orderNo, r)).optInt("c"));
        assertEquals(3, detail(orderNo).optInt("status"));
        assertEquals(45, call(r -> InsuranceApiImpl.getDefault().insuranceConfirmOrder(orderNo, r)).optInt("c"));
    }

    // ---- helpers ----

    /** SelectInsuranceActivity as CarInsuranceActivity opens it (store 1, its agent), items loaded. */
    private static SelectInsuranceActivity openSelect() {
        // These are the extras CarInsuranceActivity passes on submit (see the first test): store
        // 1, its agent's id 8 and mobile, and the address.
        Intent intent = new Intent().putExtra("car_id", firstCarId()).putExtra("store_id", 1).putExtra("staff_id", 8)
                .putExtra("staff_tel", AGENT).putExtra("address", ADDRESS);
        SelectInsuranceActivity screen = Robolectric.buildActivity(SelectInsuranceActivity.class, intent).setup().get();
        ListView items = screen.findViewById(R.id.lv_insurance_item);
        // The screen is ready once all 8 cover items are in; tests tap rows by index, so a partial
        // list would tap the wrong cover.
        waitFor("the cover items", () -> items.getAdapter().getCount() == 8);
        return screen;
    }

    /**
     * Clicks the child at the index in the insurer group; the index counts every child view of the
     * group.
     */
    private static void chooseInsurer(SelectInsuranceActivity screen, int index) {
        ((RadioButton) ((RadioGroup) screen.findViewById(R.id.rg_select_insurance)).getChildAt(index)).performClick();
    }

    /** An order as SelectInsuranceActivity sends it: 交强险 and 第三者责任险 (100万), 中国人保. */
    private static String addOrder() {
        // Store 1 and staff 8 match openSelect; the order_no is taken from the answer so later
        // calls can address this order.
        return ok(r -> InsuranceApiImpl.getDefault().insuranceOrderAdd(firstCarId(), 1, 8, "1;102;", "1",
                ADDRESS, r)).optString("order_no");
    }

    /** The store's insurance agent quotes the order; then the customer logs in again. */
    private static void quote(String orderNo, String price, String customer) {
        // Quoting is a staff call, so the session moves to the agent first; the fallback of -1
        // makes a missing c fail as surely as a non-zero one.
        assertNull(TestSupport.login(AGENT, "123456"));
        assertEquals(0, call(r -> InsuranceApiImpl.getDefault().insuranceStaffQuote(orderNo, price, r)).optInt("c", -1));
        // Logging the customer back in lets the detail screens and calls that follow run as the
        // order's owner.
        assertNull(TestSupport.login(customer, "abc123"));
    }

    /** The detail screen as the customer's order list opens it. */
    private static InsuranceOrderDetailActivity openDetail(String orderNo, int status, int titleId) {
        // These are the order list's extras: status and titleId choose the detail's mode and
        // title, and position is returned in the result.
        Intent intent = new Intent().putExtra("order_no", orderNo).putExtra("status", status)
                .putExtra("titleId", titleId).putExtra("position", 0);
        return Robolectric.buildActivity(InsuranceOrderDetailActivity.class, intent).setup().get();
    }

    private static JSONObject detail(String orderNo) {
        // The d object of the detail answer, or null when the answer has none.
        return call(r -> InsuranceApiImpl.getDefault().insuranceOrderDetail(orderNo, r)).optJSONObject("d");
    }
}

/*
 * Robolectric tests for the maintenance flow: choosing items and a slot on TakeCareActivity,
 * confirming and paying on TCConfirmOrderActivity, and reading a booked order on
 * TCOrderDetailActivity. The static helpers prepare data before a screen opens. customerWithCar
 * logs in a customer with one car, grant adds a balance and an envelope, and book commits an order
 * through TakeCareApiImpl. book relies on ServiceScreens.firstCarId, so a customer with a car must
 * exist first. Screens load asynchronously, so tests poll with waitFor, and idle runs work posted
 * to the main looper after dialog taps and checkbox changes.
 */
package com.quavalor.jy.qiche.activity.takecare;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.TestSupport;
import com.quavalor.jy.qiche.activity.MainActivity;
import com.quavalor.jy.qiche.activity.ServiceScreens;
import com.quavalor.jy.qiche.activity.user.ChooseCarActivity;
import com.quavalor.jy.qiche.adapter.SelectTimeAdapter;
import com.quavalor.jy.qiche.core.api.SystemApiImpl;
import com.quavalor.jy.qiche.core.api.TakeCareApiImpl;
import com.quavalor.jy.qiche.models.ConfirmOrderModel;
import com.quavalor.jy.qiche.models.TakeCareItemModel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static com.quavalor.jy.qiche.TestSupport.call;
import static com.quavalor.jy.qiche.TestSupport.click;
import static com.quavalor.jy.qiche.TestSupport.ok;
import static com.quavalor.jy.qiche.TestSupport.open;
import static com.quavalor.jy.qiche.TestSupport.server;
import static com.quavalor.jy.qiche.TestSupport.text;
import static com.quavalor.jy.qiche.TestSupport.waitFor;
import static com.quavalor.jy.qiche.activity.ServiceScreens.openFromHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Book maintenance, confirm and pay, the order detail. */
@RunWith(RobolectricTestRunner.class)
public class CareJobsTest {

    @Before
    public void setUp() {
        // Runs before every test, so each one starts from TestSupport's reset state.
        TestSupport.reset();
    }

    @Test
    public void bookMaintenanceFromHome() {
        // Logs in a new customer whose single car shows 25000 km.
        customerWithCar("25000");
        TakeCareActivity care = openFromHome(1, TakeCareActivity.class);
        // Waits until the page leaves its loading state and shows content.
        waitFor("the care page", care::isContent);
        assertEquals("帕萨特", text(care, R.id.title));
        ServiceScreens.pickFirstAdviser(care);

        // a mileage of 45000 km brings the 40000 km items (brake fluid; no spark plugs for this model)
        click(care, R.id.tv_car_mileage);
        // The mileage editor opens as a dialog; entering 45000 and confirming reloads the item
        // lists for that mileage.
        Dialog miles = ShadowDialog.getLatestDialog();
        ((EditText) miles.findViewById(R.id.et_edit_dialog_content)).setText("45000");
        miles.findViewById(R.id.tv_edit_dialog_positive).performClick();
        AdapterView<?> periodic = care.findViewById(R.id.lv_periodic_maintain);
        waitFor("the items for 45000 km", () -> names(periodic).contains("更换刹车油"));
        assertFalse(names(periodic).contains("更换火花塞"));

        // oil change taken as its package (299.00), brake fluid on its own (238.00)
        tapItem(care, R.id.lv_base_maintain, "更换机油");
        // Tapping the oil change offers its package in a dialog, and the positive button takes the
        // package instead of the single item.
        Dialog packed = ShadowDialog.getLatestDialog();
        assertEquals("小保养套餐", ((TextView) packed.findViewById(R.id.tv_packet_name)).getText().toString());
        packed.findViewById(R.id.positiveButton).performClick();
        tapItem(care, R.id.lv_periodic_maintain, "更换刹车油");
        // The package's 299.00 plus the brake fluid's 238.00 gives 537.00.
        assertTrue(text(care, R.id.tv_maintain_sum).contains("537.00"));

        // Picks a date three days ahead and keeps its yyyy-MM-dd text to match the arrival time
        // later.
        String date = pickDate(care, 3);
        tapSlot(care, 0);
        // pick-up: the agreement is shown and accepted
        ((CheckBox) care.findViewById(R.id.ch_way2)).setChecked(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_agreement_positive).performClick();
        click(care, R.id.tv_commit_order);

        // A one-element array lets the polling lambda keep the intent it finally finds.
        Intent[] next = new Intent[1];
        waitFor("the confirm screen", () -> (next[0] = shadowOf(care).getNextStartedActivity()) != null);
        TCConfirmOrderActivity confirm = open(next[0], TCConfirmOrderActivity.class);
        // The confirm screen loads the order by number; its arrival time must start with the date
        // picked above.
        waitFor("the order detail", () -> text(confirm, R.id.tv_arrive_time).startsWith(date));
        assertTrue(text(confirm, R.id.tv_sum).contains("537.00"));
        assertEquals(confirm.getString(R.string.way2), text(confirm, R.id.tv_arrive_way));
    }

    @Test
    public void confirmAndPayWithAnEnvelope() {
        String phone = customerWithCar("25000");
        // Balance 1000 and one envelope from campaign 2; the book call right after puts the order
        // at store 1.
        grant(phone, 1000, 2); // 保养优惠券, 50 yuan at store 1
        // Books items "7;" and package "1;" five days ahead in the first slot, then opens the
        // confirm screen for that order.
        TCConfirmOrderActivity confirm = open(confirmIntent(book("7;", "1;", 5, 0)), TCConfirmOrderActivity.class);
        waitFor("the order", () -> text(confirm, R.id.tv_real_pay).contains("537.00"));
        tickEnvelope(confirm);
        // The envelope lowers the payable amount by 50: 537.00 - 50 = 487.00.
        assertTrue(text(confirm, R.id.tv_real_pay).contains("487.00"));
        click(confirm, R.id.rl_pay3); // balance
        click(confirm, R.id.tv_commit_order);
        waitFor("支付成功", () -> "支付成功".equals(TestSupport.lastToast()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The success dialog's button posts its navigation, so the looper is run before reading
        // the started intent.
        idle();
        assertEquals(MainActivity.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());

        JsonObject user = server().userByMobile(phone);
        // The balance payment leaves 1000 - 487 = 513.
        assertEquals(513.0, user.get("balance").getAsDouble(), 0.001);
        // Paying with the envelope marks the user's envelope row as used.
        assertTrue(server().first("user_bonus", b -> b.get("user_id").getAsInt() == user.get("id").getAsInt())
                .get("used").getAsBoolean());
    }

    @Test
    public void maintenanceOrderDetailShowsWhatWasBookedAndPaid() {
        String phone = customerWithCar("25000");
        grant(phone, 1000, 2);
        // Books items 3 and 9 plus package 2 in slot index 1, 10:00-11:00.
        String orderNo = book("3;9;", "2;", 5, 1);
        // The user's envelope row id as text, passed below in the same semicolon-terminated list
        // form as the items.
        String bonusId = String.valueOf(server().first("user_bonus",
                b -> b.get("user_id").getAsInt() == server().userByMobile(phone).get("id").getAsInt()).get("id"));
        // Pays the order before the detail opens, so the detail has a pay method, an envelope of
        // 50.00 and a total of 317.00 to show.
        ok(r -> SystemApiImpl.getDefault().getAlipayInfo(orderNo, 3, 3, "317.00", bonusId + ";", "50.00", r));

        // as My orders' "to comment" tab opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TCOrderDetailActivity.class)
                .putExtra("order_no", orderNo).putExtra("status", 2)
                .putExtra("titleId", R.string.text_uncommented).putExtra("position", 0);
        // The extras match those the to-comment tab passes.
        TCOrderDetailActivity detail = open(intent, TCOrderDetailActivity.class);
        AdapterView<?> items = detail.findViewById(R.id.lv_maintain_items);
        // Three rows: the two items and the package, in that order.
        waitFor("the detail", () -> items.getAdapter().getCount() == 3);
        assertEquals("全车安全检测", ((ConfirmOrderModel.ItemsEntity) items.getAdapter().getItem(0)).getName());
        assertEquals("空调养护套餐", ((ConfirmOrderModel.ItemsEntity) items.getAdapter().getItem(2)).getName());
        assertEquals("余额支付", text(detail, R.id.tv_pay_way));
        assertEquals("50.00元", text(detail, R.id.tv_envelope));
        assertTrue(text(detail, R.id.tv_real_pay).contains("317.00")); // 0 + 128 + 239 - 50
        assertTrue(text(detail, R.id.tv_order_no).contains(orderNo));
        assertEquals(detail.getString(R.string.way1), text(detail, R.id.tv_arrive_way));

        // From a to-comment order, the commit button starts the comment screen with order type "3"
        // and the order number.
        click(detail, R.id.tv_commit_order);
        Intent comment = shadowOf(detail).getNextStartedActivity();
        assertEquals("3", comment.getStringExtra("orderType"));
        assertEquals(orderNo, comment.getStringExtra("orderNo"));
    }

    @Test
    public void withoutACarThePageLeadsToTheCarPicker() {
        // A logged-in customer with no car, so the care page shows its error view.
        String phone = TestSupport.loggedInCustomer("abc123");
        TakeCareActivity care = openFromHome(1, TakeCareActivity.class);
        waitFor("the no-car view", care::isError);
        click(care, R.id.errorStateButton);
        Intent pick = shadowOf(care).getNextStartedActivity();
        // The controller is kept so the picker can be paused and resumed once a car has been
        // added.
        ActivityController<ChooseCarActivity> pc = Robolectric.buildActivity(ChooseCarActivity.class, pick).setup();
        ChooseCarActivity picker = pc.get();

        ServiceScreens.addCar(phone, "7", "8000");
        // Resuming makes the picker reload its list, which now holds the new car.
        pc.pause().resume(); // back from adding the car
        ListView cars = picker.findViewById(R.id.car_list);
        waitFor("the car list", () -> cars.getAdapter().getCount() == 1);
        // Selects position 0 with no row view, then confirms.
        cars.performItemClick(null, 0, 0);
        click(picker, R.id.confirm_btn);
        // Hands the picker's result back to the care page as if it had returned from there.
        shadowOf(care).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        waitFor("the page for the new car", care::isContent);
        // The page reloads for the new car and shows its 8000 km mileage.
        assertEquals("8000km", text(care, R.id.tv_car_mileage));
    }

    @Test
    public void aFullSlotIsRefused() {
        customerWithCar("25000");
        // the store's capacity is two orders a slot: book 10:00-11:00 twice, 20 days ahead
        book("9;", "", 20, 1);
        book("9;", "", 20, 1);
        // A third commit for the same slot and day is refused, with the reason in the "m" field.
        JSONObject third = call(r -> TakeCareApiImpl.getDefault().tcOrderCommit(ServiceScreens.firstCarId(), 1, 7, "25000", "9;", "128.00", "",
                "10:00-11:00", day(20), 1, r));
        assertEquals("当前预约时段人数已满，请选择其它时段", third.optString("m"));

        // Opened directly at store 1, the store that holds the full slot.
        TakeCareActivity care = open(new Intent(RuntimeEnvironment.getApplication(), TakeCareActivity.class)
                .putExtra("store_id", 1), TakeCareActivity.class);
        waitFor("the care page", care::isContent);
        ServiceScreens.pickFirstAdviser(care);
        pickDate(care, 20);
        tapItem(care, R.id.lv_parts_replace_maintain, "更换雨刮片");
        // The full slot only toasts and stays unselected.
        tapSlot(care, 1);
        assertEquals("当前预约时段人数已满，请选择其它时段", TestSupport.lastToast());
        ((CheckBox) care.findViewById(R.id.ch_way1)).setChecked(true);
        click(care, R.id.tv_commit_order);
        assertEquals("请选择预约时段", TestSupport.lastToast());
    }

    @Test
    public void aPastDateIsRefused() {
        customerWithCar("25000");
        TakeCareActivity care = openFromHome(1, TakeCareActivity.class);
        waitFor("the care page", care::isContent);
        // The current date label is kept; a refused pick must leave it unchanged.
        String today = text(care, R.id.tv_select_time);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -1);
        TestSupport.pickDate(care, R.id.ll_select_time, c);
        assertEquals("设置日期应大于当前日期", TestSupport.lastToast());
        assertEquals(today, text(care, R.id.tv_select_time));
    }

    @Test
    public void theTotalWithoutAnEnvelopeIsTheWholeSum() {
        String phone = customerWithCar("25000");
        // A zero balance and one envelope; the envelope is ticked and then unticked below.
        grant(phone, 0, 2);
        String orderNo = book("7;", "1;", 6, 2);
        TCConfirmOrderActivity confirm = open(confirmIntent(orderNo), TCConfirmOrderActivity.class);
        waitFor("the order", () -> text(confirm, R.id.tv_real_pay).contains("537.00"));
        CheckBox envelope = tickEnvelope(confirm);
        // Unticking the envelope, followed by idle, brings the total back to the full 537.00.
        envelope.setChecked(false);
        idle();
        assertTrue(text(confirm, R.id.tv_real_pay).contains("537.00"));
        // With no pay method chosen, committing only toasts.
        click(confirm, R.id.tv_commit_order);
        assertEquals("请先选择支付方式", TestSupport.lastToast());
        // Paying at the store completes without using the balance.
        click(confirm, R.id.rl_pay4); // at the store
        click(confirm, R.id.tv_commit_order);
        waitFor("支付成功", () -> "支付成功".equals(TestSupport.lastToast()));
        // The stored order records the whole 537.00 with no envelope discount, and the envelope
        // stays unused.
        JsonObject order = server().first("orders", o -> o.get("order_no").getAsString().equals(orderNo));
        assertEquals("537.00", order.get("pay_money").getAsString());
        assertEquals("0.00", order.get("bonus_money").getAsString());
        assertFalse(server().first("user_bonus", b -> b.get("user_id").getAsInt() == order.get("user_id").getAsInt())
                .get("used").getAsBoolean());
    }

    // ---- helpers ----

    /** A care order at store 1 with adviser 7 (刘芳), days ahead, in the store's slot of that index. */
    static String book(String items, String packages, int days, int slot) {
        // slot indexes this table of six slots; any index outside 0..5 throws
        // ArrayIndexOutOfBoundsException.
        String[] slots = {"09:00-10:00", "10:00-11:00", "11:00-12:00", "14:00-15:00", "15:00-16:00", "16:00-17:00"};
        // Commits at store 1 with adviser 7 and mileage 25000, then returns order_no from the
        // reply that ok gives back.
        return ok(r -> TakeCareApiImpl.getDefault().tcOrderCommit(ServiceScreens.firstCarId(), 1, 7, "25000", items, "0.00", packages,
                slots[slot], day(days), 1, r)).optString("order_no");
    }

    static Intent confirmIntent(String orderNo) {
        return new Intent(RuntimeEnvironment.getApplication(), TCConfirmOrderActivity.class).putExtra("order_no", orderNo);
    }

    static CheckBox tickEnvelope(Activity confirm) {
        AdapterView<?> list = confirm.findViewById(R.id.lv_envelope);
        // The confirm screen must list exactly one envelope before one can be ticked.
        waitFor("the envelopes", () -> list.getAdapter().getCount() == 1);
        // Builds row 0 and ticks its checkbox; idle then lets the screen recompute its total.
        CheckBox box = ((ListAdapter) list.getAdapter()).getView(0, null, list).findViewById(R.id.cb_envelope);
        box.setChecked(true);
        idle();
        return box;
    }

    /** Runs what the main looper holds (dialog buttons and handlers post their work). */
    public static void idle() {
        // Runs everything queued on the main looper, such as work posted by dialog buttons and
        // handlers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String day(int days) {
        // %tF formats the date as yyyy-MM-dd, for example today plus 20 days for day(20).
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return String.format("%tF", c);
    }

    /** Gives the user a balance and one envelope of the campaign. */
    static void grant(String phone, double balance, int campaign) {
        // Writes the balance straight onto the stored user record.
        JsonObject user = server().userByMobile(phone);
        user.addProperty("balance", balance);
        // Adds one unused envelope row tied to the user and the campaign.
        JsonObject envelope = new JsonObject();
        envelope.addProperty("user_id", user.get("id").getAsInt());
        envelope.addProperty("bonus_id", campaign);
        envelope.addProperty("used", false);
        envelope.addProperty("create_time", "2024-03-01 09:00:00");
        server().insert("user_bonus", envelope);
    }

    /** The date picker set to today + days, confirmed, and that day's slots shown; returns yyyy-MM-dd. */
    public static String pickDate(Activity screen, int days) {
        SelectTimeAdapter slots = (SelectTimeAdapter) ((AdapterView<?>) screen.findViewById(R.id.gv_time)).getAdapter();
        // Keeps the current list object itself; the wait below compares by reference, so any
        // reload that swaps in a new list ends it, even one with the same contents.
        Object before = slots.getItems();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        String day = TestSupport.pickDate(screen, R.id.ll_select_time, c);
        waitFor("the slots of the day", () -> slots.getItems() != before);
        return day;
    }

    /** Taps the slot in the grid (as shown: a full one only toasts). */
    public static void tapSlot(Activity screen, int position) {
        AdapterView<?> grid = screen.findViewById(R.id.gv_time);
        // Clicks the slot's time text rather than the grid cell, then idles so that any posted
        // toast appears.
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.tv_time).performClick();
        idle();
    }

    static List<String> names(AdapterView<?> list) {
        List<String> out = new ArrayList<>();
        ListAdapter a = (ListAdapter) list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            // Each adapter item is a TakeCareItemModel, so these lists can only be item lists.
            out.add(((TakeCareItemModel) a.getItem(i)).getName());
        }
        return out;
    }

    /** Taps the item row as the user does (the row's view carries the adapter's holder). */
    static void tapItem(Activity screen, int listId, String name) {
        AdapterView<?> list = screen.findViewById(listId);
        // Fails with the item's name as the message when no row carries that name.
        int i = names(list).indexOf(name);
        assertTrue(name, i >= 0);
        // Builds the real row view so the click handler finds the adapter's holder on it.
        View row = ((ListAdapter) list.getAdapter()).getView(i, null, list);
        list.performItemClick(row, i, i);
    }

    /** A new customer, logged in, with one car (帕萨特, sold by store 1) at the mileage. */
    public static String customerWithCar(String mileage) {
        // Logs in a customer, then adds car "7" at the given mileage.
        String phone = TestSupport.loggedInCustomer("abc123");
        ServiceScreens.addCar(phone, "7", mileage);
        return phone;
    }
}

/*
 * Checks the agency screens against the test server: placing an order from Home, the detail
 * screen's call and comment steps, and an order placed with the adviser the page picks itself. The
 * ServiceScreens helpers set up a customer with a car, open screens, place orders through the API
 * and read back the customer's last order. Assertions compare what each screen shows with the row
 * the server stored, so the expected store, adviser and plate come from the server's seed data.
 * Every test begins after TestSupport.reset.
 */
package com.quavalor.jy.qiche.activity.agency;

import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.JsonObject;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.quavalor.jy.qiche.TestSupport.click;
import static com.quavalor.jy.qiche.TestSupport.text;
import static com.quavalor.jy.qiche.TestSupport.waitFor;
import static com.quavalor.jy.qiche.activity.ServiceScreens.agencyOrder;
import static com.quavalor.jy.qiche.activity.ServiceScreens.comment;
import static com.quavalor.jy.qiche.activity.ServiceScreens.customerWithCar;
import static com.quavalor.jy.qiche.activity.ServiceScreens.lastOrderOf;
import static com.quavalor.jy.qiche.activity.ServiceScreens.openFromHome;
import static com.quavalor.jy.qiche.activity.ServiceScreens.pickAdviser;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** An agency order from Home, its detail (call the adviser, comment). */
@RunWith(RobolectricTestRunner.class)
public class AgencyJobsTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void submitAnAgencyOrderFromHome() {
        // The returned phone is used both to find the customer's orders and to build the expected
        // plate.
        String phone = customerWithCar("7");
        BusinessAgentActivity screen = openFromHome(6, BusinessAgentActivity.class);
        RadioGroup items = screen.findViewById(R.id.rg_select_item);
        // Four radio buttons mean the items have arrived; the transfer item is the third, at index
        // 2.
        waitFor("the page", () -> items.getChildCount() == 4);
        assertEquals("广州天河汽车服务旗舰店", text(screen, R.id.tv_store_name));
        RadioButton transfer = (RadioButton) items.getChildAt(2);
        assertEquals("代办车辆过户", transfer.getText().toString());
        transfer.performClick();
        pickAdviser(screen, 7, "刘芳");
        click(screen, R.id.tv_commit_order);
        // The submit is confirmed only by the dialog's message, so the dialog is awaited before
        // the server row is read.
        waitFor("the done dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null && "下单成功，顾问会尽快与您联系"
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));

        JsonObject order = lastOrderOf(phone, 8);
        assertEquals("代办车辆过户", order.get("item").getAsString());
        assertEquals(7, order.get("staff_id").getAsInt());
        assertEquals(1, order.get("store_id").getAsInt());
        // The expected plate is 粤A followed by the phone from its seventh character on; for an
        // 11-digit phone that is its last five digits.
        assertEquals("粤A" + phone.substring(6), order.getAsJsonObject("car").get("license_no").getAsString());
    }

    @Test
    public void detailCallTheAdviserThenComment() {
        String phone = customerWithCar("7");
        String orderNo = agencyOrder(phone, "1");  // 代办车辆年检, as BusinessAgentActivity sends it

        AgencyOrderDetailActivity detail = openDetail(orderNo);
        waitFor("the detail", () -> text(detail, R.id.tv_agency_item).equals("代办车辆年检"));
        assertEquals("广州天河汽车服务旗舰店", text(detail, R.id.tv_store_name));
        assertEquals("刘芳", text(detail, R.id.tv_adviser_name));
        // The car panel lists five rows of car information.
        assertEquals(5, ((ListView) detail.findViewById(R.id.lv_car_info)).getAdapter().getCount());
        click(detail, R.id.tv_tel);
        // The tel row starts a dial intent carrying the adviser's number.
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000007", dial.getDataString());
        // After dialling, the detail finishes once the contact request has been answered,
        // returning the position it was opened with.
        waitFor("the contact reply", detail::isFinishing);
        assertEquals(0, shadowOf(detail).getResultIntent().getIntExtra("position", -1));

        // A second screen is opened because the first one has finished.
        AgencyOrderDetailActivity again = openDetail(orderNo);
        waitFor("the detail", () -> text(again, R.id.tv_agency_item).equals("代办车辆年检"));
        click(again, R.id.tv_commit_order);
        comment(again, "8");
        // After the comment the order's user_status reads 2.
        assertEquals(2, lastOrderOf(phone, 8).get("user_status").getAsInt());
    }

    @Test
    public void submitTakesThePagesAdviser() {
        String phone = customerWithCar("7");
        // Built directly with store_id 1 rather than from Home, and no adviser is picked before
        // submitting.
        BusinessAgentActivity screen = Robolectric.buildActivity(BusinessAgentActivity.class,
                new Intent().putExtra("store_id", 1)).setup().get();
        waitFor("the page", () -> ((RadioGroup) screen.findViewById(R.id.rg_select_item)).getChildCount() == 4);
        assertEquals("刘芳", text(screen, R.id.tv_adviser_name));
        click(screen, R.id.tv_commit_order);
        waitFor("the order", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The order goes out with the adviser the page showed, staff 7.
        assertEquals(7, lastOrderOf(phone, 8).get("staff_id").getAsInt());
    }

    /** The detail screen as the customer's order list opens it (tab 待评价). */
    private static AgencyOrderDetailActivity openDetail(String orderNo) {
        // The extras mirror what the customer's order list sends; position 0 comes back in the
        // result intent.
        Intent intent = new Intent().putExtra("order_no", orderNo).putExtra("status", 1)
                .putExtra("titleId", R.string.text_uncommented).putExtra("position", 0);
        return Robolectric.buildActivity(AgencyOrderDetailActivity.class, intent).setup().get();
    }
}

package com.quavalor.jy.qiche.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.TestSupport;
import com.quavalor.jy.qiche.core.api.AgencyApiImpl;
import com.quavalor.jy.qiche.core.api.UserApiImpl;
import com.quavalor.jy.qiche.models.AgencyOrder;
import com.quavalor.jy.qiche.models.CarDetailModel;

import org.robolectric.Robolectric;

import java.util.function.Consumer;

import static com.quavalor.jy.qiche.TestSupport.call;
import static com.quavalor.jy.qiche.TestSupport.click;
import static com.quavalor.jy.qiche.TestSupport.ok;
import static com.quavalor.jy.qiche.TestSupport.text;
import static com.quavalor.jy.qiche.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Steps the service screens' tests share: a customer with a car, Home's grid, the adviser picker, comments. */
public final class ServiceScreens {

    private ServiceScreens() {
    }

    /** A new customer (password abc123), logged in, with one car of the series (model_id). */
    public static String customerWithCar(String modelId) {
        String phone = TestSupport.loggedInCustomer("abc123");
        addCar(phone, modelId, "12000");
        return phone;
    }

    /** The logged-in customer (of the mobile) adds a car of the series (model_id) at the mileage. */
    public static void addCar(String phone, String modelId, String mileage) {
        CarDetailModel car = new CarDetailModel();
        car.setModel_id(modelId);
        car.setLicense_no("粤A" + phone.substring(6));
        car.setVin("LSV" + phone);
        car.setEngine_no("E" + phone.substring(5));
        car.setOwner_name("车主" + phone.substring(7));
        car.setOwner_mobile(phone);
        car.setUser_name("车主" + phone.substring(7));
        car.setUser_mobile(phone);
        car.setCity("广州");
        car.setCompany("中国人保");
        car.setExpire_date("2026-06-30");
        car.setMileage(mileage);
        ok(r -> UserApiImpl.getDefault().userAddCar("1", car, r));
    }

    /** The logged-in customer's first car id. */
    public static int firstCarId() {
        return call(r -> UserApiImpl.getDefault().userCarList(r)).optJSONArray("d").optJSONObject(0).optInt("id");
    }

    /** An agency order of the item for the logged-in customer's first car at store 1 with its service adviser. */
    public static String agencyOrder(String phone, String itemId) {
        AgencyOrder order = new AgencyOrder();
        order.setStore_id("1");
        order.setStaff_id("7");
        order.setItem_id(itemId);
        order.setCar_id(String.valueOf(firstCarId()));
        order.setLicense_no("粤A" + phone.substring(6));
        order.setVin("LSV" + phone);
        order.setOwner_name("车主" + phone.substring(7));
        order.setOwner_phone(phone);
        return ok(r -> AgencyApiImpl.getDefault().orderAdd(order, r)).optString("order_no");
    }

    /** Taps Home's function grid at the position; returns the screen it starts. */
    public static Intent homeEntry(int position) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AdapterView<?> grid = main.findViewById(R.id.gv_one);
        waitFor("the home grid", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > position);
        grid.performItemClick(null, position, position);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    /** Taps Home's function grid at the position and builds the screen it opens. */
    public static <T extends Activity> T openFromHome(int position, Class<T> type) {
        return TestSupport.open(homeEntry(position), type);
    }

    /** "Change" on the screen's adviser block, then the adviser of that name in AdviserActivity. */
    public static void pickAdviser(Activity screen, int staffType, String name) {
        AdviserActivity advisers = pickAdviser(screen, list -> clickRow(list, name));
        assertEquals(staffType, advisers.getIntent().getIntExtra("staff_type", 0));
        assertEquals(name, text(screen, R.id.tv_adviser_name));
    }

    /** "Change" on the screen's adviser block, then the first adviser in AdviserActivity; returns its answer. */
    public static Intent pickFirstAdviser(Activity screen) {
        AdviserActivity advisers = pickAdviser(screen, list -> list.performItemClick(null, list.getHeaderViewsCount(), 0));
        return shadowOf(advisers).getResultIntent();
    }

    /** Opens AdviserActivity from the screen's adviser block, taps the choice and hands its answer back. */
    private static AdviserActivity pickAdviser(Activity screen, Consumer<ListView> choice) {
        click(screen, R.id.ll_adviser_title);
        Intent pick = shadowOf(screen).getNextStartedActivity();
        AdviserActivity advisers = Robolectric.buildActivity(AdviserActivity.class, pick).setup().get();
        ListView list = advisers.findViewById(R.id.lv_adviser_s);
        waitFor("the advisers", () -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        choice.accept(list);
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(advisers).getResultIntent());
        return advisers;
    }

    /** Clicks the list row whose item has a field equal to the text. */
    public static void clickRow(ListView list, String value) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item != null && new Gson().toJson(item).contains("\"" + value + "\"")) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + value);
    }

    /** The detail screen's comment button opened CommentActivity: writes a comment and hands its result back. */
    public static void comment(Activity detail, String orderType) {
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(orderType, intent.getStringExtra("orderType"));
        CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        TestSupport.type(comment, R.id.description_info, "办理很快，服务周到");
        click(comment, R.id.confirm_btn);
        waitFor("the comment", comment::isFinishing);
        shadowOf(detail).receiveResult(intent, Activity.RESULT_OK, shadowOf(comment).getResultIntent());
    }

    /** The customer's newest order of the kind, from the stand-in's state. */
    public static JsonObject lastOrderOf(String phone, int type) {
        backend.State state = TestSupport.server();
        int userId = state.userByMobile(phone).get("id").getAsInt();
        JsonObject last = null;
        for (JsonObject o : state.where("orders", o -> o.get("user_id").getAsInt() == userId
                && o.get("type").getAsInt() == type)) {
            last = o;
        }
        return last;
    }
}

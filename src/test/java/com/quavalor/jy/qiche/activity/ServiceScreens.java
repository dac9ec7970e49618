package com.quavalor.jy.qiche.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.TestSupport;
import com.quavalor.jy.qiche.core.api.UserApiImpl;
import com.quavalor.jy.qiche.core.manager.UserManager;
import com.quavalor.jy.qiche.models.CarDetailModel;
import com.quavalor.jy.qiche.utils.SharedPrefUtils;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Consumer;

import static com.quavalor.jy.qiche.TestSupport.click;
import static com.quavalor.jy.qiche.TestSupport.text;
import static com.quavalor.jy.qiche.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Steps the service screens' tests share: a customer with a car, Home's grid, the adviser picker, comments. */
public final class ServiceScreens {

    private ServiceScreens() {
    }

    /** Logs in and keeps the user type where the screens read it (isCustom), as LoginActivity does. */
    public static void login(String account, String password) {
        assertNull(TestSupport.login(account, password));
        SharedPrefUtils.setInt(RuntimeEnvironment.getApplication(), "type", UserManager.getInstance().getUserType());
    }

    /** A new customer (password abc123), logged in, with one car of the series (model_id). */
    public static String customerWithCar(String modelId) {
        String phone = TestSupport.registerCustomer("abc123");
        login(phone, "abc123");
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
        car.setMileage("12000");
        assertEquals(0, call(r -> UserApiImpl.getDefault().userAddCar("1", car, r)).optInt("c", -1));
        return phone;
    }

    /** The logged-in customer's first car id. */
    public static int firstCarId() {
        return call(r -> UserApiImpl.getDefault().userCarList(r)).optJSONArray("d").optJSONObject(0).optInt("id");
    }

    /** Taps Home's function grid at the position and builds the screen it opens. */
    public static <T extends Activity> T openFromHome(int position, Class<T> type) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AdapterView<?> grid = main.findViewById(R.id.gv_one);
        grid.performItemClick(null, position, position);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** "Change" on the screen's adviser block, then the adviser of that name in AdviserActivity. */
    public static void pickAdviser(Activity screen, int staffType, String name) {
        click(screen, R.id.ll_adviser_title);
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(staffType, pick.getIntExtra("staff_type", 0));
        AdviserActivity advisers = Robolectric.buildActivity(AdviserActivity.class, pick).setup().get();
        ListView list = advisers.findViewById(R.id.lv_adviser_s);
        waitFor("the advisers", () -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        clickRow(list, name);
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(advisers).getResultIntent());
        assertEquals(name, text(screen, R.id.tv_adviser_name));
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
        ((EditText) comment.findViewById(R.id.description_info)).setText("办理很快，服务周到");
        click(comment, R.id.confirm_btn);
        waitFor("the comment", comment::isFinishing);
        shadowOf(detail).receiveResult(intent, Activity.RESULT_OK, shadowOf(comment).getResultIntent());
    }

    /** Sends a request through the app's API classes and waits for its envelope. */
    public static JSONObject call(Consumer<TestSupport.Result> request) {
        JSONObject[] reply = new JSONObject[1];
        request.accept(new TestSupport.Result(reply));
        waitFor("the reply", () -> reply[0] != null);
        return reply[0];
    }

    /** The customer's newest order of the kind, from the stand-in's state. */
    public static JsonObject lastOrderOf(String phone, int type) {
        backend.State state = backend.StandInServer.ensureStarted().state();
        int userId = state.userByMobile(phone).get("id").getAsInt();
        JsonObject last = null;
        for (JsonObject o : state.where("orders", o -> o.get("user_id").getAsInt() == userId
                && o.get("type").getAsInt() == type)) {
            last = o;
        }
        return last;
    }
}

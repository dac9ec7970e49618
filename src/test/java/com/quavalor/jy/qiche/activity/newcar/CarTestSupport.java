package com.quavalor.jy.qiche.activity.newcar;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.TestSupport;
import com.quavalor.jy.qiche.activity.AdviserActivity;
import com.quavalor.jy.qiche.activity.MainActivity;
import com.quavalor.jy.qiche.core.listener.OnActionListener;
import com.quavalor.jy.qiche.core.manager.UserManager;
import com.quavalor.jy.qiche.utils.SharedPrefUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.function.Predicate;

import static com.quavalor.jy.qiche.TestSupport.waitFor;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps the car jobs share: a logged-in customer, Home's entries, lists, started screens, the adviser picker. */
public final class CarTestSupport {

    /** Home's function grid: 新车选购 and 二手汽车. */
    public static final int HOME_NEW_CAR = 0;
    public static final int HOME_USED_CAR = 7;

    private CarTestSupport() {
    }

    /** A new customer, logged in as LoginActivity leaves it (user id, SP type, user info); returns the mobile. */
    public static String customer() {
        TestSupport.reset();
        String phone = TestSupport.registerCustomer("abc123");
        assertNull(TestSupport.login(phone, "abc123"));
        SharedPrefUtils.setInt(RuntimeEnvironment.getApplication(), "type", UserManager.getInstance().getUserType());
        final boolean[] done = new boolean[1];
        UserManager.getInstance().getUserInfo(new OnActionListener() {
            @Override
            public void onActionSuccess() {
                done[0] = true;
            }

            @Override
            public void onActionFailure(int code, String msg) {
                throw new AssertionError(code + " " + msg);
            }
        });
        waitFor("/get_user_desc", () -> done[0]);
        return phone;
    }

    /** Opens the main screen and taps the Home grid's entry; returns the screen it starts. */
    public static Intent fromHome(int position) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("Home's function grid", () -> {
            AdapterView<?> grid = main.findViewById(R.id.gv_one);
            return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() > position;
        });
        clickItem(main.findViewById(R.id.gv_one), position);
        return shadowOf(main).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T build(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next screen the activity started, which must be of the class. */
    public static Intent started(Activity from, Class<? extends Activity> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + type.getSimpleName() + ", got " + next,
                next != null && type.getName().equals(next.getComponent().getClassName()));
        return next;
    }

    /** Rows of a list or grid, without a list's headers and footers. */
    public static int rows(AdapterView<?> list) {
        if (list == null || list.getAdapter() == null) {
            return 0;
        }
        int n = list.getAdapter().getCount();
        if (list instanceof ListView) {
            n -= ((ListView) list).getHeaderViewsCount() + ((ListView) list).getFooterViewsCount();
        }
        return n;
    }

    /** Taps the row at the index (a list's headers not counted). */
    public static void clickItem(AdapterView<?> list, int index) {
        int pos = index + (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0);
        View row = list.getAdapter().getView(pos, null, list);
        list.performItemClick(row, pos, list.getAdapter().getItemId(pos));
    }

    public static <T extends AdapterView<?>> T waitRows(Activity a, int id, int min) {
        waitFor("rows in " + a.getResources().getResourceEntryName(id), () -> rows(a.findViewById(id)) >= min);
        return a.findViewById(id);
    }

    /** The car detail as a list opens it, loaded. */
    public static CarDetailActivity carDetail(int carId, int storeType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarDetailActivity.class)
                .putExtra("car_id", carId).putExtra("store_type", storeType);
        CarDetailActivity detail = Robolectric.buildActivity(CarDetailActivity.class, intent).setup().get();
        waitFor("the car detail", () -> !TestSupport.text(detail, R.id.tv_car_type).isEmpty());
        return detail;
    }

    /** "更换顾问" on the detail, the picker's first adviser, and the picker's answer back to the detail. */
    public static Intent pickAdviser(Activity detail) {
        TestSupport.click(detail, R.id.ll_adviser_title);
        Intent pick = started(detail, AdviserActivity.class);
        AdviserActivity picker = build(pick);
        clickItem(waitRows(picker, R.id.lv_adviser_s, 1), 0);
        Intent chosen = shadowOf(picker).getResultIntent();
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, chosen);
        return chosen;
    }

    /** Taps the date field, sets the day in the picker it opens and confirms; returns the day as yyyy-MM-dd. */
    public static String pickDate(Activity screen, int field, Calendar day) {
        TestSupport.click(screen, field);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return String.format("%1$tY-%1$tm-%1$td", day);
    }

    /** A row of the stand-in server's state (orders, users, ...): the newest that matches. */
    public static JsonObject serverRow(String table, Predicate<JsonObject> test) {
        backend.StandInServer server = backend.StandInServer.ensureStarted();
        assertTrue("the stand-in server runs in another class loader", server != null);
        synchronized (server.state()) {
            JsonObject last = null;
            for (JsonObject row : server.state().where(table, test)) {
                last = row;
            }
            return last;
        }
    }

    /** The field of a server row as text, "" when absent. */
    public static String str(JsonObject row, String key) {
        return row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsString() : "";
    }

    /** The server's row of the user with the mobile. */
    public static JsonObject user(String mobile) {
        return serverRow("users", u -> mobile.equals(str(u, "mobile")));
    }
}

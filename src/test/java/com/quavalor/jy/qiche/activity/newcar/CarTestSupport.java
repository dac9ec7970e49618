package com.quavalor.jy.qiche.activity.newcar;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.TestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Predicate;

import static com.quavalor.jy.qiche.TestSupport.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps the car jobs share: a logged-in customer, Home's entries, lists, started screens, the car detail. */
public final class CarTestSupport {

    /** Home's function grid: 新车选购 and 二手汽车. */
    public static final int HOME_NEW_CAR = 0;
    public static final int HOME_USED_CAR = 7;

    private CarTestSupport() {
    }

    /** A new customer, logged in as LoginActivity leaves it (user id, SP type, user info); returns the mobile. */
    public static String customer() {
        TestSupport.reset();
        return TestSupport.loggedInCustomer("abc123");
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

    /** A row of the stand-in server's state (orders, users, ...): the newest that matches. */
    public static JsonObject serverRow(String table, Predicate<JsonObject> test) {
        JsonObject last = null;
        for (JsonObject row : TestSupport.server().where(table, test)) {
            last = row;
        }
        return last;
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

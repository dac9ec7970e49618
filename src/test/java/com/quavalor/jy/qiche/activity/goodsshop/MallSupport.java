package com.quavalor.jy.qiche.activity.goodsshop;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.TestSupport;
import com.quavalor.jy.qiche.activity.AdviserActivity;
import com.quavalor.jy.qiche.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the goods shop, cart and points shop tests: users, started screens, lists, the adviser pick. */
public final class MallSupport {

    private MallSupport() {
    }

    /** A new customer, logged in (with the user type kept as LoginActivity keeps it); returns the phone. */
    public static String customer() {
        return TestSupport.loggedInCustomer("123456");
    }

    /** The user's row on the server. */
    public static JsonObject user(String phone) {
        return TestSupport.server().userByMobile(phone);
    }

    /** The rows of a server table the predicate keeps. */
    public static List<JsonObject> rows(String table, java.util.function.Predicate<JsonObject> test) {
        return TestSupport.server().where(table, test);
    }

    /** Waits for the next started screen of the class (others started meanwhile are skipped). */
    public static Intent started(Class<? extends Activity> type) {
        Intent[] found = new Intent[1];
        TestSupport.waitFor(type.getSimpleName() + " to start", () -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The main screen on its home tab, once the home page's categories and recommendations are in. */
    public static MainActivity home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView categories = main.findViewById(R.id.gv_two);
        TestSupport.waitFor("the home page", () -> categories.getAdapter() != null && categories.getAdapter().getCount() > 0);
        return main;
    }

    /** The main screen on its Mine tab. */
    public static MainActivity mine() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.click(main, R.id.rb_user);
        TestSupport.waitFor("the Mine tab", () -> main.findViewById(R.id.layout_my_order) != null);
        return main;
    }

    /** Taps the index-th item of a list (after its header rows) or grid. */
    public static void tap(AdapterView<?> list, int index) {
        int headers = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
        list.performItemClick(null, index + headers, 0);
    }

    /** Picks the adviser through the detail screen's "change" row, answering AdviserActivity's result. */
    public static void chooseAdviser(Activity detail, int storeId, int staffId) {
        TestSupport.click(detail, R.id.ll_adviser_title);
        Intent pick = started(AdviserActivity.class);
        assertEquals(storeId, pick.getIntExtra("store_id", 0));
        assertEquals(7, pick.getIntExtra("staff_type", 0));
        JsonObject staff = TestSupport.server().user(staffId);
        Intent result = new Intent().putExtra("staff_id", staffId)
                .putExtra("staff_name", staff.get("username").getAsString())
                .putExtra("staff_score", staff.get("score").getAsString())
                .putExtra("staff_tel", staff.get("mobile").getAsString())
                .putExtra("staff_cover", staff.get("head").getAsString());
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, result);
    }
}

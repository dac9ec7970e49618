package com.quavalor.jy.qiche.activity.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.TestSupport;
import com.quavalor.jy.qiche.activity.MainActivity;
import com.quavalor.jy.qiche.activity.SplashActivity;
import com.quavalor.jy.qiche.fragment.MineFragment;
import com.quavalor.jy.qiche.utils.SharedPrefUtils;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The way a customer reaches the account screens: the app's start with a stored login, the Mine tab, its rows. */
final class MineScreens {

    static final String PWD = "abc123";

    private MineScreens() {
    }

    /** A new customer of the stand-in server (the app's state is reset first). */
    static String newCustomer() {
        TestSupport.reset();
        return TestSupport.registerCustomer(PWD);
    }

    static JsonObject serverUser(String phone) {
        return TestSupport.server().userByMobile(phone);
    }

    /**
     * Starts the app as after an earlier login (account and password stored, storage card mounted)
     * and opens the Mine tab.
     */
    static MainActivity startApp(String phone) {
        Context app = TestSupport.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SharedPrefUtils.setString(app, "account", phone);
        SharedPrefUtils.setString(app, "password", PWD);
        SharedPrefUtils.setInt(app, "isFirst", 1);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] next = new Intent[1];
        TestSupport.waitFor("the splash to open the main screen",
                () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        TestSupport.click(main, R.id.rb_user);
        return main;
    }

    static MineFragment mine(MainActivity main) {
        return (MineFragment) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":3");
    }

    /** Taps a row of the Mine tab and builds the screen it starts. */
    static <T extends Activity> T row(MainActivity main, int rowId, Class<T> type) {
        mine(main).getView().findViewById(rowId).performClick();
        return next(main, type);
    }

    /** Builds the screen the last tap started (it must be of the given class). */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        return nextController(from, type).get();
    }

    static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Rows of a list's own adapter (without the header and footer views a ListView adds). */
    static int items(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount() : adapter.getCount();
    }

    /** Taps a row of the bottom menu dialog (MyMenuDialog) that is showing. */
    static void pickMenu(int position) {
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView list = (ListView) menu.findViewById(R.id.menu_body);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }
}

/*
 * MainActivity is opened by itself, without LoginActivity, to test two things: its tab shell and
 * its version check. The version check compares the app with the "version" in the server's "app"
 * setting. That setting lives for the whole JVM, so tests that raise it to "1.1" rely on tearDown
 * to put "1.0" back. updatePrompt scans the shown dialogs for the one whose message is the update
 * question. promptOfANewMain and mainWithoutPrompt each open a new MainActivity and then either
 * wait for that prompt or idle for 2 s and assert that it is absent. The download test checks the
 * stored file byte for byte against the served APK.
 */
package com.quavalor.jy.qiche.activity;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;

import com.google.gson.JsonObject;
import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.TestSupport;
import com.quavalor.jy.qiche.fragment.HomeFragment;
import com.quavalor.jy.qiche.fragment.MineFragment;
import com.quavalor.jy.qiche.fragment.SessionFragment;
import com.quavalor.jy.qiche.fragment.StoreFragment;
import com.quavalor.jy.qiche.utils.SharedPrefUtils;
import com.quavalor.jy.qiche.utils.TimeRender;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static com.quavalor.jy.qiche.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main tab shell and its version check (/new_ver, the prompt, the download). */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {

    private Application app;
    /**
     * A live object from the server's state; changes to it show up in the next /new_ver reply.
     */
    private JsonObject serverApp;

    @Before
    public void setUp() {
        app = (Application) TestSupport.reset();
        serverApp = TestSupport.server().setting("app");
    }

    @After
    public void tearDown() {
        // The server outlives each test, so a raised version would otherwise prompt in every later
        // test.
        serverApp.addProperty("version", "1.0");
    }

    private MainActivity main(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static Fragment tab(MainActivity main, int position) {
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>"; this finds
        // the fragment at a position without touching the adapter.
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    /** The update prompt showing, or null. */
    private static AlertDialog updatePrompt() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Several dialogs may have been shown during a test. Only a showing AlertDialog with
            // the update question counts, so dismissed prompts from earlier mains are skipped.
            if (d instanceof AlertDialog && d.isShowing()
                    && "是否下载更新？".equals(shadowOf((AlertDialog) d).getMessage().toString())) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    /** Opens MainActivity and waits for its update prompt. */
    private AlertDialog promptOfANewMain() {
        main(new Intent(app, MainActivity.class));
        waitFor("the update prompt", () -> updatePrompt() != null);
        return updatePrompt();
    }

    /** Opens MainActivity and lets its /new_ver reply arrive. */
    private void mainWithoutPrompt() {
        main(new Intent(app, MainActivity.class));
        // Two seconds of idling is enough for the /new_ver reply to arrive; after that, the
        // absence of a prompt means none will come.
        TestSupport.idleFor(2000);
        assertNull(updatePrompt());
    }

    @Test
    public void theFourTabsFollowTheRadioButtonsWithMineForACustomer() {
        TestSupport.loggedInCustomer("abc123");
        // The "tabId" extra picks the page shown first; here it is page 2.
        MainActivity main = main(new Intent(app, MainActivity.class).putExtra("tabId", 2));
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        assertEquals(2, pager.getCurrentItem());

        assertTrue(tab(main, 0) instanceof HomeFragment);
        assertTrue(tab(main, 1) instanceof SessionFragment);
        assertTrue(tab(main, 2) instanceof StoreFragment);
        assertTrue(tab(main, 3) instanceof MineFragment);
        // Tapping a radio button moves the pager, and moving the pager checks the matching button,
        // so both directions are covered.
        TestSupport.click(main, R.id.rb_user);
        assertEquals(3, pager.getCurrentItem());
        pager.setCurrentItem(1);
        assertTrue(((RadioButton) main.findViewById(R.id.rb_session)).isChecked());
    }

    @Test
    public void theVersionPromptShowsOnlyForAnotherVersionAndCancelStopsIt() {
        // Guards the precondition: at "1.0" the server reports no other version, so no prompt
        // shows.
        assertEquals("1.0", serverApp.get("version").getAsString());
        mainWithoutPrompt();

        serverApp.addProperty("version", "1.1");
        AlertDialog prompt = promptOfANewMain();
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idleFor(100);
        assertFalse(prompt.isShowing());
        // Cancelling stores needUpdate false and version "1.0". The last main then shows no prompt
        // even though the server still reports "1.1".
        assertFalse(SharedPrefUtils.getBoolean(app, "needUpdate", true));
        assertEquals("1.0", SharedPrefUtils.getString(app, "version", ""));
        mainWithoutPrompt();
    }

    @Test
    public void confirmingThePromptDownloadsTheApkAndOpensTheInstaller() throws Exception {
        serverApp.addProperty("version", "1.1");
        promptOfANewMain().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // External storage is not mounted at first in Robolectric, so confirming ends with the
        // toast for a missing card and no download.
        waitFor("the no-card toast", () -> "SD卡错误！".equals(TestSupport.lastToast()));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A new main is needed because the first prompt was already used. With storage now
        // mounted, confirming starts the download.
        promptOfANewMain().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] install = new Intent[1];
        waitFor("the installer", () -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The saved file name is built from PROJECT_FOLDER_PATH, "JYQC_", today's date as
        // yyyyMMdd, and ".apk"; the installer intent must point at that file.
        File apk = new File(Constant.PROJECT_FOLDER_PATH + "JYQC_" + TimeRender.getDate("yyyyMMdd") + ".apk");
        assertEquals(apk.getPath(), install[0].getData().getPath());
        // Fetches the same APK path from the server directly; the downloaded file must hold
        // exactly those bytes, and they must not be empty.
        try (InputStream in = new URL(Constant.DOMAIN + serverApp.get("apk").getAsString()).openStream()) {
            byte[] served = in.readAllBytes();
            assertTrue(served.length > 0);
            assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The download's notification has id 1000. Its text, under the Notification.EXTRA_TEXT
        // key, must be the app's download-finished string.
        assertEquals(app.getString(R.string.text_download_over),
                shadowOf(nm).getNotification(1000).extras.getCharSequence("android.text").toString());
    }
}

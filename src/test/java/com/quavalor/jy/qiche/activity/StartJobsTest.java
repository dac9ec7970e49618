/*
 * Drives the launcher screen and checks where it routes: to the guide on a first run, to the main
 * screen as a guest, or to the main or staff home after a saved login. Each test starts from the
 * state TestSupport.reset leaves, and writes any saved account or first-run flag into shared
 * preferences before splash() builds SplashActivity. splash() then takes the first activity the
 * application was asked to start, and the assertions read preferences and UserManager afterwards.
 * The first-run test also recreates the guide to check that the pager keeps its page.
 */
package com.quavalor.jy.qiche.activity;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.TestSupport;
import com.quavalor.jy.qiche.YPQCApplication;
import com.quavalor.jy.qiche.core.api.UserApiImpl;
import com.quavalor.jy.qiche.core.manager.UserManager;
import com.quavalor.jy.qiche.utils.SharedPrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import static com.quavalor.jy.qiche.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The application's start, the splash (auto-login, routing) and the first-run guide. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /**
     * The application returned by reset; shared preferences and the queue of started activities
     * are read through it.
     */
    private Application app;

    @Before
    public void setUp() {
        app = (Application) TestSupport.reset();
    }

    /** Runs the launcher screen and returns the intent of the screen it opens. */
    private Intent splash() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // A one-element array lets the lambda, which can only capture effectively final locals,
        // hand back the intent it found.
        Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent off Robolectric's queue, so the assignment
        // inside the condition is the only place it is kept; the test waits because the splash may
        // start the next screen only after its own work, such as an auto-login, completes.
        waitFor("the splash to open a screen", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    private void saveAccount(String account, String password) {
        // With isFirst at 1 the splash skips the guide, as laterRunGoesStraightToMainAsAGuest
        // shows, and these tests reach the saved-account login.
        SharedPrefUtils.setInt(app, "isFirst", 1);
        SharedPrefUtils.setString(app, "account", account);
        SharedPrefUtils.setString(app, "password", password);
    }

    @Test
    public void applicationStartCopiesTheLogoOut() throws Exception {
        File logo = new File(Constant.PROJECT_FOLDER_PATH, "ic_logo.jpg");
        try (InputStream in = app.getAssets().open("ic_logo.jpg")) {
            // in.available() is taken as the asset's whole size; the next assertion checks that
            // one read filled the array, so a short read fails instead of comparing a truncated
            // copy.
            byte[] asset = new byte[in.available()];
            assertEquals(asset.length, in.read(asset));
            assertArrayEquals(asset, Files.readAllBytes(logo.toPath()));
        }
        assertEquals(app, YPQCApplication.getInstance());
    }

    @Test
    public void firstRunShowsTheGuideWhoseLastPageEntersMain() {
        Intent next = splash();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        // The splash records the first run before it leaves, so the next start skips the guide.
        assertEquals(1, SharedPrefUtils.getInt(app, "isFirst", 0));

        ActivityController<GuideActivity> screen = Robolectric.buildActivity(GuideActivity.class, next).setup();
        GuideActivity guide = screen.get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.GONE, pager.getChildAt(0).findViewById(R.id.tv_go).getVisibility());
        // Index 2 is the last of the three pages.
        pager.setCurrentItem(2);
        TestSupport.idleFor(100);

        // Turning the phone: the system recreates the guide, its pages from their saved state.
        guide = screen.recreate().get();
        pager = (ViewPager) guide.findViewById(R.id.pager);
        TestSupport.idleFor(100);
        // The recreated pager must come back on the saved page, not page 0.
        assertEquals(2, pager.getCurrentItem());
        View go = null;
        // Every child is searched instead of taking child 2, because a ViewPager's children are
        // not kept in page order; the loop keeps the last child whose tv_go is visible.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View v = pager.getChildAt(i).findViewById(R.id.tv_go);
            if (v.getVisibility() == View.VISIBLE) {
                go = v;
            }
        }
        go.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // The guide finishes itself, so Back does not return to it from the main screen.
        assertTrue(guide.isFinishing());
    }

    @Test
    public void laterRunGoesStraightToMainAsAGuest() {
        SharedPrefUtils.setInt(app, "isFirst", 1);
        Intent next = splash();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // NEW_TASK with CLEAR_TASK leaves the main screen as the only activity in its task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        // A user id of 0 is what these tests read as no one logged in.
        assertEquals(0, UserManager.getInstance().getUserId());
    }

    @Test
    public void aSavedCustomerAccountLogsInBeforeMain() {
        String phone = TestSupport.registerCustomer("abc123");
        // Reset after registering, so the login can come only from the saved account and not from
        // the session that registering opened; the account itself must outlive reset for the login
        // to pass.
        TestSupport.reset();
        saveAccount(phone, "abc123");

        Intent next = splash();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(UserManager.getInstance().getUserId() > 0);
        assertEquals(phone, UserManager.getInstance().getUser().getMobile());
        assertEquals(phone, YPQCApplication.getInstance().getAccount());
        // The customer's login stores type 1; the staff account in the next test stores 2.
        assertEquals(1, SharedPrefUtils.getInt(app, "type", 0));
    }

    @Test
    public void aSavedStaffAccountGoesToTheStaffHome() {
        // An account that already exists on the server, since nothing here registers it.
        saveAccount("13900000006", "123456");
        Intent next = splash();
        assertEquals(ManageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, SharedPrefUtils.getInt(app, "type", 0));
    }

    @Test
    public void aFailedAutoLoginDropsTheCookieAndGoesOnAsAGuest() {
        String phone = TestSupport.registerCustomer("abc123");
        // Only the local user is cleared, unlike reset, so the cookie from registering is still
        // present when the wrong password is tried.
        UserManager.getInstance().clear();
        saveAccount(phone, "changed1");

        Intent next = splash();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, UserManager.getInstance().getUserId());
        // the session /register opened went with the cookie
        assertEquals(40004, TestSupport.call(r -> UserApiImpl.getDefault().getUserInfo(r)).optInt("c"));
    }
}

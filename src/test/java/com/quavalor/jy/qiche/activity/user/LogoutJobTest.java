/*
 * Drives the log-out button on the settings screen and checks each effect the test can observe.
 * The next activity must be MainActivity, started with exactly NEW_TASK|CLEAR_TASK. The in-memory
 * user id must be 0, and the stored password blank while the account stays. A user-info call then
 * answers 40004, and a newly built settings screen hides the button.
 */
package com.quavalor.jy.qiche.activity.user;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.TestSupport;
import com.quavalor.jy.qiche.activity.MainActivity;
import com.quavalor.jy.qiche.core.api.UserApiImpl;
import com.quavalor.jy.qiche.core.manager.UserManager;
import com.quavalor.jy.qiche.utils.SharedPrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.quavalor.jy.qiche.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Log out from the settings. */
@RunWith(RobolectricTestRunner.class)
public class LogoutJobTest {

    private Application app;

    @Before
    public void setUp() {
        // Runs before the test so that no session or preference from an earlier test is carried
        // over; the returned context is the one later used to read preferences.
        app = (Application) TestSupport.reset();
    }

    @Test
    public void loggingOutEndsTheSessionAndRestartsMainAsAGuest() {
        String phone = TestSupport.loggedInCustomer("abc123");  // account and password kept, as LoginActivity does

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TestSupport.click(settings, R.id.exit_btn);
        Intent[] next = new Intent[1];
        // The start happens after the click completes, so the test polls for it. A one-element
        // array is used because a lambda cannot assign a local variable.
        waitFor("the main screen", () -> (next[0] = shadowOf(settings).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // The whole flag value is compared, so any extra flag on the intent fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next[0].getFlags());
        assertEquals(0, UserManager.getInstance().getUserId());
        assertEquals("", SharedPrefUtils.getString(app, "password", null));
        assertEquals(phone, SharedPrefUtils.getString(app, "account", null));

        // Made after the log-out, this user-info call must report 40004 under key "c".
        assertEquals(40004, TestSupport.call(r -> UserApiImpl.getDefault().getUserInfo(r)).optInt("c"));

        // a guest's settings have no log-out button
        SettingActivity guest = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Guest state comes from the log-out above, since nothing logs in again before this screen
        // is built.
        assertEquals(View.GONE, guest.findViewById(R.id.exit_btn).getVisibility());
    }
}

/*
 * Checks under Robolectric that a session ended on the server, while the app still holds its user,
 * is caught on the next call made from a screen. A password change is submitted from
 * ChangePasswordActivity. The test then polls the Application's queue of started activities for a
 * MainActivity intent and checks the intent's error extra and task flags and that the stored user
 * id is cleared. Finally it starts MainActivity from that intent and reads the latest alert
 * dialog's message.
 */
package com.quavalor.jy.qiche.receive;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.TestSupport;
import com.quavalor.jy.qiche.activity.MainActivity;
import com.quavalor.jy.qiche.activity.user.ChangePasswordActivity;
import com.quavalor.jy.qiche.core.api.UserApiImpl;
import com.quavalor.jy.qiche.core.manager.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.quavalor.jy.qiche.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A reply 40004 sends the login broadcast; LoginReceiver restarts MainActivity with its dialog. */
@RunWith(RobolectricTestRunner.class)
public class ForcedReloginJobTest {

    private Application app;

    @Before
    public void setUp() {
        // Each test works on the Application that TestSupport.reset() returns, because
        // started-activity intents are read from that object's shadow.
        app = (Application) TestSupport.reset();
    }

    @Test
    public void aCallAnswered40004RestartsMainWithTheReloginDialog() {
        TestSupport.loggedInCustomer("abc123");
        // the session ends on the server while the app still holds the user
        TestSupport.call(r -> UserApiImpl.getDefault().logout(r));
        // The user id is still above 0 here, so the logout touched only the server. The later
        // check that the id is 0 can then only pass through the 40004 handling.
        assertTrue(UserManager.getInstance().getUserId() > 0);

        // Fills old, new and confirm fields and taps the right button, so the screen sends a
        // request under the ended session.
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.old_password)).setText("abc123");
        ((EditText) screen.findViewById(R.id.new_password)).setText("def456");
        ((EditText) screen.findViewById(R.id.confirm_new_password)).setText("def456");
        TestSupport.click(screen, R.id.right_btn);

        // A one-element array lets the lambda hand the found intent out, since a captured local
        // must stay effectively final.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so intents for other activities
        // are dropped on the way. The lambda reports true only once a MainActivity intent has been
        // kept.
        waitFor("MainActivity restarted", () -> {
            Intent i = shadowOf(app).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(MainActivity.class.getName())) {
                next[0] = i;
            }
            return next[0] != null;
        });
        assertEquals(1, next[0].getIntExtra("error", 0));
        // Masking leaves only the two task flags, so other flags on the intent do not matter. Both
        // flags must be set for the masked value to equal their sum.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                next[0].getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertEquals(0, UserManager.getInstance().getUserId());

        // MainActivity is built from the captured intent, so it sees error=1 and the dialog it
        // shows is the latest alert dialog.
        Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("用户异常登出，请重新登录", shadowOf(dialog).getMessage().toString());
    }
}

/*
 * Each test drives LoginActivity through its views, starting from reset(), so no session or user
 * is left from an earlier test. The test accounts are registered through the API before any screen
 * opens. logIn types the account and password, taps the button, and returns the class of the
 * screen it opens; it waits until the account has also been saved to SharedPrefUtils. Other tests
 * check the local input checks and the server's error toasts, and the saved-accounts popup, which
 * fills in the account chosen from it.
 */
package com.quavalor.jy.qiche.activity;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.TestSupport;
import com.quavalor.jy.qiche.YPQCApplication;
import com.quavalor.jy.qiche.core.manager.UserManager;
import com.quavalor.jy.qiche.db.sp.AccountListSp;
import com.quavalor.jy.qiche.utils.SharedPrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.quavalor.jy.qiche.TestSupport.type;
import static com.quavalor.jy.qiche.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in with phone and password; the saved accounts' drop-down. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    private Application app;

    @Before
    public void setUp() {
        // reset also sets Grobal's context and returns the Application, which these tests use for
        // SharedPrefUtils and the shadow popup lookups.
        app = (Application) TestSupport.reset();
    }

    /** Types the account and password, taps log in and returns the screen it opens. */
    private static String logIn(LoginActivity login, String account, String password) {
        type(login, R.id.et_account, account);
        type(login, R.id.et_pwd, password);
        TestSupport.click(login, R.id.tv_login);
        Intent[] next = new Intent[1];
        // Polls for two things at once: a started screen and the saved "account" entry that
        // matches the typed one. The started screen only proves that the login reply arrived; the
        // saved entry proves that the login's bookkeeping has run.
        waitFor("the screen after login", () -> (next[0] = shadowOf(login).getNextStartedActivity()) != null
                && account.equals(SharedPrefUtils.getString(login, "account", "")));
        return next[0].getComponent().getClassName();
    }

    @Test
    public void aCustomerLogsInAndMainOpensWithTheAccountSaved() {
        String phone = TestSupport.registerCustomer("abc123");
        // Registering calls the API, so it can leave a session cookie. The second reset clears it
        // so that LoginActivity starts logged out.
        TestSupport.reset();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        assertEquals(MainActivity.class.getName(), logIn(login, phone, "abc123"));
        assertEquals(phone, UserManager.getInstance().getUser().getMobile());
        assertEquals(phone, YPQCApplication.getInstance().getAccount());
        assertEquals(phone, SharedPrefUtils.getString(app, "account", ""));
        assertEquals("abc123", SharedPrefUtils.getString(app, "password", ""));
        // Type 1 marks a customer; the staff test below expects 2 for the same key.
        assertEquals(1, SharedPrefUtils.getInt(app, "type", 0));
        // Besides the "account" and "password" entries, the login also records the account in
        // AccountListSp, and that list feeds the drop-down tested last.
        AccountListSp.AccountModel saved = AccountListSp.instance(app).getAccount(phone);
        assertEquals("abc123", saved.getPassword());
        // A newly registered customer has no avatar, so an empty string is stored.
        assertEquals("", saved.getAvatar());
    }

    @Test
    public void aStaffMemberLogsInToTheStaffHome() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Uses an account that already exists on the server, so no registration is needed. A staff
        // login must lead to ManageActivity instead of MainActivity.
        assertEquals(ManageActivity.class.getName(), logIn(login, "13900000008", "123456"));
        assertEquals(2, SharedPrefUtils.getInt(app, "type", 0));
    }

    @Test
    public void theLoginChecksAndTheServersErrorsShowAsToasts() {
        String phone = TestSupport.registerCustomer("abc123");
        TestSupport.reset();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Four digits fail the phone-number check on the screen, so no request is sent and the
        // toast appears at once.
        type(login, R.id.et_account, "1234");
        TestSupport.click(login, R.id.tv_login);
        assertEquals("请输入正确的手机号！", TestSupport.lastToast());
        type(login, R.id.et_account, phone);
        // Clears the password explicitly, so the empty-password check is the one that fires.
        type(login, R.id.et_pwd, "");
        TestSupport.click(login, R.id.tv_login);
        assertEquals("密码不能为空！", TestSupport.lastToast());

        type(login, R.id.et_pwd, "wrong1");
        TestSupport.click(login, R.id.tv_login);
        // A wrong password gets past the local checks; the toast comes from the server's reply,
        // hence the wait.
        waitFor("the wrong password", () -> "密码错误".equals(TestSupport.lastToast()));
        // newPhone has never been registered in this JVM, so the server reports that the user does
        // not exist.
        type(login, R.id.et_account, TestSupport.newPhone());
        type(login, R.id.et_pwd, "abc123");
        TestSupport.click(login, R.id.tv_login);
        waitFor("the unknown account", () -> "用户不存在".equals(TestSupport.lastToast()));
        // After both failures no user id is kept (it stays 0) and no screen has been started.
        assertEquals(0, UserManager.getInstance().getUserId());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void theSavedAccountsDropDownFillsInTheChosenAccount() {
        String first = TestSupport.registerCustomer("abc123");
        String second = TestSupport.registerCustomer("abc456");
        TestSupport.reset();
        logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), first, "abc123");
        TestSupport.reset();
        // The reset before each login clears the session between the two accounts; the second
        // login therefore becomes the last saved account.
        logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), second, "abc456");

        // the last account and its password are filled in; the arrow opens the list of saved accounts
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        // Gives the new screen window focus, as on a device, before its filled-in fields and the
        // arrow are checked.
        controller.windowFocusChanged(true);
        LoginActivity login = controller.get();
        assertEquals(second, TestSupport.text(login, R.id.et_account));
        assertEquals("abc456", TestSupport.text(login, R.id.et_pwd));
        assertEquals(View.VISIBLE, login.findViewById(R.id.iv_show_accounts).getVisibility());
        TestSupport.click(login, R.id.iv_show_accounts);
        // The popup is found through the application's shadow, since the screen keeps no reference
        // to it that the test can reach.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());

        ListView list = (ListView) popup.getContentView().findViewById(R.id.list);
        View row = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built from the adapter with no view to recycle, so this works even
            // though the list is never laid out. If no row shows the first account, row stays null
            // and the click below fails the test.
            View v = list.getAdapter().getView(i, null, list);
            if (first.equals(((TextView) v.findViewById(R.id.tv_account)).getText().toString())) {
                row = v;
            }
        }
        row.performClick();
        assertEquals(first, TestSupport.text(login, R.id.et_account));
        // Choosing a row must both fill in the account and close the popup.
        assertFalse(popup.isShowing());
    }
}

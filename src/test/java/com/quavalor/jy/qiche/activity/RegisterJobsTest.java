/*
 * Robolectric tests of the registration screen, always opened through LoginActivity's register
 * link so it receives the intent the login screen builds. One test takes the full path: it
 * requests an SMS code, reads that code from the server and fills the form. It then expects
 * MainActivity, a logged-in user and the account saved both in preferences and in the account
 * list. The other tests check that local validation toasts come in a fixed order without starting
 * anything, and that a registered phone or a wrong code produce the server's error toasts.
 */
package com.quavalor.jy.qiche.activity;

import android.app.Application;
import android.content.Intent;

import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.TestSupport;
import com.quavalor.jy.qiche.core.manager.UserManager;
import com.quavalor.jy.qiche.db.sp.AccountListSp;
import com.quavalor.jy.qiche.utils.SharedPrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.quavalor.jy.qiche.TestSupport.type;
import static com.quavalor.jy.qiche.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register with the SMS code, reached from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobsTest {

    /**
     * The application returned by reset, used to read preferences and the saved account list.
     */
    private Application app;

    @Before
    public void setUp() {
        app = (Application) TestSupport.reset();
    }

    private RegisterActivity open() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestSupport.click(login, R.id.tv_register);
        Intent intent = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
    }

    /**
     * Taps register and asserts the toast, for checks that fail before any request.
     */
    private static void submit(RegisterActivity screen, String toast) {
        TestSupport.click(screen, R.id.tv_register);
        assertEquals(toast, TestSupport.lastToast());
    }

    @Test
    public void registeringWithTheSmsCodeLogsInAndOpensMain() {
        RegisterActivity screen = open();
        String phone = TestSupport.newPhone();
        type(screen, R.id.et_register_mobile, phone);
        TestSupport.click(screen, R.id.tv_register_get_vcode);
        // The get-code button is disabled as soon as it is tapped, before the success toast
        // arrives.
        assertFalse(screen.findViewById(R.id.tv_register_get_vcode).isEnabled());
        waitFor("the code sent", () -> "获取验证码成功".equals(TestSupport.lastToast()));

        // lastSmsCode reads the code the server issued to this phone, so the form carries the code
        // that was actually sent.
        type(screen, R.id.et_register_vcode, backend.StandInServer.lastSmsCode(phone));
        type(screen, R.id.et_register_real_name, "王小明");
        type(screen, R.id.et_register_pwd, "abc123");
        type(screen, R.id.et_register_pwd2, "abc123");
        TestSupport.click(screen, R.id.tv_register);
        // A one-element array lets the lambda keep the started intent, since a lambda can only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        waitFor("the main screen", () -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("王小明", UserManager.getInstance().getUser().getUsername());
        // A successful register saves the phone under the account key and adds it to the account
        // list.
        assertEquals(phone, SharedPrefUtils.getString(app, "account", ""));
        assertNotNull(AccountListSp.instance(app).getAccount(phone));
    }

    @Test
    public void theRegisterChecksStopBeforeTheServer() {
        RegisterActivity screen = open();
        // This number fails the local phone check, so a toast shows and the button stays enabled
        // because no code was requested.
        type(screen, R.id.et_register_mobile, "23456789012");
        TestSupport.click(screen, R.id.tv_register_get_vcode);
        assertEquals("请输入正确的手机号！", TestSupport.lastToast());
        assertTrue(screen.findViewById(R.id.tv_register_get_vcode).isEnabled());

        // Each submit fills one more field, so the toasts show the order of the checks: empty
        // phone, invalid phone, empty code, empty name, empty password, empty confirmation, then
        // mismatch; both empty-password cases share one toast.
        type(screen, R.id.et_register_mobile, "");
        submit(screen, "手机号码不能为空！");
        type(screen, R.id.et_register_mobile, "23456789012");
        submit(screen, "无效的手机号码！");
        type(screen, R.id.et_register_mobile, TestSupport.newPhone());
        submit(screen, "验证码不能为空！");
        type(screen, R.id.et_register_vcode, "123456");
        submit(screen, "姓名不能为空！");
        type(screen, R.id.et_register_real_name, "王小明");
        submit(screen, "请输入密码");
        type(screen, R.id.et_register_pwd, "abc123");
        submit(screen, "请输入密码");
        type(screen, R.id.et_register_pwd2, "abc124");
        submit(screen, "密码不一致");
        // No check reached the server, so no screen was started.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aTakenPhoneAndAWrongCodeShowTheServersErrors() {
        // registerCustomer returns a phone that is already registered, which the code request must
        // then refuse.
        String taken = TestSupport.registerCustomer("abc123");
        RegisterActivity screen = open();
        type(screen, R.id.et_register_mobile, taken);
        TestSupport.click(screen, R.id.tv_register_get_vcode);
        waitFor("the taken phone", () -> "该手机号已注册".equals(TestSupport.lastToast()));
        assertTrue(screen.findViewById(R.id.tv_register_get_vcode).isEnabled());
        // After a refused request the button is enabled again and shows the retry label.
        assertEquals(screen.getString(R.string.btn_get_vcode_retry), TestSupport.text(screen, R.id.tv_register_get_vcode));

        String phone = TestSupport.newPhone();
        type(screen, R.id.et_register_mobile, phone);
        TestSupport.click(screen, R.id.tv_register_get_vcode);
        waitFor("the code sent", () -> "获取验证码成功".equals(TestSupport.lastToast()));
        String code = backend.StandInServer.lastSmsCode(phone);
        // Types a code that always differs from the sent one: 000001 when the code is 000000,
        // otherwise 000000.
        type(screen, R.id.et_register_vcode, code.equals("000000") ? "000001" : "000000");
        type(screen, R.id.et_register_real_name, "王小明");
        type(screen, R.id.et_register_pwd, "abc123");
        type(screen, R.id.et_register_pwd2, "abc123");
        TestSupport.click(screen, R.id.tv_register);
        waitFor("the wrong code", () -> "验证码错误".equals(TestSupport.lastToast()));
        // A user id of 0 shows that the failed register left no one logged in.
        assertEquals(0, UserManager.getInstance().getUserId());
    }
}

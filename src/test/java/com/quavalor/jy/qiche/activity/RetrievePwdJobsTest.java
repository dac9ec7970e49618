/*
 * Robolectric tests of the password reset screen, opened from LoginActivity's forgot-password
 * link. The main test resets a registered customer's password with the SMS code and feeds the
 * screen's result back to the login screen. It then checks that the phone is filled in there, the
 * old password is refused and the new one is accepted. The other tests check that local validation
 * toasts come in order without the screen finishing, and that an unregistered phone or a wrong
 * code give the server's errors while the old password keeps working.
 */
package com.quavalor.jy.qiche.activity;

import android.app.Activity;
import android.content.Intent;

import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static com.quavalor.jy.qiche.TestSupport.type;
import static com.quavalor.jy.qiche.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reset a forgotten password with the SMS code, from the login screen and back to it. */
@RunWith(RobolectricTestRunner.class)
public class RetrievePwdJobsTest {

    /**
     * open() keeps the login screen and its request intent so the reset screen's result can be
     * handed back to that same login.
     */
    private LoginActivity login;
    private Intent request;

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    private RetrievePwdActivity open() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestSupport.click(login, R.id.tv_modify_pwd);
        request = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(RetrievePwdActivity.class, request).setup().get();
    }

    /**
     * Types the code and both password fields in one step; passing empty strings leaves those
     * fields blank.
     */
    private static void fill(RetrievePwdActivity screen, String code, String pwd, String pwd2) {
        type(screen, R.id.et_modify_pwd_vcode, code);
        type(screen, R.id.et_modify_pwd_pwd, pwd);
        type(screen, R.id.et_modify_pwd_pwd2, pwd2);
    }

    private static void submit(RetrievePwdActivity screen, String toast) {
        TestSupport.click(screen, R.id.tv_modify_pwd);
        assertEquals(toast, TestSupport.lastToast());
    }

    @Test
    public void theNewPasswordWorksAndTheAccountComesBackToLogin() {
        String phone = TestSupport.registerCustomer("abc123");
        // A second reset runs between registering and opening the screen, and the account still
        // exists on the server, as the logins at the end show.
        TestSupport.reset();
        RetrievePwdActivity screen = open();
        type(screen, R.id.et_modify_pwd_mobile, phone);
        TestSupport.click(screen, R.id.tv_modify_pwd_get_vcode);
        waitFor("the code sent", () -> "获取验证码成功".equals(TestSupport.lastToast()));
        fill(screen, backend.StandInServer.lastSmsCode(phone), "new789", "new789");
        TestSupport.click(screen, R.id.tv_modify_pwd);
        waitFor("the reset", () -> "找回密码成功".equals(TestSupport.lastToast()));
        // A successful reset finishes the screen, and its result code is RESULT_OK.
        assertTrue(screen.isFinishing());

        ShadowActivity shadow = shadowOf(screen);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The account field is cleared first, so the phone seen after receiveResult can only come
        // from the reset screen's result.
        type(login, R.id.et_account, "");
        shadowOf(login).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
        assertEquals(phone, TestSupport.text(login, R.id.et_account));
        // The old password now fails with the ERR_PWD code and the message joined by a colon,
        // while login returns null for the new one.
        assertEquals(Constant.API_RETURN_CODE.ERR_PWD + ":密码错误", TestSupport.login(phone, "abc123"));
        assertNull(TestSupport.login(phone, "new789"));
    }

    @Test
    public void theResetChecksStopBeforeTheServer() {
        RetrievePwdActivity screen = open();
        // Asking for a code with no phone is refused locally with the empty-phone toast.
        TestSupport.click(screen, R.id.tv_modify_pwd_get_vcode);
        assertEquals("手机号码不能为空！", TestSupport.lastToast());

        // Each submit fills one more field and the toast names the first check that fails; 1380000
        // is rejected as invalid.
        submit(screen, "手机号码不能为空！");
        type(screen, R.id.et_modify_pwd_mobile, "1380000");
        submit(screen, "无效的手机号码！");
        type(screen, R.id.et_modify_pwd_mobile, TestSupport.newPhone());
        submit(screen, "验证码不能为空！");
        fill(screen, "123456", "", "");
        submit(screen, "请输入密码");
        fill(screen, "123456", "abc123", "");
        submit(screen, "请输入密码");
        fill(screen, "123456", "abc123", "abc124");
        submit(screen, "密码不一致");
        // None of these failed checks finishes the screen.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void anUnknownPhoneAndAWrongCodeShowTheServersErrors() {
        RetrievePwdActivity screen = open();
        type(screen, R.id.et_modify_pwd_mobile, TestSupport.newPhone());
        TestSupport.click(screen, R.id.tv_modify_pwd_get_vcode);
        // A phone that was never registered is refused by the server, after passing the local
        // checks.
        waitFor("the unknown phone", () -> "该手机号未注册".equals(TestSupport.lastToast()));

        String phone = TestSupport.registerCustomer("abc123");
        type(screen, R.id.et_modify_pwd_mobile, phone);
        TestSupport.click(screen, R.id.tv_modify_pwd_get_vcode);
        waitFor("the code sent", () -> "获取验证码成功".equals(TestSupport.lastToast()));
        String code = backend.StandInServer.lastSmsCode(phone);
        // Fills in a code that always differs from the sent one: 000001 when the code is 000000,
        // otherwise 000000.
        fill(screen, code.equals("000000") ? "000001" : "000000", "new789", "new789");
        TestSupport.click(screen, R.id.tv_modify_pwd);
        waitFor("the wrong code", () -> "验证码错误".equals(TestSupport.lastToast()));
        // The failed reset left the original password in place.
        assertNull(TestSupport.login(phone, "abc123"));
    }
}

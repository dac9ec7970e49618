/*
 * Exercises account calls end to end through the app's own API classes: registration and login,
 * error codes on bad logins, the session ending at logout, and uploading a head picture. Each test
 * resets state, then uses TestSupport helpers that wait for replies, so assertions run on finished
 * calls. UserManager holds the session that login fills and that logout and clear empty.
 */
package com.quavalor.jy.qiche.core.api;

import android.app.Application;
import android.content.Intent;

import com.google.gson.Gson;
import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.TestSupport;
import com.quavalor.jy.qiche.core.listener.OnActionListener;
import com.quavalor.jy.qiche.core.manager.UserManager;
import com.quavalor.jy.qiche.models.UpdateHeadModel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import static com.quavalor.jy.qiche.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account plumbing: UserManager, UserApiImpl, StringParser and OkHttp against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountApiTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void registerWithSmsCodeThenLogInAndTheSessionLasts() {
        String phone = TestSupport.registerCustomer("abc123");
        // The session left by registration is cleared so the following login is what fills
        // UserManager.
        UserManager.getInstance().clear();

        // login returns null on success and a "code:" prefixed string on failure.
        assertNull(TestSupport.login(phone, "abc123"));
        assertTrue(UserManager.getInstance().getUserId() > 0);
        assertEquals(1, UserManager.getInstance().getUserType());
        // the profile came with the session the login opened
        assertEquals(phone, UserManager.getInstance().getUser().getMobile());
    }

    @Test
    public void loginErrorsComeBackWithTheServersCodes() {
        String phone = TestSupport.registerCustomer("abc123");
        // A wrong password and an unknown phone each return their own code as the prefix; no
        // session is opened, so the user id stays 0.
        assertTrue(TestSupport.login(phone, "wrong1").startsWith(Constant.API_RETURN_CODE.ERR_PWD + ":"));
        assertTrue(TestSupport.login(TestSupport.newPhone(), "abc123")
                .startsWith(Constant.API_RETURN_CODE.ERR_USER_NOTEXIST + ":"));
        assertEquals(0, UserManager.getInstance().getUserId());
    }

    @Test
    public void afterLogoutALoginOnlyCallGets40004AndTheLoginBroadcast() {
        String phone = TestSupport.loggedInCustomer("abc123");
        // An array lets the anonymous listener set the flag; any failure callback fails the test
        // at once.
        final boolean[] out = new boolean[1];
        UserManager.getInstance().logout(new OnActionListener() {
            @Override
            public void onActionSuccess() {
                out[0] = true;
            }

            @Override
            public void onActionFailure(int code, String msg) {
                throw new AssertionError(code + " " + msg);
            }
        });
        waitFor("/logout", () -> out[0]);

        // change_pwd needs a session, so after logout it gets 40004 and the app broadcasts
        // ACTION_LOGIN naming the failed api.
        assertEquals(40004, TestSupport.call(r -> UserApiImpl.getDefault().changePwd("abc123", "def456", r)).optInt("c"));

        Application app = RuntimeEnvironment.getApplication();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the latest broadcast is checked, since earlier calls may have sent others.
        Intent last = sent.get(sent.size() - 1);
        assertEquals("com.quavalor.jy.qiche.ACTION_LOGIN", last.getAction());
        assertEquals("/change_pwd", last.getStringExtra("api"));
    }

    @Test
    public void updateHeadUploadsAFileThatTheServerThenServes() throws Exception {
        String phone = TestSupport.loggedInCustomer("abc123");
        // A short byte array is written to a temp file and uploaded as the head.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3, 4};
        File head = File.createTempFile("head", ".png");
        try (FileOutputStream out = new FileOutputStream(head)) {
            out.write(png);
        }
        JSONObject reply = TestSupport.call(r -> UserApiImpl.getDefault().updateHead(head, r));
        assertEquals(reply.toString(), 0, reply.optInt("c", -1));

        UpdateHeadModel model = new Gson().fromJson(reply.toString(), UpdateHeadModel.class);
        // The reply's head path is joined to Constant.DOMAIN and fetched; the buffer is one byte
        // longer than sent, and only the n bytes read are compared.
        try (InputStream in = new URL(Constant.DOMAIN + model.getHead()).openStream()) {
            byte[] got = new byte[png.length + 1];
            int n = in.read(got);
            assertArrayEquals(png, Arrays.copyOf(got, n));
        }
    }
}

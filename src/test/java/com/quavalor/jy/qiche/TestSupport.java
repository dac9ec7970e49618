package com.quavalor.jy.qiche;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.quavalor.jy.qiche.core.api.UserApiImpl;
import com.quavalor.jy.qiche.core.http.OkHttp;
import com.quavalor.jy.qiche.core.listener.OnActionListener;
import com.quavalor.jy.qiche.core.manager.UserManager;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.utils.SharedPrefUtils;

import okhttp3.OkHttpClient;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: the stand-in server, a fresh app state, waiting for replies, test users. */
public final class TestSupport {

    private static final AtomicInteger SEQ = new AtomicInteger((int) (System.nanoTime() % 1000000));

    private TestSupport() {
    }

    /** Starts the stand-in server once for the JVM and forgets the previous test's session and user. */
    public static Context reset() {
        backend.StandInServer.ensureStarted();
        Context app = RuntimeEnvironment.getApplication();
        Grobal.setContext(app);
        // A camera intent of an app targeting SDK < 30 has its file Uri scanned by the media provider.
        Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
        endCalls();
        OkHttp.getInstance().deleteCookie();
        UserManager.getInstance().clear();
        YPQCApplication.getInstance().setAccount(null);
        return app;
    }

    /**
     * Ends the calls still in flight before the session changes: once its cookie is gone they would answer
     * into what follows (a 40004 sends the login broadcast, which clears the user and restarts the main
     * screen). They end as failed calls; a call whose reply had already come still posts it to the main
     * looper, so once no call runs, those posts go too.
     */
    public static void endCalls() {
        OkHttpClient client = okHttp("client");
        client.dispatcher().cancelAll();
        long end = System.currentTimeMillis() + 15000;
        while (client.dispatcher().runningCallsCount() > 0 && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        TestSupport.<Handler>okHttp("handler").removeCallbacksAndMessages(null);
    }

    @SuppressWarnings("unchecked")
    private static <T> T okHttp(String field) {
        try {
            Field f = OkHttp.class.getDeclaredField(field);
            f.setAccessible(true);
            return (T) f.get(OkHttp.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds (replies come from OkHttp's threads); false after 15 s. */
    public static boolean idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Advances the looper's clock too, so that delayed messages (frames, postDelayed) run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Runs the main looper for a while, so that a screen's replies arrive. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        idleUntil(() -> System.currentTimeMillis() >= end);
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        assertTrue("timed out waiting for " + what, idleUntil(condition));
    }

    /** A phone number no test has used in this JVM. */
    public static String newPhone() {
        return String.format("137%08d", SEQ.incrementAndGet() % 100000000);
    }

    public static String lastToast() {
        CharSequence t = ShadowToast.getTextOfLatestToast();
        return t == null ? null : t.toString();
    }

    /** Registers a new customer through the app's API classes (SMS code, then /register). */
    public static String registerCustomer(String password) {
        String phone = newPhone();
        call(r -> UserApiImpl.getDefault().getSmsCaptcha(phone, "1", r));
        JSONObject reply = call(r -> UserApiImpl.getDefault().register(phone, "测试" + phone.substring(7), password,
                backend.StandInServer.lastSmsCode(phone), r));
        assertTrue("register failed: " + reply, reply.optInt("c", -1) == 0);
        return phone;
    }

    /**
     * Logs in through UserManager and keeps what LoginActivity keeps (account, password and user type in
     * SharedPrefUtils, then the user's profile); returns null on success, else "code:msg".
     */
    public static String login(String account, String password) {
        final String[] outcome = new String[1];
        UserManager.getInstance().login(account, password, new OnActionListener() {
            @Override
            public void onActionSuccess() {
                outcome[0] = "";
            }

            @Override
            public void onActionFailure(int code, String msg) {
                outcome[0] = code + ":" + msg;
            }
        });
        waitFor("/login", () -> outcome[0] != null);
        if (!outcome[0].isEmpty()) {
            return outcome[0];
        }
        Context app = RuntimeEnvironment.getApplication();
        SharedPrefUtils.setString(app, "account", account);
        SharedPrefUtils.setString(app, "password", password);
        SharedPrefUtils.setInt(app, "type", UserManager.getInstance().getUserType());
        final boolean[] done = new boolean[1];
        UserManager.getInstance().getUserInfo(new OnActionListener() {
            @Override
            public void onActionSuccess() {
                done[0] = true;
            }

            @Override
            public void onActionFailure(int code, String msg) {
                throw new AssertionError(code + " " + msg);
            }
        });
        waitFor("/get_user_desc", () -> done[0]);
        return null;
    }

    /** A new customer with the password, logged in as LoginActivity leaves it; returns the mobile. */
    public static String loggedInCustomer(String password) {
        String phone = registerCustomer(password);
        assertNull(login(phone, password));
        return phone;
    }

    /** The stand-in server's state (tests hand users money, points and envelopes through it, and read rows). */
    public static backend.State server() {
        backend.StandInServer server = backend.StandInServer.ensureStarted();
        assertTrue("the stand-in server runs in another class loader", server != null);
        return server.state();
    }

    /** Sends a request through the app's API classes and waits for its envelope. */
    public static JSONObject call(Consumer<Result> request) {
        JSONObject[] reply = new JSONObject[1];
        request.accept(new Result(reply));
        waitFor("the reply", () -> reply[0] != null);
        return reply[0];
    }

    /** As call; the envelope must tell of success. */
    public static JSONObject ok(Consumer<Result> request) {
        JSONObject reply = call(request);
        assertEquals(reply.toString(), 0, reply.optInt("c", -1));
        return reply;
    }

    /** Sets a number of the user's row on the server (balance in yuan, integral); nothing in the app tops them up. */
    public static void give(String mobile, String key, double value) {
        synchronized (server()) {
            server().userByMobile(mobile).addProperty(key, value);
        }
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        assertTrue("no view " + id, v != null);
        v.performClick();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Builds the started screen, which must be of the class. */
    public static <T extends Activity> T open(Intent intent, Class<T> type) {
        assertTrue("expected " + type.getSimpleName() + ", got " + intent,
                intent != null && type.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Builds the screen of the intent's class. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T build(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The list's items of the class, in order (header and footer rows left out). */
    public static <T> List<T> items(AdapterView<?> list, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (type.isInstance(o)) {
                out.add(type.cast(o));
            }
        }
        return out;
    }

    /** Taps the date field, sets the day in the picker it opens and confirms; returns the day as yyyy-MM-dd. */
    public static String pickDate(Activity screen, int field, Calendar day) {
        click(screen, field);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return String.format("%1$tY-%1$tm-%1$td", day);
    }

    /**
     * The device's media provider as far as the app needs it: a scanned file gets a content Uri; it holds no
     * pictures, so a query finds no row.
     */
    public static class MediaScan extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + Math.abs(arg.hashCode())));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return new MatrixCursor(projection);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** An ApiResult that stores the envelope, success or failure (failure as {"c":code,"m":msg}). */
    public static class Result implements ApiResult {
        private final JSONObject[] slot;

        public Result(JSONObject[] slot) {
            this.slot = slot;
        }

        @Override
        public void onApiSuccess(String apiName, JSONObject jsObject) {
            slot[0] = jsObject;
        }

        @Override
        public void onApiFailure(String apiName, int errorCode, String errorMessage) {
            try {
                slot[0] = new JSONObject().put("c", errorCode).put("m", errorMessage);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}

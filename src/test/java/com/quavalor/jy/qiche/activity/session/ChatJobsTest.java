/*
 * Tests the consultant chat between customers and store staff. One party uses the app and signs in
 * through LoginActivity; the other is a Peer, a separate OkHttp client with its own cookies that
 * posts to the same server. Messages reach the app through push(), which builds the XG push Intent
 * and hands it straight to MessageReceiver. signIn clears the session, the database helper, the
 * cookies and the user before each login, so tests that need data waiting for a user send it from
 * a Peer first and wait for the login sync to store it. Helpers read back what a screen shows
 * (shown, rowOf), what the server keeps (serverMsg, lastSent, staffRole) and what the device
 * stored (stored, userKnown).
 */
package com.quavalor.jy.qiche.activity.session;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.TestSupport;
import com.quavalor.jy.qiche.YPQCApplication;
import com.quavalor.jy.qiche.activity.AdviserActivity;
import com.quavalor.jy.qiche.activity.LoginActivity;
import com.quavalor.jy.qiche.activity.MainActivity;
import com.quavalor.jy.qiche.activity.ManageActivity;
import com.quavalor.jy.qiche.activity.SessionManageActivity;
import com.quavalor.jy.qiche.activity.ServerStorectivity;
import com.quavalor.jy.qiche.activity.newcar.SelectBrandActivity;
import com.quavalor.jy.qiche.activity.user.CustomInfoActivity;
import com.quavalor.jy.qiche.activity.user.ShowCarInfoActivity;
import com.quavalor.jy.qiche.core.http.OkHttp;
import com.quavalor.jy.qiche.core.manager.UserManager;
import com.quavalor.jy.qiche.fragment.SessionFragment;
import com.quavalor.jy.qiche.models.ChatMsgModel;
import com.quavalor.jy.qiche.models.SessionItemModel;
import com.quavalor.jy.qiche.service.MessageReceiver;
import com.quavalor.jy.qiche.view.MyMenuDialog;
import com.quavalor.jy.qiche.view.xlistview.XListView;
import com.tencent.android.tpush.XGPushBaseReceiver;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static com.quavalor.jy.qiche.TestSupport.build;
import static com.quavalor.jy.qiche.TestSupport.server;
import static com.quavalor.jy.qiche.TestSupport.text;
import static com.quavalor.jy.qiche.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Chat with consultants: a customer and an adviser exchange messages through the
 * stand-in server; one of them uses the app, the other one's phone is a Peer.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    /** Seeded staff of store 1 (password 123456): sales (role 6), service (7), insurance (8). */
    private static final String SALES = "13900000006";
    private static final String SERVICE = "13900000007";
    private static final String INSURANCE = "13900000008";

    /**
     * The application context for the current test; it is used to build Intents, to look up system
     * services and as the receiver's context.
     */
    private Application app;

    @Before
    public void setUp() {
        // reset returns the application context, which is cast here so that its system services
        // can be reached.
        app = (Application) TestSupport.reset();
    }

    // ---- the jobs ----

    @Test
    public void aPushedMessageIsStoredItsSenderFetchedAndNotified() throws Exception {
        String customer = TestSupport.registerCustomer("abc123");
        signIn(null, customer, "abc123");
        // The Peer's reply carries msg_id and the msg fields that push() copies into the push
        // payload.
        JSONObject sent = Peer.login(SALES).sendText(customer, "您好，有什么可以帮您？");

        // Delivers the message the way the push service would, since no push service runs in these
        // tests.
        push(SALES, sent, "您好，有什么可以帮您？");
        int msgId = sent.getInt("msg_id");
        // After the push, three things happen asynchronously: the message is stored, the sender's
        // profile is fetched into the user table, and the notification is posted. The wait covers
        // all three, and also checks that the stored row is addressed to the customer.
        waitFor("the message stored for the customer, its sender and the notification", () -> notification(SALES) != null
                && stored(msgId) != null && customer.equals(stored(msgId).getRecvId()) && userKnown(SALES));
        ChatMsgModel row = stored(msgId);
        assertEquals(SALES, row.getSendId());
        assertEquals(customer, row.getRecvId());
        // No chat with the sender is open, so the stored message stays unread.
        assertFalse(row.isRead());
        assertEquals("陈晓峰", YPQCApplication.getDataHelper().getUserDao().queryForId(SALES).getUsername());

        // The notification's PendingIntent holds the Intent that opens the chat with the sender,
        // and building it must show the pushed message first.
        Intent open = shadowOf(notification(SALES).contentIntent).getSavedIntent();
        ConsultantSessionActivity chat = build(open);
        waitFor("the chat's title", () -> "陈晓峰".equals(text(chat, R.id.title)));
        assertEquals("您好，有什么可以帮您？", shown(chat).get(0).getMsg());
    }

    @Test
    public void theSessionsTabListsAndOpensConversations() throws Exception {
        String customer = TestSupport.registerCustomer("abc123");
        int msgId = Peer.login(SALES).sendText(customer, "新车到店了").getInt("msg_id");
        // The message is sent while the app is reset, so MainActivity below starts with no one
        // signed in.
        TestSupport.reset();

        // Logged out, the tab shows LoginFragment; its link leads to the login screen.
        MainActivity guest = Robolectric.buildActivity(MainActivity.class).setup().get();
        SessionFragment tab = sessionTab(guest);
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.login_view).getVisibility());
        tab.getView().findViewById(R.id.login_tv).performClick();
        // The login link's Intent is passed on, so the sign-in goes through the very screen that
        // the tab started.
        Intent home = signIn(shadowOf(guest).getNextStartedActivity(), customer, "abc123");
        // The sync after login stores the waiting unread message and its sender's profile.
        waitFor("the unread message and its sender stored", () -> stored(msgId) != null && userKnown(SALES));
        MainActivity main = build(home);
        ListView list = (ListView) sessionTab(main).getView().findViewById(R.id.session_list);
        // getChildCount counts the rows that have been laid out, so the row checked next exists as
        // a View.
        waitFor("the session row", () -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("陈晓峰", ((TextView) row.findViewById(R.id.consultant_name)).getText().toString());
        assertEquals("新车到店了", ((TextView) row.findViewById(R.id.last_session)).getText().toString());
        // The badge shows 1, for the single unread message.
        assertEquals("1", ((TextView) row.findViewById(R.id.new_msg_num)).getText().toString());

        list.performItemClick(row, 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        // The row opens the chat with the peer's account in the "fid" extra.
        assertEquals(SALES, open.getStringExtra("fid"));
        ConsultantSessionActivity chat = build(open);
        waitFor("the adviser's name", () -> "陈晓峰".equals(text(chat, R.id.title)));
        assertEquals(msgId, shown(chat).get(0).getMsgId());

        // A message pushed while the tab is open joins the list.
        push(SERVICE, Peer.login(SERVICE).sendText(customer, "保养到期提醒"), "保养到期提醒");
        waitFor("the pushed conversation", () -> list.getCount() == 2);
    }

    @Test
    public void staffOpenTheirSessionsFromTheStaffHomeAndSearchByCustomerName() throws Exception {
        String first = TestSupport.registerCustomer("abc123");
        String second = TestSupport.registerCustomer("abc123");
        // Both customers write to INSURANCE before it signs in, so its session list is filled by
        // the login sync.
        Peer.login(first, "abc123").sendText(INSURANCE, "车险快到期了");
        Peer.login(second, "abc123").sendText(INSURANCE, "想问下续保");
        ManageActivity home = build(signIn(null, INSURANCE, "123456"));
        waitFor("both customers known", () -> userKnown(first) && userKnown(second));

        TestSupport.click(home, R.id.layout_session);
        SessionManageActivity sessions = build(shadowOf(home).getNextStartedActivity());
        View tab = sessions.getSupportFragmentManager().findFragmentByTag("session_fragment").getView();
        ListView list = (ListView) tab.findViewById(R.id.session_list);
        // At least two rows, because the list may also hold other conversations of this staff
        // account.
        assertTrue(list.getCount() >= 2);
        // The customers' names are filled in asynchronously after their profiles are fetched, so
        // the search waits until every row has one.
        waitFor("every row named", () -> {
            for (int i = 0; i < list.getCount(); i++) {
                if (((SessionItemModel) list.getItemAtPosition(i)).getUserName() == null) {
                    return false;
                }
            }
            return true;
        });
        // The first action click reveals the search field, and the second runs the search with the
        // typed text.
        tab.findViewById(R.id.action).performClick();
        EditText search = (EditText) tab.findViewById(R.id.et_search);
        assertEquals(View.VISIBLE, search.getVisibility());
        // A customer's name is "测试" followed by their phone number from its eighth character
        // onwards, so this name matches only the second customer.
        search.setText("测试" + second.substring(7));
        tab.findViewById(R.id.action).performClick();
        waitFor("the filtered list", () -> list.getCount() == 1);
        list.performItemClick(null, 0, 0);
        assertEquals(second, shadowOf(sessions).getNextStartedActivity().getStringExtra("fid"));
        // Opening a result hides the search field again.
        assertEquals(View.GONE, search.getVisibility());
    }

    @Test
    public void aNewConsultationReachesAnAdviserOfTheChosenKind() throws Exception {
        String customer = TestSupport.registerCustomer("abc123");
        MainActivity main = build(signIn(null, customer, "abc123"));
        sessionTab(main).getView().findViewById(R.id.action).performClick();
        SessionWelcomeActivity welcome = build(shadowOf(main).getNextStartedActivity());

        // Pre-sale: brand → series → store → adviser (row tap).
        TestSupport.click(welcome, R.id.consult_before_purchase);
        SelectBrandActivity brands = build(shadowOf(welcome).getNextStartedActivity());
        ListView allBrands = (ListView) brands.findViewById(R.id.lv_all_board);
        waitFor("the brands", () -> allBrands.getCount() > 0);
        allBrands.performItemClick(null, 0, 0);
        ListView series = (ListView) brands.findViewById(R.id.lv_series);
        waitFor("the series", () -> series.getCount() > 0);
        series.performItemClick(null, 0, 0);
        AdviserActivity advisers = pickFirstStore(shadowOf(brands).getNextStartedActivity());
        ListView rows = (ListView) advisers.findViewById(R.id.lv_adviser_s);
        // Position getHeaderViewsCount() is the first real row, below any header views.
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        String presale = shadowOf(advisers).getNextStartedActivity().getStringExtra("fid");
        // The pre-sale route must reach a sales adviser, whose staff_type on the server is 6.
        assertEquals(6, staffRole(presale));

        // After-sale and insurance start at the store list; here the row's "select" button is used.
        TestSupport.click(welcome, R.id.consult_after_purchase);
        // After-sale must reach a service adviser (7) and insurance an insurance adviser (8), both
        // reached through the row's select button.
        assertEquals(7, staffRole(selectFirstAdviser(pickFirstStore(shadowOf(welcome).getNextStartedActivity()))));
        TestSupport.click(welcome, R.id.consult_for_insurance);
        Intent chatIntent = selectFirstAdviser(pickFirstStore(shadowOf(welcome).getNextStartedActivity()));
        assertEquals(8, staffRole(chatIntent.getStringExtra("fid")));
        ConsultantSessionActivity chat = build(chatIntent);
        waitFor("the adviser's name", () -> "杨帆".equals(text(chat, R.id.title)));
    }

    @Test
    @Config(shadows = Microphone.class)
    public void theChatSendsTextEmojiPhotoAndVoiceAndShowsThePeersMessages() throws Exception {
        String customer = TestSupport.registerCustomer("abc123");
        // The peer's message waits on the server until the customer signs in, and the login sync
        // then stores it.
        int peerMsg = Peer.login(SERVICE).sendText(customer, "请问车辆哪里不舒服？").getInt("msg_id");
        signIn(null, customer, "abc123");
        waitFor("the unread message stored", () -> stored(peerMsg) != null);
        ConsultantSessionActivity chat = build(new Intent(app, ConsultantSessionActivity.class).putExtra("fid", SERVICE));
        waitFor("the adviser's name", () -> "刘芳".equals(text(chat, R.id.title)));
        assertEquals("请问车辆哪里不舒服？", shown(chat).get(0).getMsg());
        // Opening the chat must tell the server that the peer's message was read.
        waitFor("the server marking it read", () -> serverMsg(peerMsg).get("read").getAsBoolean());

        // Text, then an emoji from the face panel.
        sendText(chat, "刹车有异响");
        TestSupport.click(chat, R.id.btn_chat_emo);
        ViewPager faces = (ViewPager) chat.findViewById(R.id.vp_contains);
        // Lets the ViewPager create its pages. The loop keeps the last GridView child it finds,
        // and page stays null if there is none.
        TestSupport.idleFor(100);
        GridView page = null;
        for (int i = 0; i < faces.getChildCount(); i++) {
            page = faces.getChildAt(i) instanceof GridView ? (GridView) faces.getChildAt(i) : page;
        }
        page.performItemClick(null, 0, 0);
        // Tapping the first face inserts its code text into the input box, and not a picture.
        assertEquals("[微笑]", ((EditText) chat.findViewById(R.id.edit_msg)).getText().toString());
        // null sends what is already typed, so the emoji text goes out unchanged.
        sendText(chat, null);
        assertEquals("[微笑]", lastSent(customer).get("text").getAsString());

        // A photo from the gallery.
        File photo = new File(app.getCacheDir(), "gallery.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        TestSupport.click(chat, R.id.btn_chat_add);
        TestSupport.click(chat, R.id.tv_picture);
        // The picture entry starts ACTION_PICK for a result, and the file Uri is then handed back
        // as that result's data.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Four messages are shown: the peer's, the text, the emoji and the photo.
        waitFor("the photo shown", () -> shown(chat).size() == 4);
        JsonObject picture = lastSent(customer);
        // Type 2 is a picture, and its uploaded image must be fetchable with content.
        assertEquals(2, picture.get("type").getAsInt());
        assertTrue(served(picture.get("img").getAsString()).length > 0);
        rowOf(chat, shown(chat).get(3)).findViewById(R.id.iv_chat_pic).performClick();
        Intent large = shadowOf(chat).getNextStartedActivity();
        assertEquals(shown(chat).get(3).getFilePath(), large.getStringExtra("filepath"));
        // Building the large-picture screen checks that it starts with the file path extra.
        build(large);

        // A voice clip: hold the button for two seconds.
        TestSupport.click(chat, R.id.btn_chat_voice);
        View speak = chat.findViewById(R.id.btn_speak);
        // Down, then two seconds of main-looper time, then up is a hold of two seconds, so the
        // reported length must be at least 2.
        speak.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        speak.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10));
        waitFor("the voice clip shown", () -> shown(chat).size() == 5);
        JsonObject voice = lastSent(customer);
        assertEquals(3, voice.get("type").getAsInt());
        assertTrue(voice.get("length").getAsInt() >= 2);
        // Microphone wrote "RIFF-clip" to the recorder's output file, so the uploaded clip must be
        // exactly those bytes.
        assertEquals("RIFF-clip", new String(served(voice.get("url").getAsString()), "UTF-8"));
        // Five rows are stored locally: every message shown in the chat.
        assertEquals(5, YPQCApplication.getDataHelper().getChatDao().countOf());

        // Copy the peer's text.
        longPressText(chat, shown(chat).get(0));
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 of the long-press menu copies the message text to the clipboard.
        shadowOf(menu).clickOnItem(0);
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("请问车辆哪里不舒服？", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void theCustomerOpensTheConsultantsProfileFromTheChat() throws Exception {
        String customer = TestSupport.registerCustomer("abc123");
        int msgId = Peer.login(SALES).sendText(customer, "我是您的销售顾问").getInt("msg_id");
        signIn(null, customer, "abc123");
        waitFor("the message stored", () -> stored(msgId) != null);
        ConsultantSessionActivity chat = build(new Intent(app, ConsultantSessionActivity.class).putExtra("fid", SALES));
        waitFor("the adviser's name", () -> "陈晓峰".equals(text(chat, R.id.title)));

        rowOf(chat, shown(chat).get(0)).findViewById(R.id.iv_chat_avatar).performClick();
        Intent profile = shadowOf(chat).getNextStartedActivity();
        // The profile screen receives the sales adviser's staff id, 6, from the avatar click.
        assertEquals(6, profile.getIntExtra("staff_id", 0));
        ConsultantInfoActivity info = build(profile);
        waitFor("the profile", () -> "陈晓峰".equals(text(info, R.id.consultant_name)));
        assertEquals(SALES, text(info, R.id.consultant_phone));
        assertEquals("广州天河汽车服务旗舰店", text(info, R.id.consultant_company));
    }

    @Test
    public void staffSeeTheCustomersCarAndProfileFromTheChat() throws Exception {
        String customer = TestSupport.registerCustomer("abc123");
        Peer phone = Peer.login(customer, "abc123");
        // The customer's Peer registers a car through the car API, so the staff side has a car to
        // show.
        phone.call("/api/user/car/add_or_alter", new FormBody.Builder().add("type", "1").add("model_id", "1")
                .add("license_no", "粤B88888").add("vin", "LFV" + customer).add("engine_no", "E" + customer)
                .add("owner_name", "车主甲").add("owner_mobile", customer).add("user_name", "车主甲")
                .add("user_mobile", customer).add("city", "广州").add("company", "中国人保")
                .add("expire_date", "2026-09-30").add("mileage", "12000").build());
        phone.sendText(SERVICE, "我想预约保养");
        signIn(null, SERVICE, "123456");
        waitFor("the customer known", () -> userKnown(customer));

        // The staff side opens the chat with the customer's account as "fid".
        ConsultantSessionActivity chat = build(new Intent(app, ConsultantSessionActivity.class).putExtra("fid", customer));
        // The customer's name is "测试" followed by their phone number from its eighth character.
        String name = "测试" + customer.substring(7);
        waitFor("the customer's name", () -> name.equals(text(chat, R.id.title)));
        TestSupport.click(chat, R.id.action);
        ShowCarInfoActivity car = build(shadowOf(chat).getNextStartedActivity());
        // The licence number is split: its first character goes to the province spinner, and the
        // rest goes to the number field.
        waitFor("the car", () -> "88888".equals(text(car, R.id.license_number)));
        assertEquals("粤", text(car, R.id.province_spinner));
        assertEquals("车主甲", text(car, R.id.car_owner_name));

        TestSupport.click(car, R.id.my_car_history);
        CustomInfoActivity owner = build(shadowOf(car).getNextStartedActivity());
        waitFor("the customer's profile", () -> name.equals(text(owner, R.id.my_name)));

        rowOf(chat, shown(chat).get(0)).findViewById(R.id.iv_chat_avatar).performClick();
        // For a customer, the avatar opens a screen keyed by the "account" extra rather than a
        // staff id.
        assertEquals(customer, shadowOf(chat).getNextStartedActivity().getStringExtra("account"));
    }

    // ---- the rules ----

    @Test
    public void thePeersAvatarOpensNothingWhileThePeersDetailsAreOnTheirWay() throws Exception {
        String customer = TestSupport.registerCustomer("abc123");
        signIn(null, customer, "abc123");
        // Ends the requests of the login itself, so that only the profile request made at the push
        // is left pending.
        TestSupport.endCalls();    // the login's own requests are done with before the adviser writes
        JSONObject sent = Peer.login(SALES).sendText(customer, "稍等，我帮您查一下");
        // While the server is busy, the adviser's details asked for at the push do not come.
        synchronized (server()) {
            push(SALES, sent, "稍等，我帮您查一下");
            ConsultantSessionActivity chat = build(new Intent(app, ConsultantSessionActivity.class).putExtra("fid", SALES));
            assertEquals(SALES, shown(chat).get(0).getSendId());
            rowOf(chat, shown(chat).get(0)).findViewById(R.id.iv_chat_avatar).performClick();
            assertNull(shadowOf(chat).getNextStartedActivity());
        }
    }

    @Test
    public void aClosedChatStopsAskingForAPeerWhoNeverComes() throws Exception {
        String customer = TestSupport.registerCustomer("abc123");
        signIn(null, customer, "abc123");
        // Collects every thread whose stack has a frame from ConsultantSessionActivity or one of
        // its nested classes, because startsWith also matches names with a "$" suffix.
        Supplier<Set<Thread>> chatThreads = () -> {
            Set<Thread> out = new HashSet<>();
            Thread.getAllStackTraces().forEach((thread, frames) -> {
                for (StackTraceElement frame : frames) {
                    if (frame.getClassName().startsWith(ConsultantSessionActivity.class.getName())) {
                        out.add(thread);
                    }
                }
            });
            return out;
        };
        // Threads from before the screen was opened are excluded from the comparison at the end.
        Set<Thread> before = chatThreads.get();
        ActivityController<ConsultantSessionActivity> screen = Robolectric.buildActivity(ConsultantSessionActivity.class,
                new Intent(app, ConsultantSessionActivity.class).putExtra("fid", TestSupport.newPhone())).setup();
        TestSupport.click(screen.get(), R.id.back);
        assertTrue(screen.get().isFinishing());
        // The screen is taken all the way to destroy, so anything it started must stop by then.
        screen.pause().stop().destroy();

        // 2.5 seconds is longer than the screen's one-second retry, so a loop that was still
        // running would show up in the stack check.
        TestSupport.idleFor(2500);
        Set<Thread> left = chatThreads.get();
        left.removeAll(before);
        assertTrue("still running: " + left, left.isEmpty());
    }

    @Test
    public void aSentMessageShowsOnlyAfterTheServersEcho() throws Exception {
        String customer = TestSupport.registerCustomer("abc123");
        signIn(null, customer, "abc123");
        ConsultantSessionActivity chat = build(new Intent(app, ConsultantSessionActivity.class).putExtra("fid", SALES));
        waitFor("the adviser's name", () -> "陈晓峰".equals(text(chat, R.id.title)));
        ((EditText) chat.findViewById(R.id.edit_msg)).setText("在吗");
        TestSupport.click(chat, R.id.btn_chat_send);
        // Nothing is shown straight after the send; the message appears only when the server's
        // echo comes back.
        assertEquals(0, shown(chat).size());
        waitFor("the echo", () -> shown(chat).size() == 1);
        ChatMsgModel mine = shown(chat).get(0);
        // The shown message carries the id the server gave it, and it is stored locally under that
        // id.
        assertEquals(lastSent(customer).get("id").getAsInt(), mine.getMsgId());
        assertEquals(customer, stored(mine.getMsgId()).getSendId());

        // Refused by the server (no such receiver): never shown, never stored.
        String phone = TestSupport.newPhone();
        ConsultantSessionActivity nobody = build(new Intent(app, ConsultantSessionActivity.class).putExtra("fid", phone));
        ((EditText) nobody.findViewById(R.id.edit_msg)).setText("有人吗");
        TestSupport.click(nobody, R.id.btn_chat_send);
        TestSupport.idleFor(1500);
        assertEquals("接收者不存在", TestSupport.lastToast());
        assertEquals(0, shown(nobody).size());
        // The refused message adds no local row, so the count stays at 1, the echoed message
        // above.
        assertEquals(1, YPQCApplication.getDataHelper().getChatDao().countOf());

        // The screen asks for its peer's profile every second until there is one: let it end.
        Peer peer = new Peer();
        // Registers the unknown number with a real SMS code, so the screen's profile polling
        // finally gets an answer and stops.
        peer.call("/get_sms_captcha", new FormBody.Builder().add("account", phone).add("type", "1").build());
        peer.call("/register", new FormBody.Builder().add("account", phone).add("username", "新客户").add("pwd", "abc123")
                .add("vcode", backend.StandInServer.lastSmsCode(phone)).build());
        waitFor("the peer's name", () -> "新客户".equals(text(nobody, R.id.title)));
    }

    @Test
    public void aPushedMessageAlreadyStoredIsIgnored() throws Exception {
        String customer = TestSupport.registerCustomer("abc123");
        signIn(null, customer, "abc123");
        JSONObject sent = Peer.login(SALES).sendText(customer, "第一条");
        push(SALES, sent, "第一条");
        waitFor("the notification", () -> notification(SALES) != null);
        // Clears the first notification, so a second one caused by the repeated push would be
        // seen.
        MessageReceiver.cancelNotification(app, -1);

        // The same msg_id is pushed again, and the receiver must drop it because it is already
        // stored.
        push(SALES, sent, "第一条");
        TestSupport.idleFor(1000);
        assertNull(notification(SALES));
        assertEquals(1, YPQCApplication.getDataHelper().getChatDao().countOf());
    }

    @Test
    public void noNotificationWhileThatChatIsOpenAndTheMessageShowsThere() throws Exception {
        String customer = TestSupport.registerCustomer("abc123");
        signIn(null, customer, "abc123");
        Peer adviser = Peer.login(SALES);
        ConsultantSessionActivity chat = build(new Intent(app, ConsultantSessionActivity.class).putExtra("fid", SALES));
        waitFor("the adviser's name", () -> "陈晓峰".equals(text(chat, R.id.title)));

        JSONObject sent = adviser.sendText(customer, "在的，请讲");
        push(SALES, sent, "在的，请讲");
        waitFor("the message in the chat", () -> shown(chat).size() == 1);
        // The message arrives in the open chat with the same sender, so it is stored as read and
        // no notification is posted.
        assertTrue(stored(sent.getInt("msg_id")).isRead());
        assertNull(notification(SALES));

        // Another adviser's message does notify.
        JSONObject other = Peer.login(SERVICE).sendText(customer, "保养提醒");
        push(SERVICE, other, "保养提醒");
        waitFor("the other adviser's notification", () -> notification(SERVICE) != null);
        // Runs the broadcast that went out with the notification, and the chat with the sales
        // adviser must ignore it because it comes from another sender.
        shadowOf(Looper.getMainLooper()).idle();    // the broadcast sent beside the notification reaches the chat
        assertEquals(1, shown(chat).size());
    }

    @Test
    public void aDeletedSessionIsGoneFromTheDeviceAndDoesNotComeBackAtTheNextLogin() throws Exception {
        String customer = TestSupport.registerCustomer("abc123");
        int msgId = Peer.login(SERVICE).sendText(customer, "您的车已保养完毕").getInt("msg_id");
        Intent home = signIn(null, customer, "abc123");
        waitFor("the message and its sender stored", () -> stored(msgId) != null && userKnown(SERVICE));
        ListView list = (ListView) sessionTab(build(home)).getView().findViewById(R.id.session_list);
        waitFor("the session row", () -> list.getChildCount() == 1);

        // Long press → 删除会话: the server marks the conversation read, the device forgets it.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        ((MyMenuDialog) ShadowDialog.getLatestDialog()).getMenuBody().performItemClick(null, 1, 1);
        waitFor("删除成功！", () -> "删除成功！".equals(TestSupport.lastToast()));
        assertEquals(0, list.getCount());
        assertNull(stored(msgId));
        assertFalse(userKnown(SERVICE));
        // Deleting removes the message and its sender from the device, and it marks the message
        // read on the server.
        assertTrue(serverMsg(msgId).get("read").getAsBoolean());

        // Because the server now holds the message as read, the sync at this login brings nothing
        // back.
        signIn(null, customer, "abc123");
        TestSupport.idleFor(1500);
        assertEquals(0, YPQCApplication.getDataHelper().getChatDao().countOf());
    }

    @Test
    public void pullingDownFetchesTheConversationsHistory() throws Exception {
        String customer = TestSupport.registerCustomer("abc123");
        // The customer's own message is sent first and the adviser's answer after it, so the
        // history holds the customer's message as the older one.
        Peer.login(customer, "abc123").sendText(SALES, "上周问过的价格");
        int answer = Peer.login(SALES).sendText(customer, "已为您查好").getInt("msg_id");
        signIn(null, customer, "abc123");
        waitFor("the unread answer stored", () -> stored(answer) != null);
        ConsultantSessionActivity chat = build(new Intent(app, ConsultantSessionActivity.class).putExtra("fid", SALES));
        waitFor("the adviser's name", () -> "陈晓峰".equals(text(chat, R.id.title)));
        // On opening, the chat shows only the unread answer from the login sync.
        assertEquals(1, shown(chat).size());

        // Pull the list down past its header's height and let go.
        XListView list = (XListView) chat.findViewById(R.id.session_list);
        // A drag from y 10 to y 400 pulls the list down by 390 pixels before the finger is lifted,
        // which triggers the history load.
        list.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10));
        list.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 400));
        list.onTouchEvent(touch(MotionEvent.ACTION_UP, 400));
        waitFor("the history", () -> shown(chat).size() == 2);
        // The older message is placed above the answer, at index 0.
        assertEquals(customer, shown(chat).get(0).getSendId());
        assertEquals("上周问过的价格", shown(chat).get(0).getMsg());
    }

    @Test
    public void theChatsPictureChecks() throws Exception {
        String customer = TestSupport.registerCustomer("abc123");
        signIn(null, customer, "abc123");
        ConsultantSessionActivity chat = build(new Intent(app, ConsultantSessionActivity.class).putExtra("fid", SALES));
        waitFor("the adviser's name", () -> "陈晓峰".equals(text(chat, R.id.title)));
        TestSupport.click(chat, R.id.btn_chat_add);
        TestSupport.click(chat, R.id.tv_picture);
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        // The Uri points at a file that was never written, so the screen must report that it
        // cannot find the file.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(app.getCacheDir(), "gone.jpg"))));
        assertEquals("无法找到文件！", TestSupport.lastToast());
        assertEquals(pick, shadowOf(chat).getNextStartedActivity());
        // A picture the media provider has no row for.
        int toasts = ShadowToast.shownToastCount();
        // A media content Uri that the provider has no row for must give exactly one more toast,
        // with the same message.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("无法找到文件！", TestSupport.lastToast());

        // With storage reported as removed, the camera entry must refuse with a toast and start no
        // activity.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        TestSupport.click(chat, R.id.tv_camera);
        assertEquals("没有检测到存储卡！", TestSupport.lastToast());
        assertNull(shadowOf(chat).getNextStartedActivity());
    }

    // ---- helpers ----

    /**
     * Logs out as SettingActivity does, then signs in through LoginActivity (started by login, or
     * fresh when null); returns the screen it opens.
     */
    private Intent signIn(Intent login, String phone, String pwd) {
        // Requests still running from the previous session are ended before its state is cleared.
        TestSupport.endCalls();
        // Clears the session data, the database helper, the cookies and the user, so that the next
        // login starts from a signed-out app.
        SessionManager.getInstance().clearData();
        YPQCApplication.destroyDataHelper();
        OkHttp.getInstance().deleteCookie();
        UserManager.getInstance().clear();
        LoginActivity screen = build(login != null ? login : new Intent(app, LoginActivity.class));
        TestSupport.type(screen, R.id.et_account, phone);
        TestSupport.type(screen, R.id.et_pwd, pwd);
        TestSupport.click(screen, R.id.tv_login);
        // The one-element array lets the lambda keep the Intent it finds, because each
        // getNextStartedActivity call takes one Intent off the queue.
        Intent[] next = new Intent[1];
        waitFor("the screen after login", () -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return next[0];
    }

    private static SessionFragment sessionTab(MainActivity main) {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", and
        // position 1 is the sessions tab.
        Fragment f = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
        return (SessionFragment) f;
    }

    private static AdviserActivity pickFirstStore(Intent storeIntent) {
        ServerStorectivity stores = build(storeIntent);
        ListView list = (ListView) stores.findViewById(R.id.lv_store_s);
        // Waits until the count exceeds the header and footer views, which means at least one
        // store row has loaded.
        waitFor("the stores", () -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        AdviserActivity advisers = build(shadowOf(stores).getNextStartedActivity());
        ListView rows = (ListView) advisers.findViewById(R.id.lv_adviser_s);
        waitFor("the advisers", () -> rows.getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount());
        return advisers;
    }

    /** Taps the "select" button of the first adviser; returns the chat it opens. */
    private static Intent selectFirstAdviser(AdviserActivity advisers) {
        ListView rows = (ListView) advisers.findViewById(R.id.lv_adviser_s);
        // The row view is built fresh from the adapter at getHeaderViewsCount(), which is the
        // first adviser below any headers.
        View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        row.findViewById(R.id.tv_select_adviser).performClick();
        return shadowOf(advisers).getNextStartedActivity();
    }

    private static int staffRole(Intent chat) {
        return staffRole(chat.getStringExtra("fid"));
    }

    private static int staffRole(String mobile) {
        // staff_type is read from the server's user record for that mobile number, and the tests
        // compare it with 6, 7 or 8.
        return server().userByMobile(mobile).get("staff_type").getAsInt();
    }

    private static JsonObject serverMsg(int id) {
        return server().byId("chat_msgs", id);
    }

    /** The newest message the user sent, as the server keeps it. */
    private static JsonObject lastSent(String from) {
        List<JsonObject> mine = server().where("chat_msgs", m -> m.get("from").getAsString().equals(from));
        // Takes the last message from this sender in the server's list; this throws if the user
        // has sent nothing.
        return mine.get(mine.size() - 1);
    }

    private static byte[] served(String path) throws Exception {
        try (InputStream in = new URL(Constant.DOMAIN + path).openStream()) {
            return in.readAllBytes();
        }
    }

    private static ChatMsgModel stored(int msgId) {
        try {
            // The chat table's ids are strings, so the message id is converted before the lookup.
            // SQLException is wrapped so that the wait lambdas can call this helper.
            return YPQCApplication.getDataHelper().getChatDao().queryForId(String.valueOf(msgId));
        } catch (java.sql.SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean userKnown(String account) {
        try {
            // An account counts as known when the device has stored a user row for it.
            return YPQCApplication.getDataHelper().getUserDao().queryForId(account) != null;
        } catch (java.sql.SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The messages the chat list shows. */
    private static List<ChatMsgModel> shown(Activity chat) {
        ListView list = (ListView) chat.findViewById(R.id.session_list);
        List<ChatMsgModel> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Items that are not chat messages are skipped, such as header entries that
            // getItemAtPosition also returns.
            Object item = list.getItemAtPosition(i);
            if (item instanceof ChatMsgModel) {
                out.add((ChatMsgModel) item);
            }
        }
        return out;
    }

    /** The on-screen row of a message. */
    private static View rowOf(Activity chat, ChatMsgModel model) {
        ListView list = (ListView) chat.findViewById(R.id.session_list);
        // Lets the list lay out its rows first. Only rows currently on screen are searched, and
        // they are matched by identity with the model object.
        TestSupport.idleFor(100);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (list.getItemAtPosition(list.getPositionForView(child)) == model) {
                return child;
            }
        }
        throw new AssertionError("no row for " + model);
    }

    private static void longPressText(Activity chat, ChatMsgModel model) {
        rowOf(chat, model).findViewById(R.id.tv_chat_text).performLongClick();
    }

    /** Sends the typed text (or types text first) and waits for the server's echo to show it. */
    private static void sendText(Activity chat, String text) {
        if (text != null) {
            ((EditText) chat.findViewById(R.id.edit_msg)).setText(text);
        }
        // The count before sending is kept, so that the wait ends on exactly one new message.
        int before = shown(chat).size();
        TestSupport.click(chat, R.id.btn_chat_send);
        waitFor("the sent message", () -> shown(chat).size() == before + 1);
    }

    private static MotionEvent touch(int action, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, x is fixed at 10 and no meta state is set; only y
        // changes between the steps of a gesture.
        return MotionEvent.obtain(now, now, action, 10, y, 0);
    }

    /** Hands a message to the receiver as the XG push service delivers it (api.md §2). */
    private void push(String from, JSONObject sent, String text) throws Exception {
        // The custom payload is rebuilt from the Peer's send reply: the sender's account, the
        // message id, and the time and media fields of the message.
        JSONObject msg = sent.getJSONObject("msg");
        JSONObject custom = new JSONObject().put("type", msg.getInt("type")).put("id", from)
                .put("msg_id", sent.getInt("msg_id")).put("time", msg.getString("time"))
                .put("img", msg.getString("img")).put("img_thumb", msg.getString("img_thumb"))
                .put("url", msg.getString("url")).put("length", msg.getInt("length"));
        new MessageReceiver().onReceive(app, new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE)
                .putExtra(XGPushBaseReceiver.EXTRA_CONTENT, text)
                .putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, custom.toString()));
    }

    private Notification notification(String fid) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the sender account's String.hashCode(), so each sender
        // has its own notification id.
        return shadowOf(nm).getNotification(fid.hashCode());
    }

    /** The device's microphone: the recorder writes its output file once started. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void start() {
            // After the normal start, the recorder's output file gets fixed bytes, so the upload
            // has content that the test can compare.
            super.start();
            try {
                Files.write(new File(getOutputPath()).toPath(), "RIFF-clip".getBytes("UTF-8"));
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The other party's phone: its own HTTP client and cookie, talking to the same stand-in server. */
    static final class Peer {
        /**
         * The cookie list is shared by both callbacks, which keeps the session from /login on the
         * Peer's later calls.
         */
        private final List<Cookie> cookies = new ArrayList<>();
        private final OkHttpClient client = new OkHttpClient.Builder().cookieJar(new CookieJar() {
            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> list) {
                cookies.addAll(list);
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                // Every stored cookie is sent with every request whatever its URL, since all of
                // the Peer's calls go to one server.
                return cookies;
            }
        }).build();

        static Peer login(String staff) throws Exception {
            // Seeded staff accounts all use the password 123456.
            return login(staff, "123456");
        }

        static Peer login(String phone, String pwd) throws Exception {
            Peer peer = new Peer();
            peer.call("/login", new FormBody.Builder().add("account", phone).add("pwd", pwd).build());
            return peer;
        }

        JSONObject sendText(String to, String text) throws Exception {
            // Sends a text message (msg_type 1, length 0), and the uuid is made unique with
            // System.nanoTime.
            return call("/send_msg", new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("recvId", to).addFormDataPart("msg_type", "1").addFormDataPart("length", "0")
                    .addFormDataPart("uuid", "peer-" + System.nanoTime()).addFormDataPart("text", text).build());
        }

        JSONObject call(String path, RequestBody body) throws Exception {
            Request request = new Request.Builder().url(Constant.DOMAIN + path).post(body).build();
            // The response is closed by try-with-resources, and any reply whose "c" is not 0 fails
            // the test with the path and the reply in the message.
            try (okhttp3.Response response = client.newCall(request).execute()) {
                JSONObject reply = new JSONObject(response.body().string());
                assertEquals(path + " " + reply, 0, reply.getInt("c"));
                return reply;
            }
        }
    }
}

/*
 * Exercises the Mine tab and the screens reached from it: profile editing, password change, member
 * level, settings (version update, cache, share, feedback, about) and favourites. Each test
 * registers a new customer through MineScreens, seeds or edits rows on the server returned by
 * TestSupport.server(), and starts the app logged in. Views are then driven by id. Each next
 * screen is built from the intent the previous one started, and results are passed back with
 * receiveResult, because Robolectric delivers neither on its own. Asynchronous work is awaited
 * with waitFor polling, and server effects are read from the same JsonObject rows, which the app's
 * calls update in place.
 */
package com.quavalor.jy.qiche.activity.user;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;
import com.quavalor.jy.qiche.activity.goodsshop.CarGoodsDetailActivity;
import com.quavalor.jy.qiche.activity.newcar.CarDetailActivity;
import com.quavalor.jy.qiche.core.api.UserApiImpl;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;
import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.TestSupport;
import com.quavalor.jy.qiche.activity.MainActivity;
import com.quavalor.jy.qiche.core.manager.UserManager;
import com.quavalor.jy.qiche.utils.SharedPrefUtils;
import com.quavalor.jy.qiche.utils.TimeRender;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;

import static com.quavalor.jy.qiche.TestSupport.click;
import static com.quavalor.jy.qiche.TestSupport.lastToast;
import static com.quavalor.jy.qiche.TestSupport.text;
import static com.quavalor.jy.qiche.TestSupport.waitFor;
import static com.quavalor.jy.qiche.activity.user.MineScreens.next;
import static com.quavalor.jy.qiche.activity.user.MineScreens.row;
import static com.quavalor.jy.qiche.activity.user.MineScreens.serverUser;
import static com.quavalor.jy.qiche.activity.user.MineScreens.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Mine tab, the profile, the password, member level, and the settings screen's rows. */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {

    /**
     * The Robolectric application, used here for preferences, the cache directory and the
     * package-manager shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Two tests set the server's app version to 1.1 or 0.9; resetting it to 1.0 after every
        // test gives the next test the version that the settings screen reports as current.
        TestSupport.server().setting("app").addProperty("version", "1.0");
    }

    /**
     * Adds one user_bonus row tying a user to a bonus id with a used flag. The wallet test adds
     * three such rows and expects the figure 1, so the shown count is not simply the row count.
     */
    private static void bonus(int userId, int bonusId, boolean used) {
        JsonObject b = new JsonObject();
        b.addProperty("user_id", userId);
        b.addProperty("bonus_id", bonusId);
        b.addProperty("used", used);
        TestSupport.server().insert("user_bonus", b);
    }

    @Test
    public void theMineTabShowsTheProfileAndTheWalletFigures() {
        String phone = MineScreens.newCustomer();
        JsonObject user = serverUser(phone);
        // The server row is changed before the app starts, so the Mine tab's first load already
        // sees the new balance and points.
        user.addProperty("balance", 120.5);
        user.addProperty("integral", 300);
        int id = user.get("id").getAsInt();
        bonus(id, 1, false);
        bonus(id, 4, true);
        bonus(id, 5, false);

        MainActivity main = startApp(phone);
        // Once the balance text appears, the remaining figures are asserted without waiting, as
        // they are expected to be filled by then.
        waitFor("the wallet", () -> "120.5".equals(text(main, R.id.my_account_text)));
        assertEquals("1", text(main, R.id.my_red_envelope_text));
        assertEquals("300", text(main, R.id.my_points_text));
        assertEquals(phone, text(main, R.id.my_phone_text));
        assertEquals(user.get("username").getAsString(), text(main, R.id.my_name_text));
    }

    /** Opens ChangeInfoActivity from a profile row, types the text and confirms; the result goes back. */
    private static ChangeInfoActivity changeInfo(PersonalInfoActivity info, int rowId, String value) {
        click(info, rowId);
        ChangeInfoActivity change = next(info, ChangeInfoActivity.class);
        ((EditText) change.findViewById(R.id.info_edit_text)).setText(value);
        click(change, R.id.right_btn);
        // Only an accepted entry finishes the screen. A rejected one stays open and no result is
        // delivered, which the validation test checks through isFinishing on the returned screen.
        if (change.isFinishing()) {
            // The screen's own start intent is passed as the request, so PersonalInfoActivity gets
            // back the result code and data that the confirm set.
            shadowOf(info).receiveResult(change.getIntent(), shadowOf(change).getResultCode(),
                    shadowOf(change).getResultIntent());
        }
        return change;
    }

    @Test
    public void theProfileFieldsAndTheAvatarAreSaved() throws Exception {
        String phone = MineScreens.newCustomer();
        JsonObject user = serverUser(phone);
        PersonalInfoActivity info = row(startApp(phone), R.id.layout_my_info, PersonalInfoActivity.class);
        // The profile loads asynchronously; waiting for the phone number makes sure the rows are
        // filled before they are clicked.
        waitFor("the profile", () -> phone.equals(text(info, R.id.my_phone)));

        changeInfo(info, R.id.layout_name, "李四");
        waitFor("the new name", () -> "李四".equals(user.get("username").getAsString()));
        String email = phone + "@example.com";
        changeInfo(info, R.id.layout_email, email);
        waitFor("the e-mail", () -> email.equals(user.get("email").getAsString()));
        click(info, R.id.layout_gender);
        // Picks the menu's second entry; the server must then hold sex "2" and the row show the
        // matching label.
        MineScreens.pickMenu(1);
        waitFor("the sex", () -> "2".equals(user.get("sex").getAsString()));
        assertEquals("女", text(info, R.id.my_gender));
        click(info, R.id.layout_birthday);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 4 is May: the server stores 1990-05-06 and
        // the row shows the same date in its long form.
        picker.updateDate(1990, 4, 6);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the birthday", () -> "1990-05-06".equals(user.get("birthday").getAsString()));
        assertEquals("1990年05月06日", text(info, R.id.my_birthday));

        // Avatar from the album, then the system crop hands back a bitmap that is uploaded.
        click(info, R.id.layout_photo);
        // Here the menu's second entry opens the album, as the ACTION_GET_CONTENT check below
        // confirms.
        MineScreens.pickMenu(1);
        Intent album = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        // A picture the media provider has no file for goes to the crop as it came.
        Uri noFile = Uri.parse("content://media/external/images/media/7");
        // -1 is RESULT_OK. A content URI that maps to no file is passed to the crop intent
        // unchanged.
        shadowOf(info).receiveResult(album, -1, new Intent().setData(noFile));
        assertEquals(noFile, shadowOf(info).getNextStartedActivity().getData());
        // A real PNG written to the cache directory gives a file URI, whose path the crop intent
        // must carry through.
        File picked = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(info).receiveResult(album, -1, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(info).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picked.getPath(), crop.getData().getPath());
        // The crop hands its 100x100 bitmap back in the "data" extra, which starts the upload.
        shadowOf(info).receiveResult(crop, -1,
                new Intent().putExtra("data", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        waitFor("the uploaded head", () -> user.get("head").getAsString().startsWith("/uploads/"));
        // After the server path begins with /uploads/, the user cached in UserManager must come to
        // hold the same head path.
        waitFor("the cached head", () -> user.get("head").getAsString()
                .equals(UserManager.getInstance().getUser().getHead()));
    }

    @Test
    public void changeInfoChecksTheNameLengthThePhoneAndTheEmail() {
        String phone = MineScreens.newCustomer();
        PersonalInfoActivity info = row(startApp(phone), R.id.layout_my_info, PersonalInfoActivity.class);
        String incorrect = info.getString(R.string.content_is_incorrect);
        // Each case is a row id, the typed text and the expected toast. An empty name gives the
        // not-completed message. Names of 1 and 16 characters, a 10-digit phone and an email
        // ending at "@" give the incorrect message.
        Object[][] cases = {
                {R.id.layout_name, "", info.getString(R.string.content_is_not_completed)},
                {R.id.layout_name, "李", incorrect},
                {R.id.layout_name, "一二三四五六七八九十一二三四五六", incorrect},
                {R.id.layout_phone, "1380000000", incorrect},
                {R.id.layout_email, "lisi@", incorrect},
        };
        for (Object[] c : cases) {
            ChangeInfoActivity change = changeInfo(info, (Integer) c[0], (String) c[1]);
            // The typed text, in brackets, is the failure message, so a failing case names its
            // input.
            assertEquals("[" + c[1] + "]", c[2], lastToast());
            // A rejected value leaves ChangeInfoActivity open, and no result reaches the profile.
            assertFalse(change.isFinishing());
        }
        // The limits themselves pass: 2 and 15 characters.
        assertTrue(changeInfo(info, R.id.layout_name, "李四").isFinishing());
        // Fifteen characters is the longest accepted name, and two the shortest.
        assertTrue(changeInfo(info, R.id.layout_name, "一二三四五六七八九十一二三四五").isFinishing());
        // An 11-digit phone is accepted, and after the result comes back the profile row shows it.
        assertTrue(changeInfo(info, R.id.layout_phone, "13800000009").isFinishing());
        assertEquals("13800000009", text(info, R.id.my_phone));
    }

    /**
     * Opens the password screen and fills the old, new and confirm fields before confirming. The
     * screen is returned so that the caller can tell from isFinishing whether the local checks
     * passed.
     */
    private static ChangePasswordActivity changePassword(PersonalInfoActivity info, String old, String pwd, String again) {
        click(info, R.id.layout_change_password);
        ChangePasswordActivity screen = next(info, ChangePasswordActivity.class);
        ((EditText) screen.findViewById(R.id.old_password)).setText(old);
        ((EditText) screen.findViewById(R.id.new_password)).setText(pwd);
        ((EditText) screen.findViewById(R.id.confirm_new_password)).setText(again);
        click(screen, R.id.right_btn);
        return screen;
    }

    @Test
    public void changingThePasswordLetsTheNewOneLogIn() {
        String phone = MineScreens.newCustomer();
        PersonalInfoActivity info = row(startApp(phone), R.id.layout_my_info, PersonalInfoActivity.class);
        // MineScreens.PWD is the password the new customer's server row starts with, as the
        // refusal test confirms.
        assertTrue(changePassword(info, MineScreens.PWD, "newpass1", "newpass1").isFinishing());
        // The change is sent asynchronously, so the test polls the server row until its pwd field
        // holds the new value.
        waitFor("the new password", () -> "newpass1".equals(serverUser(phone).get("pwd").getAsString()));
        // The local session is cleared first, so the new password is proven by a fresh login call.
        // Here a null return is taken as success.
        UserManager.getInstance().clear();
        assertNull(TestSupport.login(phone, "newpass1"));
    }

    @Test
    public void changePasswordChecksTheLengthsTheMatchAndTheOldPassword() {
        String phone = MineScreens.newCustomer();
        PersonalInfoActivity info = row(startApp(phone), R.id.layout_my_info, PersonalInfoActivity.class);
        String length = info.getString(R.string.password_length_is_wrong);
        // Each row holds the old, new and confirm texts and the expected toast. An empty old
        // password gives the not-completed message. New passwords of 5 and 17 characters, and an
        // old one of 5, give the length message. A confirm that differs from the new password
        // gives the not-same message.
        String[][] cases = {
                {"", "newpass1", "newpass1", info.getString(R.string.content_is_not_completed)},
                {MineScreens.PWD, "12345", "12345", length},
                {MineScreens.PWD, "12345678901234567", "12345678901234567", length},
                {"abc12", "newpass1", "newpass1", length},
                {MineScreens.PWD, "newpass1", "newpass2", info.getString(R.string.password_is_not_same)},
        };
        for (String[] c : cases) {
            // Each rejected case keeps the screen open, so the same PersonalInfoActivity opens a
            // new one for the next case.
            assertFalse(changePassword(info, c[0], c[1], c[2]).isFinishing());
            assertEquals(c[3], lastToast());
        }
        // A wrong old password passes the checks; the server refuses it and its message is shown.
        assertTrue(changePassword(info, "wrong12", "newpass1", "newpass1").isFinishing());
        // The refusal comes back from the server after the screen has closed, so the test waits
        // for its toast.
        waitFor("the refusal", () -> "旧密码错误".equals(lastToast()));
        // The refused change leaves the stored password as it was.
        assertEquals(MineScreens.PWD, serverUser(phone).get("pwd").getAsString());
    }

    @Test
    public void memberLevelOpensFromTheProfile() {
        String phone = MineScreens.newCustomer();
        PersonalInfoActivity info = row(startApp(phone), R.id.layout_my_info, PersonalInfoActivity.class);
        click(info, R.id.layout_member_level);
        MemberLevelActivity level = next(info, MemberLevelActivity.class);
        // The title and the discount-goods section must both show on the member-level screen.
        assertEquals(level.getString(R.string.title_activity_member_level), text(level, R.id.title));
        assertTrue(level.findViewById(R.id.discount_goods).isShown());
    }

    /**
     * Opens settings from the Mine tab, then waits until the version line has text, which appears
     * only after the version check answers.
     */
    private static SettingActivity setting(String phone) {
        SettingActivity setting = row(startApp(phone), R.id.layout_setting, SettingActivity.class);
        waitFor("the version check", () -> !text(setting, R.id.version_code).isEmpty());
        return setting;
    }

    private static File apk() {
        // The download path is the project folder plus "JYQC_", today's date as yyyyMMdd and
        // ".apk". Within one run this gives the same path to the package-manager setup and to the
        // later assertions.
        return new File(Constant.PROJECT_FOLDER_PATH + "JYQC_" + TimeRender.getDate("yyyyMMdd") + ".apk");
    }

    @Test
    public void aNewerVersionIsDownloadedCheckedAndInstalled() {
        String phone = MineScreens.newCustomer();
        // A server version of 1.1, differing from the installed 1.0, makes the settings screen
        // offer an update.
        TestSupport.server().setting("app").addProperty("version", "1.1");
        // The OS would read the package name and signature from the archive; Robolectric is told them.
        Signature sig = new Signature("3082010a");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // The installed package and the archive are given the same signature, so the app's
        // signature comparison accepts the download.
        pm.getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{sig};
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = new Signature[]{sig};
        // The shadow returns this PackageInfo from getPackageArchiveInfo for exactly this path.
        pm.setPackageArchiveInfo(apk().getPath(), archive);
        // The prompt MainActivity shows at the start was declined at an earlier launch.
        SharedPrefUtils.setBoolean(app, "needUpdate", false);

        SettingActivity setting = setting(phone);
        assertEquals("有新版本1.1", text(setting, R.id.version_code));
        // Tapping the version row brings up the download prompt, and its positive button starts
        // the download.
        click(setting, R.id.lay_check_version);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否下载更新？", shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] install = new Intent[1];
        // Download and check run asynchronously, so the test polls for the installer intent.
        waitFor("the installer", () -> (install[0] = shadowOf(setting).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals(apk().getPath(), install[0].getData().getPath());
        // The downloaded file must exist and be non-empty at the path handed to the installer.
        assertTrue(apk().length() > 0);
    }

    @Test
    public void theUpdateCompareTakesAnyOtherVersionAsNewAndAnUnsignedDownloadIsRefused() {
        String phone = MineScreens.newCustomer();
        SharedPrefUtils.setBoolean(app, "needUpdate", false);
        // With the server version equal to the installed one, the line reports the current
        // version.
        SettingActivity same = setting(phone);
        assertEquals("当前版本1.0", text(same, R.id.version_code));
        // The latest dialog is noted beforehand, so that the assertSame below proves the tap
        // opened no new prompt.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        click(same, R.id.lay_check_version);
        assertEquals("当前版本已经是最新版本！", lastToast());
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

        // A lower server version is still offered as an update, which shows that the check only
        // compares for difference.
        TestSupport.server().setting("app").addProperty("version", "0.9");
        SettingActivity older = setting(phone);
        // A new settings screen is built, so the version check runs again against 0.9.
        assertEquals("有新版本0.9", text(older, R.id.version_code));
        click(older, R.id.lay_check_version);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The stand-in's download is no package signed like this app: it is deleted, nothing is installed.
        waitFor("the signature check", () -> "安装包校验失败！".equals(lastToast()));
        // Here no archive info is registered for the path, so the check fails; the file must then
        // be gone and no installer started.
        assertFalse(apk().exists());
        assertNull(shadowOf(older).getNextStartedActivity());
    }

    @Test
    public void clearingTheCacheEmptiesTheCacheFolders() throws Exception {
        String phone = MineScreens.newCustomer();
        // A 2048-byte file makes the cache non-empty, so the size label starts at something other
        // than "0B".
        File cached = new File(app.getCacheDir(), "cached.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        SettingActivity setting = setting(phone);
        assertFalse("0B".equals(text(setting, R.id.cache_size)));
        click(setting, R.id.lay_clear_cache);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Clearing runs asynchronously after the dialog is confirmed, so the test waits for the
        // label to read "0B".
        waitFor("the emptied cache", () -> "0B".equals(text(setting, R.id.cache_size)));
        assertFalse(cached.exists());
    }

    @Test
    public void sharingTheAppOpensTheShareChooserWithTheLinkAndLogo() {
        String phone = MineScreens.newCustomer();
        SettingActivity setting = setting(phone);
        click(setting, R.id.lay_share);
        ShareAppActivity share = next(setting, ShareAppActivity.class);
        click(share, R.id.iv_share_android_app);
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text must contain the app's package-name parameter.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("pkgname=com.quavalor.jy.qiche"));
        assertEquals("image/*", send.getType());
        // The shared image is the logo in the project folder.
        assertEquals(Constant.PROJECT_FOLDER_PATH + "ic_logo.jpg",
                ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    @Test
    public void feedbackIsStoredAndAnEmptyOneRefused() {
        String phone = MineScreens.newCustomer();
        SettingActivity setting = setting(phone);
        click(setting, R.id.lay_feedback);
        FeedbackActivity feedback = next(setting, FeedbackActivity.class);
        // Submitting with an empty text box shows the prompt toast and sends nothing.
        click(feedback, R.id.commit_btn);
        assertEquals(feedback.getString(R.string.please_input_your_advice), lastToast());
        ((EditText) feedback.findViewById(R.id.feedback_et)).setText("希望增加夜间保养");
        click(feedback, R.id.commit_btn);
        // The screen closes only after the server has answered.
        waitFor("the reply", feedback::isFinishing);
        assertEquals("提交成功！", lastToast());
        int userId = serverUser(phone).get("id").getAsInt();
        // Exactly one feedback row must exist for this user with the typed text, so a double
        // submit would fail the test.
        assertEquals(1, TestSupport.server().where("feedback", f -> f.get("user_id").getAsInt() == userId
                && "希望增加夜间保养".equals(f.get("content").getAsString())).size());
    }

    @Test
    public void aboutUsDialsTheServiceLine() {
        String phone = MineScreens.newCustomer();
        SettingActivity setting = setting(phone);
        click(setting, R.id.lay_about_us);
        AboutUsActivity about = next(setting, AboutUsActivity.class);
        String number = text(about, R.id.service_phone_tx);
        assertFalse(number.isEmpty());
        click(about, R.id.lay_service_phone);
        Intent dial = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial URI is "tel:" plus the exact number shown on the screen.
        assertEquals("tel:" + number, dial.getData().toString());
    }
    /**
     * Adds a favourite through the user API as the logged-in customer, with the item id sent as a
     * string. In the test below, type "2" ids are cars and type "1" ids are goods.
     */
    private static void favourite(String type, int itemId) {
        TestSupport.ok(r -> UserApiImpl.getDefault().userFavouriteAdd(type, String.valueOf(itemId), r));
    }

    /**
     * Finds the page fragment by the "android:switcher:<pager id>:<position>" tag that the pager
     * adapter gives it. It then waits until the list holds the expected count and has laid out
     * that many child rows besides the headers, so that getChildAt can reach them.
     */
    private static ListView favouriteList(MyFavouritesActivity favs, int page, int rows) {
        Fragment fragment = favs.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.fragmentviewpager + ":" + page);
        ListView list = (ListView) fragment.getView().findViewById(R.id.list);
        waitFor(rows + " favourites", () -> MineScreens.items(list) == rows
                && list.getChildCount() >= rows + list.getHeaderViewsCount());
        return list;
    }

    /**
     * getChildAt counts laid-out children, headers first, so the header count is added to the row
     * index.
     */
    private static String rowTitle(ListView list, int row) {
        return ((TextView) list.getChildAt(list.getHeaderViewsCount() + row).findViewById(R.id.tv_goods_name))
                .getText().toString();
    }

    @Test
    public void favouriteCarsAndGoodsAreListedAndEachUnfavouritedInItsDetailLeavesTheList() {
        String phone = MineScreens.newCustomer();
        MainActivity main = startApp(phone);
        // Two cars (ids 1 and 3) and one goods item (id 2) are favourited after the app starts.
        favourite("2", 1);
        favourite("2", 3);
        favourite("1", 2);
        MyFavouritesActivity favs = row(main, R.id.layout_my_favorite, MyFavouritesActivity.class);
        ListView cars = favouriteList(favs, 0, 2);
        // The first car row is car 3, the later of the two favourited.
        assertEquals(TestSupport.server().byId("cars", 3).get("title").getAsString(), rowTitle(cars, 0));

        int first = cars.getHeaderViewsCount();
        // The click uses the first non-header position with id 0, and must open car 3 through the
        // "car_id" extra.
        cars.performItemClick(cars.getChildAt(first), first, 0);
        Intent open = shadowOf(favs).getNextStartedActivity();
        assertEquals(3, open.getIntExtra("car_id", 0));
        CarDetailActivity detail = Robolectric.buildActivity(CarDetailActivity.class, open).setup().get();
        String title = TestSupport.server().byId("cars", 3).get("title").getAsString();
        waitFor("the car detail", () -> title.equals(text(detail, R.id.tv_car_type)));
        click(detail, R.id.action);
        waitFor("the removal", () -> "取消收藏".equals(lastToast()));
        // Going back sets the detail screen's result, which is fed to the favourites screen by
        // hand so that it refreshes.
        detail.onBackPressed();
        shadowOf(favs).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        // After the refresh, only car 1 remains in the car list.
        waitFor("one car left", () -> MineScreens.items(cars) == 1);
        int userId = serverUser(phone).get("id").getAsInt();
        // The server's favourites table no longer has a row for this user and item 3.
        assertTrue(TestSupport.server().where("favourites", f -> f.get("user_id").getAsInt() == userId
                && f.get("item_id").getAsInt() == 3).isEmpty());

        ((ViewPager) favs.findViewById(R.id.fragmentviewpager)).setCurrentItem(1);
        // Page 1, the goods page, is shown before its fragment is looked up.
        ListView goods = favouriteList(favs, 1, 1);
        assertEquals(TestSupport.server().byId("goods", 2).get("title").getAsString(), rowTitle(goods, 0));
        goods.performItemClick(goods.getChildAt(goods.getHeaderViewsCount()), goods.getHeaderViewsCount(), 0);
        Intent goodsDetail = shadowOf(favs).getNextStartedActivity();
        assertEquals(CarGoodsDetailActivity.class.getName(), goodsDetail.getComponent().getClassName());
        assertEquals(2, goodsDetail.getIntExtra("goods_id", 0));
        // The goods detail also receives the row position, 0 for the first row.
        assertEquals(0, goodsDetail.getIntExtra("position", -1));
        CarGoodsDetailActivity goodsScreen = Robolectric.buildActivity(CarGoodsDetailActivity.class, goodsDetail)
                .setup().get();
        String goodsTitle = TestSupport.server().byId("goods", 2).get("title").getAsString();
        waitFor("the goods detail", () -> goodsTitle.equals(text(goodsScreen, R.id.tv_goods_name)));
        ShadowToast.reset(); // the car's removal showed the same toast
        click(goodsScreen, R.id.action);
        waitFor("the goods removal", () -> "取消收藏".equals(lastToast()));
        // Going back returns the goods detail's result to the favourites screen, the same hand-off
        // as for the car.
        goodsScreen.onBackPressed();
        shadowOf(favs).receiveResult(goodsDetail, shadowOf(goodsScreen).getResultCode(),
                shadowOf(goodsScreen).getResultIntent());
        // The empty goods list is asserted right after the result arrives, without waiting.
        assertEquals(0, MineScreens.items(goods));
        assertTrue(TestSupport.server().where("favourites", f -> f.get("user_id").getAsInt() == userId
                && f.get("item_id").getAsInt() == 2).isEmpty());
    }
}

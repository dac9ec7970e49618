/*
 * Logs in a staff account, opens her profile from the manage home, and drives three edits: an
 * avatar picked from the album, cropped and uploaded; a signature; and a password. Each edit is
 * checked against the test server's row for that mobile and the logged-in user. The customer-side
 * adviser screen is then checked for the new signature, and a second test shows that a blank
 * signature is refused. `saved` is a snapshot of the row taken before each test, and
 * `restoreProfile` writes its password, head and signature back so later tests see the original
 * profile.
 */
package com.quavalor.jy.qiche.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.TestSupport;
import com.quavalor.jy.qiche.activity.ManageActivity;
import com.quavalor.jy.qiche.activity.session.ConsultantInfoActivity;
import com.quavalor.jy.qiche.core.manager.UserManager;
import com.quavalor.jy.qiche.view.MyMenuDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static com.quavalor.jy.qiche.TestSupport.click;
import static com.quavalor.jy.qiche.TestSupport.text;
import static com.quavalor.jy.qiche.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The staff profile — avatar, signature, password — from the staff home. */
@RunWith(RobolectricTestRunner.class)
public class StaffInfoJobsTest {

    /** 马丽娜, sales adviser at store 1 (staff id 15); her profile is put back after each test. */
    private static final String STAFF = "13900000015";

    /**
     * Deep copy of the server row, so the edits the test makes to the row do not reach the values
     * `restoreProfile` puts back.
     */
    private JsonObject saved;

    @Before
    public void setUp() {
        // The order is reset, then snapshot, then login; `login` returns null on success and an
        // error string on failure, as the "5:…" reply later shows.
        TestSupport.reset();
        saved = staffRow().deepCopy();
        assertNull(TestSupport.login(STAFF, "123456"));
    }

    @After
    public void restoreProfile() {
        // Holds the server object's lock while the three fields are written back, so other code
        // that locks the same object cannot see a half-restored row.
        synchronized (TestSupport.server()) {
            // Only these keys are put back; they are the only fields the tests here change.
            for (String key : new String[]{"pwd", "head", "signature"}) {
                staffRow().add(key, saved.get(key));
            }
        }
    }

    @Test
    public void theStaffMemberChangesAvatarSignatureAndPassword() throws Exception {
        ManageActivity home = Robolectric.buildActivity(ManageActivity.class).setup().get();
        // The profile loads asynchronously, so the test polls until the name is shown before
        // tapping the row.
        waitFor("the staff profile", () -> text(home, R.id.my_name_text).equals("马丽娜"));
        click(home, R.id.layout_staff_info);
        // Under Robolectric the tap only records the intent, so the test builds
        // `StaffInfoActivity` from it itself.
        Intent open = shadowOf(home).getNextStartedActivity();
        StaffInfoActivity info = Robolectric.buildActivity(StaffInfoActivity.class, open).setup().get();
        assertEquals("销售顾问", text(info, R.id.my_duty));

        // Avatar: the album, the crop, the upload (to the app's folder on the storage card).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(info, R.id.photo);
        // Position 1 of the photo menu is the album choice, which the next lines confirm by
        // expecting an `ACTION_GET_CONTENT` intent.
        ListView menu = ((MyMenuDialog) ShadowDialog.getLatestDialog()).getMenuBody();
        menu.performItemClick(null, 1, 1);
        Intent album = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        // A picture the media provider has no file for goes to the crop as it came.
        Uri noFile = Uri.parse("content://media/external/images/media/7");
        // A content URI that maps to no file path is passed on unchanged as the crop intent's
        // data.
        shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().setData(noFile));
        assertEquals(noFile, shadowOf(info).getNextStartedActivity().getData());
        // A real 400×400 PNG on disk, so its file URI resolves to a path and the crop intent must
        // carry that same path.
        File picked = File.createTempFile("album", ".png");
        Bitmap photo = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(info).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picked.getPath(), crop.getData().getPath());
        // The crop result returns the bitmap in the "data" extra, and the upload starts from that
        // result.
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        // Two waits in order: first the server row gets an "/uploads/" path, then the logged-in
        // user's head catches up to it.
        waitFor("the uploaded head", () -> head().startsWith("/uploads/"));
        waitFor("the new head", () -> head().equals(UserManager.getInstance().getUser().getHead()));
        assertTrue(head().endsWith(".png"));

        // Signature.
        click(info, R.id.layout_signature);
        Intent sign = shadowOf(info).getNextStartedActivity();
        ChangeSignatureActivity signature = Robolectric.buildActivity(ChangeSignatureActivity.class, sign).setup().get();
        ((EditText) signature.findViewById(R.id.info_edit_text)).setText("  真诚服务每一位车主  ");
        // The text was set with leading and trailing spaces; the assertion after the result
        // expects them trimmed.
        click(signature, R.id.right_btn);
        waitFor("the signature", signature::isFinishing);
        // The signature screen's result intent is handed to the profile screen by hand, because
        // the two activities were built separately.
        shadowOf(info).receiveResult(sign, Activity.RESULT_OK, shadowOf(signature).getResultIntent());
        assertEquals("真诚服务每一位车主", UserManager.getInstance().getUser().getSignature());

        // Password.
        click(info, R.id.layout_change_password);
        ChangePasswordActivity password = Robolectric.buildActivity(ChangePasswordActivity.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        ((EditText) password.findViewById(R.id.old_password)).setText("123456");
        ((EditText) password.findViewById(R.id.new_password)).setText("s3cret9");
        ((EditText) password.findViewById(R.id.confirm_new_password)).setText("s3cret9");
        click(password, R.id.right_btn);
        // The password screen finishes at once on save, but the server update arrives later, so
        // the row is polled.
        assertTrue(password.isFinishing());
        waitFor("the new password", () -> "s3cret9".equals(staffRow().get("pwd").getAsString()));
        TestSupport.reset();
        // After the change, the old password gets the wrong-password reply and the new one logs
        // in.
        assertEquals("5:密码错误", TestSupport.login(STAFF, "123456"));
        assertNull(TestSupport.login(STAFF, "s3cret9"));

        // What a customer sees of the staff member.
        TestSupport.loggedInCustomer("abc123");
        // Staff id 15 is the same account as `STAFF`, now seen by a customer.
        ConsultantInfoActivity seen = Robolectric.buildActivity(ConsultantInfoActivity.class,
                new Intent().putExtra("staff_id", 15)).setup().get();
        waitFor("the adviser's profile", () -> text(seen, R.id.consultant_signature).contains("真诚服务每一位车主"));
    }

    @Test
    public void anEmptySignatureIsRefusedAndNothingIsSent() {
        String before = staffRow().get("signature").getAsString();
        ChangeSignatureActivity signature = Robolectric.buildActivity(ChangeSignatureActivity.class,
                new Intent().putExtra("info", before)).setup().get();
        ((EditText) signature.findViewById(R.id.info_edit_text)).setText("   ");
        // A signature of only spaces counts as empty: a toast is shown and the screen stays open.
        click(signature, R.id.right_btn);
        assertEquals("请将内容填写完整", TestSupport.lastToast());
        // Waits 300 ms so that any request sent by mistake would have time to change the row
        // before it is compared.
        TestSupport.idleFor(300);
        assertFalse(signature.isFinishing());
        assertEquals(before, staffRow().get("signature").getAsString());
    }

    /**
     * The server's row for the staff mobile, looked up fresh on each call.
     */
    private static JsonObject staffRow() {
        return TestSupport.server().userByMobile(STAFF);
    }

    private static String head() {
        return staffRow().get("head").getAsString();
    }
}

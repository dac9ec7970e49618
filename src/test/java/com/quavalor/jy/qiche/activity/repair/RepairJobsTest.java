/*
 * Drives the repair booking screen and the repair order detail under Robolectric. Each test resets
 * shared state, signs up a customer with a car and reaches RepairOrderCommitActivity, either
 * through a store's grid or through a home entry. It then checks both what the screen shows and
 * what the server recorded. Photos arrive by two routes, and both resume the screen through
 * returnTo: the album picker answers with a "photos" extra of PhotoModel paths, and the camera
 * writes to a file whose name the screen keeps in the "temp" preference. Uploaded pictures are
 * checked by fetching them back over HTTP from Constant.DOMAIN, so each upload must really exist
 * on the server.
 */
package com.quavalor.jy.qiche.activity.repair;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;
import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.TestSupport;
import com.quavalor.jy.qiche.activity.ServiceScreens;
import com.quavalor.jy.qiche.activity.ShowPicActivity;
import com.quavalor.jy.qiche.activity.store.StoreDetailActivity;
import com.quavalor.jy.qiche.core.api.RepairApiImpl;
import com.quavalor.jy.qiche.core.manager.UserManager;
import com.quavalor.jy.qiche.models.MainFunctionModel;
import com.quavalor.jy.qiche.utils.SharedPrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import static com.quavalor.jy.qiche.TestSupport.click;
import static com.quavalor.jy.qiche.TestSupport.ok;
import static com.quavalor.jy.qiche.TestSupport.open;
import static com.quavalor.jy.qiche.TestSupport.server;
import static com.quavalor.jy.qiche.TestSupport.text;
import static com.quavalor.jy.qiche.TestSupport.waitFor;
import static com.quavalor.jy.qiche.activity.ServiceScreens.homeEntry;
import static com.quavalor.jy.qiche.activity.takecare.CareJobsTest.customerWithCar;
import static com.quavalor.jy.qiche.activity.takecare.CareJobsTest.day;
import static com.quavalor.jy.qiche.activity.takecare.CareJobsTest.idle;
import static com.quavalor.jy.qiche.activity.takecare.CareJobsTest.pickDate;
import static com.quavalor.jy.qiche.activity.takecare.CareJobsTest.tapSlot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Book a repair with photos, the repair order detail. */
@RunWith(RobolectricTestRunner.class)
public class RepairJobsTest {

    @Before
    public void setUp() {
        // Clears the app and server state, so orders, toasts and users left by an earlier test
        // cannot match this test's lookups.
        TestSupport.reset();
        // The picture files made by image() live under the external storage directory, so storage
        // is reported as mounted before any test creates them.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's storage
    }

    @Test
    public void bookARepairWithPhotosFromAStore() throws Exception {
        // customerWithCar returns the phone number that the repair page is expected to prefill as
        // the contact phone.
        String phone = customerWithCar("25000");
        // The controller is kept rather than only its activity, because returnTo later has to
        // pause, stop, restart and resume this same screen.
        ActivityController<RepairOrderCommitActivity> rc = fromStoreGrid("维修预约");
        RepairOrderCommitActivity repair = rc.get();
        // The page fills its fields after an asynchronous load, and isContent turning true is the
        // cue that they are set.
        waitFor("the repair page", repair::isContent);
        assertEquals(phone, text(repair, R.id.tv_custom_phone));
        assertEquals(UserManager.getInstance().getUser().getUsername(), text(repair, R.id.tv_custom_name));
        ServiceScreens.pickFirstAdviser(repair);
        // The date that pickDate reports is kept so that it can be compared exactly with the date
        // stored on the server's order.
        String date = pickDate(repair, 4);
        // The slot tapped here must come back from the server as the order's quantum
        // "11:00-12:00".
        tapSlot(repair, 2);
        ((EditText) repair.findViewById(R.id.et_desc)).setText("刹车时有异响");

        // two photos from the picker, then one from the camera
        Intent album = addPhoto(repair, R.id.tv_album);
        // With no pictures held yet, the "max" extra is 0; in noMoreThanThreePhotos the same extra
        // is 2 after two pictures were added.
        assertEquals(PhotoSelectorActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(0, album.getIntExtra("max", -1));
        // Two files go back as the picker's result, and they become the first two items of the
        // picture grid.
        returnTo(rc, album, picked(image("a"), image("b")));
        Intent camera = addPhoto(repair, R.id.tv_takepicture);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // where the app told the camera to write (the Intent itself carries it as a scanned content Uri)
        File shot = new File(Constant.PICS, SharedPrefUtils.getString(repair, "temp", ""));
        writeImage(shot);
        // A null data Intent is what a camera returns when it was given an output location, so the
        // screen can rely only on the saved file name.
        returnTo(rc, camera, null); // the camera returns no data when told where to write
        Adapter pictures = ((AdapterView<?>) repair.findViewById(R.id.gv_add_pic)).getAdapter();
        // The count is two album pictures plus one camera shot, which makes three; the camera
        // picture is last, at position 2, and its Uri path must equal the file written above.
        assertEquals(3, pictures.getCount());
        assertEquals(shot.getPath(), ((Uri) pictures.getItem(2)).getPath());

        click(repair, R.id.tv_commit_order);
        // Submitting is asynchronous, so the success toast marks the point after which the order
        // can be looked up on the server.
        waitFor("订单提交成功！", () -> "订单提交成功！".equals(TestSupport.lastToast()));
        int userId = UserManager.getInstance().getUserId();
        // Type 4 selects this user's repair order; first returns null when nothing matches, and
        // the next line would then fail on it.
        JsonObject order = server().first("orders", o -> o.get("user_id").getAsInt() == userId
                && o.get("type").getAsInt() == 4);
        assertEquals(date, order.get("date").getAsString());
        assertEquals("11:00-12:00", order.get("quantum").getAsString());
        assertEquals("刹车时有异响", order.get("desc").getAsString());
        JsonArray photos = order.getAsJsonArray("list_img");
        assertEquals(3, photos.size());
        // Each uploaded image must be fetchable and non-empty on the server, which proves that it
        // was stored and not only listed.
        for (int i = 0; i < 3; i++) {
            assertServed(photos.get(i).getAsJsonObject().get("img").getAsString());
        }
    }

    @Test
    public void anotherDateAsksForASlotAgain() throws Exception {
        customerWithCar("25000");
        RepairOrderCommitActivity repair = fromStoreGrid("维修预约").get();
        waitFor("the repair page", repair::isContent);
        ServiceScreens.pickFirstAdviser(repair);
        pickDate(repair, 4);
        tapSlot(repair, 2);
        // Picking another date after a slot was tapped has to drop the slot choice, so the commit
        // below is refused.
        pickDate(repair, 5);

        click(repair, R.id.tv_commit_order);
        // The toast is read straight after the click, so the refusal happens on the screen before
        // any request is made.
        assertEquals("请选择预约时段", TestSupport.lastToast());
        // Waits half a second, so that a submit, if one had been sent, would have reached the
        // server before the check that no order exists.
        TestSupport.idleFor(500);
        int userId = UserManager.getInstance().getUserId();
        assertNull(server().first("orders", o -> o.get("user_id").getAsInt() == userId
                && o.get("type").getAsInt() == 4));
    }

    @Test
    public void repairOrderDetailShowsThePhotosAndCallsTheAdviser() throws Exception {
        customerWithCar("25000");
        // Creates the order directly through RepairApiImpl with two images, without going through
        // the booking screen.
        String orderNo = bookByApi(image("c"), image("d"));
        // as My orders' "to comment" tab opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RepairOrderDetailActivity.class)
                .putExtra("order_no", orderNo).putExtra("status", 1)
                .putExtra("titleId", R.string.text_uncommented).putExtra("position", 0);
        RepairOrderDetailActivity detail = open(intent, RepairOrderDetailActivity.class);
        AdapterView<?> photos = detail.findViewById(R.id.gv_add_pic);
        // Two items in the grid mean the detail request has finished and filled every field
        // checked next.
        waitFor("the detail", () -> photos.getAdapter().getCount() == 2);
        assertEquals("王先生", text(detail, R.id.tv_custom_name));
        // The booking time is shown as the booked day, a space and the slot; for this order that
        // is day(4) followed by "14:00-15:00".
        assertEquals(day(4) + " 14:00-15:00", text(detail, R.id.tv_book_time));
        assertEquals("发动机故障灯亮", text(detail, R.id.tv_repair_desc));

        // Builds a fresh view for the second photo from the adapter and clicks its image; the
        // ShowPicActivity started by that click must get index 1 and a urls list whose item 1 the
        // server serves.
        photos.getAdapter().getView(1, null, photos).findViewById(R.id.iv_show_pic).performClick();
        Intent shown = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShowPicActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(1, shown.getIntExtra("index", -1));
        assertServed(shown.getStringArrayListExtra("urls").get(1));

        click(detail, R.id.tv_commit_order);
        // "4" is the same type code that bookARepairWithPhotosFromAStore uses to find the repair
        // order.
        assertEquals("4", shadowOf(detail).getNextStartedActivity().getStringExtra("orderType"));

        click(detail, R.id.tv_tel);
        assertEquals(Intent.ACTION_DIAL, shadowOf(detail).getNextStartedActivity().getAction());
        // Dialling also sends the contact request the wait is named after, and the screen
        // finishing shows that request has ended; its result carries the position the screen was
        // opened with, 0.
        waitFor("/api/order/contact", detail::isFinishing);
        assertEquals(0, shadowOf(detail).getResultIntent().getIntExtra("position", -1));
    }

    @Test
    public void noMoreThanThreePhotos() throws Exception {
        customerWithCar("25000");
        // homeEntry(2) opens the repair screen from the home page instead of a store; setup runs
        // create, start and resume.
        ActivityController<RepairOrderCommitActivity> rc = Robolectric.buildActivity(
                RepairOrderCommitActivity.class, homeEntry(2)).setup();
        RepairOrderCommitActivity repair = rc.get();
        waitFor("the repair page", repair::isContent);
        // The first album round adds two pictures, and the second round below adds one more,
        // making three.
        returnTo(rc, addPhoto(repair, R.id.tv_album), picked(image("e"), image("f")));
        Intent album = addPhoto(repair, R.id.tv_album);
        assertEquals(2, album.getIntExtra("max", -1)); // the picker lets one more be ticked
        returnTo(rc, album, picked(image("g")));

        // With three pictures held, "add picture" shows the limit toast instead of opening the
        // popup, and the grid stays at three items.
        click(repair, R.id.tv_add_pic);
        assertEquals("您最多只能添加三张描述图片", TestSupport.lastToast());
        assertFalse(popup().isShowing());
        assertEquals(3, ((AdapterView<?>) repair.findViewById(R.id.gv_add_pic)).getAdapter().getCount());
    }

    // ---- helpers ----

    /** StoreDetailActivity of store 1, as the store list opens it, then its grid entry with the label. */
    private static ActivityController<RepairOrderCommitActivity> fromStoreGrid(String label) {
        // Store 1 is used because its id must be carried through to the repair screen, as checked
        // below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreDetailActivity.class)
                .putExtra("store_id", 1).putExtra("secondhand_store_type", 1);
        StoreDetailActivity store = Robolectric.buildActivity(StoreDetailActivity.class, intent).setup().get();
        AdapterView<?> grid = store.findViewById(R.id.gv_one);
        int position = 0;
        // The loop has no upper bound, so it relies on the label being present in the store's
        // grid.
        while (!label.equals(((MainFunctionModel) grid.getAdapter().getItem(position)).getName())) {
            position++;
        }
        // A null view is enough here, because the grid's listener reads only the position; the
        // position is passed as the id as well.
        grid.performItemClick(null, position, position);
        Intent next = shadowOf(store).getNextStartedActivity();
        assertEquals(1, next.getIntExtra("store_id", 0));
        // setup takes the repair screen through create, start and resume, so the returned
        // controller holds a visible activity.
        return Robolectric.buildActivity(RepairOrderCommitActivity.class, next).setup();
    }

    private static PopupWindow popup() {
        // This is the latest popup shown anywhere in the app; the callers rely on it being the
        // add-picture popup opened just before.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** "Add picture" → the popup's camera or album entry; returns the screen it starts. */
    private static Intent addPhoto(Activity screen, int entry) {
        click(screen, R.id.tv_add_pic);
        assertTrue(popup().isShowing());
        popup().getContentView().findViewById(entry).performClick();
        // The popup entry starts the picker or the camera, and this call takes that Intent off
        // Robolectric's queue of started activities.
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The started screen covers this one (its popup closes on stop), then hands back its result. */
    private static void returnTo(ActivityController<?> screen, Intent started, Intent result) {
        // Pausing and stopping mirrors the screen being covered by the started one, and restarting
        // brings it back to the started state.
        screen.pause().stop();
        screen.restart().start();
        // The result is delivered between start and resume, the same order Android uses, and idle
        // then runs the work the screen posted in response, such as refreshing the grid.
        shadowOf(screen.get()).receiveResult(started, Activity.RESULT_OK, result);
        screen.resume();
        idle();
    }

    /** What the photo picker returns: the "photos" extra. */
    private static Intent picked(File... files) {
        ArrayList<PhotoModel> photos = new ArrayList<>();
        for (File f : files) {
            // Each file becomes a PhotoModel that carries only its path, which is how the screen
            // receives the pictures from the picker.
            photos.add(new PhotoModel(f.getPath()));
        }
        return new Intent().putExtra("photos", photos);
    }

    /** A picture in the pictures folder, as the photo picker lists them. */
    private static File image(String name) throws IOException {
        // System.nanoTime makes each name unique, so calls with the same letter, within a test or
        // across tests, never overwrite an earlier file.
        File f = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name + System.nanoTime() + ".png");
        writeImage(f);
        return f;
    }

    private static void writeImage(File f) throws IOException {
        // Creates the DCIM folder or Constant.PICS when missing, because ImageIO.write does not
        // create parent folders.
        f.getParentFile().mkdirs();
        // A 64 by 48 black RGB image encoded as PNG, which is small but still a picture that
        // decodes.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", f);
    }

    private static String bookByApi(File image1, File image2) {
        // Books through the app's own API with the callback r, and returns the order number from
        // the reply that ok yields. The day, the slot and the description passed here are what the
        // detail test expects to see.
        return ok(r -> RepairApiImpl.getDefault().addRepairOrder(ServiceScreens.firstCarId(), 1, 7, "王先生", "13912345678",
                day(4), "14:00-15:00", "发动机故障灯亮", image1, image2, null, r)).optString("order_no");
    }

    /** The stand-in serves the uploaded picture. */
    private static void assertServed(String path) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(Constant.DOMAIN + path).openConnection();
        // A 200 reply with a body of at least one byte counts as the picture being served.
        assertEquals(200, c.getResponseCode());
        assertTrue(c.getInputStream().readAllBytes().length > 0);
    }
}

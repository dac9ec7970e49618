/*
 * Drives a new customer's car screens under Robolectric and checks both what the screens show and
 * what lands in the server's tables. Each test starts the app with MineScreens.startApp and a
 * freshly registered customer, often seeds cars through UserApiImpl with addCar, then taps rows,
 * buttons and dialogs. It uses waitFor until the asynchronous replies have reached the views.
 * Results are read back from server() tables such as user_cars and care_records, matched by the
 * current user or car id. The history screen's controller is kept in a field so tearDown can
 * destroy it after any test that opened it.
 */
package com.quavalor.jy.qiche.activity.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.photoselector.model.PhotoModel;
import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.activity.MainActivity;
import com.quavalor.jy.qiche.activity.newcar.SelectBrandActivity;
import com.quavalor.jy.qiche.utils.SharedPrefUtils;
import com.quavalor.jy.qiche.core.api.InsuranceApiImpl;
import com.quavalor.jy.qiche.core.api.RepairApiImpl;
import com.quavalor.jy.qiche.core.api.TakeCareApiImpl;
import com.quavalor.jy.qiche.core.api.UserApiImpl;
import com.quavalor.jy.qiche.core.manager.UserManager;
import com.quavalor.jy.qiche.fragment.InsuranceRecordsFragment;
import com.quavalor.jy.qiche.fragment.MaintainRecordsFragment;
import com.quavalor.jy.qiche.fragment.RepairRecordsFragment;
import com.quavalor.jy.qiche.TestSupport;
import com.quavalor.jy.qiche.models.CarDetailModel;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static com.quavalor.jy.qiche.TestSupport.click;
import static com.quavalor.jy.qiche.TestSupport.lastToast;
import static com.quavalor.jy.qiche.TestSupport.server;
import static com.quavalor.jy.qiche.TestSupport.text;
import static com.quavalor.jy.qiche.TestSupport.type;
import static com.quavalor.jy.qiche.TestSupport.waitFor;
import static com.quavalor.jy.qiche.activity.user.MineScreens.next;
import static com.quavalor.jy.qiche.activity.user.MineScreens.row;
import static com.quavalor.jy.qiche.activity.user.MineScreens.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My cars, adding and editing a car, its history records and adding one with photos. */
@RunWith(RobolectricTestRunner.class)
public class MyCarJobsTest {

    /**
     * Both are 17 characters and differ only in the last digit, so addCar derives distinct plates
     * and engine numbers from their tails.
     */
    private static final String VIN_A = "LSVAA4182E2100001";
    private static final String VIN_B = "LSVAA4182E2100002";

    /**
     * Set only by openHistory; it stays null in tests that never reach the history screen, and
     * tearDown then does nothing.
     */
    private ActivityController<MyCarHistoryActivity> history;

    /** The user leaves the history screen (its tab pages are shared instances). */
    @After
    public void tearDown() {
        if (history != null) {
            // Pause, stop and destroy run in the order a real screen goes through them, so the
            // shared tab pages see a full shutdown before the next test.
            history.pause().stop().destroy();
        }
    }

    /** Adds a car through the app's API as the logged-in user; returns its id. */
    private static int addCar(String vin, int modelId) {
        // Only the VIN and model vary between calls. The other fields are fixed values that the
        // form would otherwise require.
        CarDetailModel car = new CarDetailModel();
        car.setModel_id(String.valueOf(modelId));
        car.setLicense_no("粤B" + vin.substring(12));
        car.setVin(vin);
        car.setEngine_no("E" + vin.substring(11));
        car.setOwner_name("车主");
        car.setOwner_mobile("13800000009");
        car.setUser_name("");
        car.setUser_mobile("");
        car.setCity("广州");
        car.setCompany("中国人保");
        car.setExpire_date("2026-06-30");
        car.setMileage("8000");
        // The reply is not used. The id is read back from the server by VIN on the next line
        // instead.
        TestSupport.ok(r -> UserApiImpl.getDefault().userAddCar("1", car, r));
        return carByVin(vin).get("id").getAsInt();
    }

    /** The logged-in user's car with the VIN (other tests' users have cars with the same VINs). */
    private static JsonObject carByVin(String vin) {
        // Read on every call, so the filter follows whichever user is logged in when the helper
        // runs. The tests call it only after startApp.
        int userId = UserManager.getInstance().getUserId();
        return server().first("user_cars", c -> c.get("user_id").getAsInt() == userId
                && vin.equals(c.get("vin").getAsString()));
    }

    private static ListView carList(CarManagementActivity cars, int count) {
        ListView list = (ListView) cars.findViewById(R.id.car_list);
        // Both counts must match. The adapter can already hold the rows before the ListView has
        // laid them out, and the tests reach rows through getChildAt, which only sees laid-out
        // children.
        waitFor(count + " cars", () -> list.getAdapter().getCount() == count && list.getChildCount() == count);
        return list;
    }

    private static boolean shownAsDefault(ListView list, int position) {
        // A visible lay_default marks the default car. The position indexes laid-out children, so
        // it works only while every row is on screen (at most three here).
        return list.getChildAt(position).findViewById(R.id.lay_default).getVisibility() == View.VISIBLE;
    }

    @Test
    public void myCarsAreListedOneIsMadeDefaultAndAnotherDeleted() {
        MainActivity main = startApp(MineScreens.newCustomer());
        int a = addCar(VIN_A, 1);
        int b = addCar(VIN_B, 3);
        CarManagementActivity cars = row(main, R.id.layout_car_management, CarManagementActivity.class);
        ListView list = carList(cars, 2);
        assertEquals("奥迪A4L", ((TextView) list.getChildAt(0).findViewById(R.id.car_brand)).getText().toString());
        // Row 0 is car a (model 1). It is the default because it was added first.
        assertTrue(shownAsDefault(list, 0));
        assertFalse(shownAsDefault(list, 1));

        list.getChildAt(1).findViewById(R.id.setDefault).performClick();
        waitFor("the new default", () -> shownAsDefault(list, 1) && !shownAsDefault(list, 0));
        // The default flag is checked on the server too, not just in the row, and it must hold for
        // exactly one of the two cars.
        assertTrue(server().byId("user_cars", b).get("is_default").getAsBoolean());
        assertFalse(server().byId("user_cars", a).get("is_default").getAsBoolean());

        list.getChildAt(0).findViewById(R.id.delete).performClick();
        // Waits on the server row, not the list. Once it is gone, the adapter must already have
        // dropped to one entry.
        waitFor("the deleted car", () -> server().byId("user_cars", a) == null);
        assertEquals(1, list.getAdapter().getCount());
        assertNotNull(server().byId("user_cars", b));
    }

    @Test
    public void afterADeleteTheTappedCarAloneBecomesTheDefault() {
        MainActivity main = startApp(MineScreens.newCustomer());
        int a = addCar(VIN_A, 1);
        int b = addCar(VIN_B, 3);
        int c = addCar("LSVAA4182E2100003", 1);
        CarManagementActivity cars = row(main, R.id.layout_car_management, CarManagementActivity.class);
        ListView list = carList(cars, 3);
        // Row 2 is car c; rows follow the order the cars were added.
        list.getChildAt(2).findViewById(R.id.setDefault).performClick();
        waitFor("the third car as default", () -> shownAsDefault(list, 2) && !shownAsDefault(list, 0));
        list.getChildAt(1).findViewById(R.id.delete).performClick();
        waitFor("the second car deleted", () -> server().byId("user_cars", b) == null);
        // The return value is ignored. The call only waits until both the adapter and the layout
        // show the two remaining cars, so getChildAt(0) below hits car a.
        carList(cars, 2);

        list.getChildAt(0).findViewById(R.id.setDefault).performClick();
        waitFor("the first car as default", () -> shownAsDefault(list, 0));
        assertFalse(shownAsDefault(list, 1));
        assertTrue(server().byId("user_cars", a).get("is_default").getAsBoolean());
        assertFalse(server().byId("user_cars", c).get("is_default").getAsBoolean());
    }

    @Test
    public void theDefaultCarIsDeletedOnlyWhenItIsTheLastOne() {
        MainActivity main = startApp(MineScreens.newCustomer());
        int a = addCar(VIN_A, 1);
        int b = addCar(VIN_B, 3);
        CarManagementActivity cars = row(main, R.id.layout_car_management, CarManagementActivity.class);
        ListView list = carList(cars, 2);
        list.getChildAt(0).findViewById(R.id.delete).performClick();
        // The hint comes at once, with no wait, and the row count stays 2, so the refusal happens
        // before any server call changes the list.
        assertEquals(cars.getString(R.string.delete_default_car_hint), lastToast());
        assertEquals(2, list.getAdapter().getCount());

        list.getChildAt(1).findViewById(R.id.delete).performClick();
        waitFor("the other car deleted", () -> server().byId("user_cars", b) == null);
        // The list must be laid out again with one child before getChildAt(0) can point at the
        // remaining car.
        waitFor("one row", () -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.delete).performClick();
        waitFor("the last car deleted", () -> server().byId("user_cars", a) == null);
        // After the last car is deleted the adapter is empty; the list shows no placeholder row.
        assertEquals(0, list.getAdapter().getCount());
    }

    /** The add path: my cars → add → brand 奥迪 → its first series → the car form. */
    private static CarInfoActivity addCarForm(CarManagementActivity cars) {
        // Each list fills from a reply, so both waits are needed before performItemClick. Picking
        // entry 0 of the brands and then of the series yields model 1, as the later tests check.
        click(cars, R.id.add_car_btn);
        SelectBrandActivity brands = next(cars, SelectBrandActivity.class);
        ListView all = (ListView) brands.findViewById(R.id.lv_all_board);
        waitFor("the brands", () -> all.getAdapter().getCount() > 0);
        all.performItemClick(all.getAdapter().getView(0, null, all), 0, 0);
        ListView series = (ListView) brands.findViewById(R.id.lv_series);
        waitFor("the series", () -> series.getAdapter().getCount() > 0);
        series.performItemClick(series.getAdapter().getView(0, null, series), 0, 0);
        return next(brands, CarInfoActivity.class);
    }

    /** Taps a key of the plate keyboard dialog that is showing. */
    private static void pickKey(String key) {
        // Searches the adapter's items by string equality. It clicks tv_key on a view built fresh
        // by getView, so the grid need not be laid out, provided getView attaches the click
        // listener. An unknown key fails the test with an AssertionError.
        GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (key.equals(grid.getAdapter().getItem(i))) {
                grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_key).performClick();
                return;
            }
        }
        throw new AssertionError("no key " + key);
    }

    private static void mileage(Activity screen, String km) {
        // Enters the mileage through the edit dialog and confirms it. Both the car form and the
        // manual record screen use the same dialog ids, so one helper serves both.
        click(screen, R.id.miles_info);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_edit_dialog_content)).setText(km);
        dialog.findViewById(R.id.tv_edit_dialog_positive).performClick();
    }

    private static void plate(CarInfoActivity form, String number) {
        // The province and letter come from the keyboard dialog and the digits are typed. For
        // example, ("12345") saves license_no "粤B12345".
        click(form, R.id.province_spinner);
        pickKey("粤");
        click(form, R.id.letter_spinner);
        pickKey("B");
        type(form, R.id.license_number, number);
    }

    @Test
    public void aCarIsAddedThroughBrandAndSeriesThenEdited() {
        String phone = MineScreens.newCustomer();
        MainActivity main = startApp(phone);
        CarManagementActivity cars = row(main, R.id.layout_car_management, CarManagementActivity.class);
        CarInfoActivity form = addCarForm(cars);
        assertEquals("奥迪A4L", text(form, R.id.car_brand_info));
        // The owner's number is prefilled with the logged-in phone, not typed.
        assertEquals(phone, text(form, R.id.car_owner_number));
        plate(form, "12345");
        mileage(form, "8000");
        type(form, R.id.car_frame_number, VIN_A);
        type(form, R.id.car_license_number, "E100001");
        type(form, R.id.insurance_city, "深圳");
        type(form, R.id.insurance_company, "中国平安");
        click(form, R.id.insurance_limit_date);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so (2026, 5, 30) is 30 June and the field reads
        // "2026-06-30".
        picker.updateDate(2026, 5, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The date reaches the field through a callback posted to the main looper; without idling,
        // the assertion would see the old text.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2026-06-30", text(form, R.id.insurance_limit_date));
        click(form, R.id.right_btn);
        // On success the form finishes itself, so isFinishing marks when the reply has landed.
        waitFor("the added car", form::isFinishing);
        assertEquals(form.getString(R.string.add_car_successfully), lastToast());
        JsonObject car = carByVin(VIN_A);
        assertEquals(1, car.get("model_id").getAsInt());
        assertEquals("粤B12345", car.get("license_no").getAsString());
        assertEquals("8000", car.get("mileage").getAsString());
        assertEquals("2026-06-30", car.get("expire_date").getAsString());
        // The stored owner name is the server user's username, which the form fills in; the test
        // never types it.
        assertEquals(MineScreens.serverUser(phone).get("username").getAsString(), car.get("owner_name").getAsString());
        // A new customer's first car is stored as the default.
        assertTrue(car.get("is_default").getAsBoolean());

        // Edit: back on the list, the car's row opens the form filled in, the VIN locked.
        cars = row(main, R.id.layout_car_management, CarManagementActivity.class);
        // Opens a new CarManagementActivity; the earlier instance is not reused after the form
        // closed.
        ListView list = carList(cars, 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        CarInfoActivity edit = next(cars, CarInfoActivity.class);
        // In edit mode the details arrive asynchronously, so the VIN field is the signal that the
        // form is filled.
        waitFor("the car's details", () -> VIN_A.equals(text(edit, R.id.car_frame_number)));
        assertFalse(edit.findViewById(R.id.car_frame_number).isEnabled());
        // Only the digits are in license_number; the province and letter sit in their own fields.
        assertEquals("12345", text(edit, R.id.license_number));
        type(edit, R.id.insurance_city, "广州");
        click(edit, R.id.right_btn);
        waitFor("the edit", edit::isFinishing);
        assertEquals(edit.getString(R.string.edit_car_info_successfully), lastToast());
        assertEquals("广州", carByVin(VIN_A).get("city").getAsString());
        assertEquals("粤B12345", carByVin(VIN_A).get("license_no").getAsString());
    }

    @Test
    public void theCarFormChecksThePlateTheMileageAndTheVin() {
        MainActivity main = startApp(MineScreens.newCustomer());
        CarInfoActivity form = addCarForm(row(main, R.id.layout_car_management, CarManagementActivity.class));
        click(form, R.id.right_btn);
        assertEquals("请完善车牌详细！", lastToast());
        plate(form, "1234");
        click(form, R.id.right_btn);
        assertEquals("请完善车牌详细！", lastToast());
        type(form, R.id.license_number, "12345");
        click(form, R.id.right_btn);
        assertEquals("请添加车辆里程！", lastToast());
        mileage(form, "8000");
        type(form, R.id.car_frame_number, VIN_A.substring(1));
        click(form, R.id.right_btn);
        assertEquals("请完善车架号！", lastToast());
        type(form, R.id.car_frame_number, VIN_A + "9");
        click(form, R.id.right_btn);
        assertEquals("请完善车架号！", lastToast());
        // A 17-character VIN passes; the next missing field is the insured city.
        type(form, R.id.car_frame_number, VIN_A);
        click(form, R.id.right_btn);
        assertEquals("请添加投保城市！", lastToast());
        // Failed checks never close the form.
        assertFalse(form.isFinishing());
    }

    @Test
    public void aTapOnTheInsuranceCompanyOffersTheCompanies() {
        MainActivity main = startApp(MineScreens.newCustomer());
        CarInfoActivity form = addCarForm(row(main, R.id.layout_car_management, CarManagementActivity.class));
        click(form, R.id.insurance_company);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(picker);
        assertEquals("中国人保", picker.getListView().getAdapter().getItem(0));
        shadowOf(picker).clickOnItem(2);
        assertEquals("中国平安", text(form, R.id.insurance_company));
    }

    /** my cars → the car's row → its form → my car history. */
    private MyCarHistoryActivity openHistory(MainActivity main) {
        // Path to the history screen through the only car's form. The controller is stored in the
        // field so tearDown can destroy it.
        CarManagementActivity cars = row(main, R.id.layout_car_management, CarManagementActivity.class);
        ListView list = carList(cars, 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        CarInfoActivity form = next(cars, CarInfoActivity.class);
        // Waits until the VIN is shown, so the history button is tapped only after the car's
        // details have loaded.
        waitFor("the car's details", () -> !text(form, R.id.car_frame_number).isEmpty());
        click(form, R.id.my_car_history);
        Intent intent = shadowOf(form).getNextStartedActivity();
        assertEquals(MyCarHistoryActivity.class.getName(), intent.getComponent().getClassName());
        history = Robolectric.buildActivity(MyCarHistoryActivity.class, intent).setup();
        return history.get();
    }

    /** Taps the first record of a history tab and opens the detail with the extras as the OS hands them over. */
    private static ShowRecordDetailActivity openFirstRecord(MyCarHistoryActivity screen, View page) {
        ListView list = (ListView) page.findViewById(R.id.record_list);
        // Waits for items in the wrapped adapter and for laid-out children past the headers.
        // Starting at the header count then points at the first real record.
        waitFor("the records", () -> MineScreens.items(list) > 0 && list.getChildCount() > list.getHeaderViewsCount());
        int position = list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(position), position, 0);
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShowRecordDetailActivity.class.getName(), sent.getComponent().getClassName());
        // The intent is written to a Parcel and read back, so the detail screen gets its extras
        // marshalled as on a device. An extra that does not survive this would show up here.
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Without the activity's class loader, the app's own classes inside the extras could not
        // be read back from the parcel.
        received.setExtrasClassLoader(ShowRecordDetailActivity.class.getClassLoader());
        ShowRecordDetailActivity detail = Robolectric.buildActivity(ShowRecordDetailActivity.class, received).setup().get();
        // The detail screen loads the car's header on its own, so the wait ensures the screen is
        // filled before the test reads it.
        waitFor("the car header", () -> "奥迪A4L".equals(text(detail, R.id.car_brand_info)));
        return detail;
    }

    /**
     * Writes the picture into the app's cache directory under the given name.
     */
    private static File picture(String name) throws Exception {
        return picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), name));
    }

    private static File picture(File file) throws Exception {
        // mkdirs creates the directory (for example Constant.PICS) when it does not exist yet. A
        // 64x48 PNG is written so the file really holds image data.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void theHistoryTabsListTheRecordsAndOpenTheirDetails() throws Exception {
        MainActivity main = startApp(MineScreens.newCustomer());
        int car = addCar(VIN_A, 1);
        JSONObject[] care = new JSONObject[1];
        JSONObject[] repair = new JSONObject[1];
        JSONObject[] insurance = new JSONObject[1];
        // Only the care record carries a photo file; the other two pass null for all optional
        // arguments.
        TakeCareApiImpl.getDefault().addCareRecord(car, "2024-05-01", "15000", "更换机油", picture("care.png"), null, null,
                new TestSupport.Result(care));
        RepairApiImpl.getDefault().addRepairRecord(car, "2024-06-02", null, "更换刹车片", null, null, null,
                new TestSupport.Result(repair));
        InsuranceApiImpl.getDefault().insuranceRecordAdd(car, "2024-07-03", null, "中国平安", "续保交强险", null, null, null,
                new TestSupport.Result(insurance));
        // Each Result fills its array slot when its reply arrives, so the wait covers all three
        // asynchronous calls.
        waitFor("the three records", () -> care[0] != null && repair[0] != null && insurance[0] != null);
        for (JSONObject[] reply : new JSONObject[][]{care, repair, insurance}) {
            // Each reply must carry c equal to 0, with -1 when the key is missing. The reply text
            // is the failure message.
            assertEquals(reply[0].toString(), 0, reply[0].optInt("c", -1));
        }

        MyCarHistoryActivity screen = openHistory(main);
        // The tab pages come from getInstance, so the test reaches the maintenance page's view
        // through that shared instance.
        ShowRecordDetailActivity detail = openFirstRecord(screen, MaintainRecordsFragment.getInstance().getView());
        assertEquals(detail.getString(R.string.title_activity_maintain_records_detail), text(detail, R.id.title));
        assertEquals("2024-05-01", text(detail, R.id.record_time));
        assertEquals("更换机油", text(detail, R.id.description_info));
        // The detail appends "km" to the stored mileage "15000".
        assertEquals("15000km", text(detail, R.id.miles_info));

        ((ViewPager) screen.findViewById(R.id.fragmentviewpager)).setCurrentItem(1);
        detail = openFirstRecord(screen, RepairRecordsFragment.getInstance().getView());
        assertEquals(detail.getString(R.string.title_activity_repair_records_detail), text(detail, R.id.title));
        assertEquals("更换刹车片", text(detail, R.id.description_info));

        ((ViewPager) screen.findViewById(R.id.fragmentviewpager)).setCurrentItem(2);
        detail = openFirstRecord(screen, InsuranceRecordsFragment.getInstance().getView());
        assertEquals("2024-07-03", text(detail, R.id.record_time));
        assertEquals("中国平安", text(detail, R.id.insurance_company));
        assertEquals("续保交强险", text(detail, R.id.description_info));
    }

    @Test
    public void aMaintenanceRecordIsAddedWithACameraPhotoAndTwoFromTheAlbum() throws Exception {
        // As on a device, a photo is only read from a file that holds one.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        MainActivity main = startApp(MineScreens.newCustomer());
        int car = addCar(VIN_A, 1);
        MyCarHistoryActivity screen = openHistory(main);
        click(screen, R.id.action);
        // The controller is kept so the screen can be paused and resumed around the camera result
        // below.
        ActivityController<ManualAddRecordActivity> controller = MineScreens.nextController(screen, ManualAddRecordActivity.class);
        ManualAddRecordActivity add = controller.get();
        waitFor("the car header", () -> "奥迪A4L".equals(text(add, R.id.car_brand_info)));
        mileage(add, "12000");
        type(add, R.id.description_info, "更换空气滤芯");

        // The camera writes the photo where the app asked, and answers with no data.
        click(add, R.id.add_btn);
        // add_btn shows a popup window, not a dialog, so it is found through the application's
        // shadow.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_takepicture).performClick();
        Intent camera = shadowOf(add).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // where the app told the camera to write (the Intent itself carries it as a scanned content Uri)
        picture(new File(Constant.PICS, SharedPrefUtils.getString(add, "temp", "")));
        // On a device, an activity result arrives between onPause and onResume, so the screen is
        // paused before the result and resumed after it. -1 is Activity.RESULT_OK.
        controller.pause();
        shadowOf(add).receiveResult(camera, -1, null);
        controller.resume();

        click(add, R.id.add_btn);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_album).performClick();
        Intent picker = shadowOf(add).getNextStartedActivity();
        // Checks that the album request carries a max extra of 1.
        assertEquals(1, picker.getIntExtra("max", -1));
        ArrayList<PhotoModel> photos = new ArrayList<>();
        photos.add(new PhotoModel(picture("p1.png").getPath()));
        photos.add(new PhotoModel(picture("p2.png").getPath()));
        // The picker's reply carries the photos as an ArrayList of PhotoModel under the "photos"
        // extra.
        shadowOf(add).receiveResult(picker, -1, new Intent().putExtra("photos", photos));
        // One camera photo plus two album photos give 3 grid entries.
        assertEquals(3, ((GridView) add.findViewById(R.id.gv_add_pic)).getAdapter().getCount());

        click(add, R.id.right_btn);
        waitFor("the saved record", add::isFinishing);
        // Filters care_records by the car id, so only this test's record is counted.
        List<JsonObject> saved = server().where("care_records", x -> x.get("car_id").getAsInt() == car);
        assertEquals(1, saved.size());
        assertEquals("12000", saved.get(0).get("mileage").getAsString());
        assertEquals("更换空气滤芯", saved.get(0).get("desc").getAsString());
        // All three photos are uploaded with the record and stored in list_img.
        assertEquals(3, saved.get(0).getAsJsonArray("list_img").size());
    }
}

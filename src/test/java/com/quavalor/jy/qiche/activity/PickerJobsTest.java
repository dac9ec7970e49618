/*
 * Robolectric tests of three picker screens that other screens start for a result: the store list,
 * the adviser list and the customer's car list. Each test builds the picker with the extras a
 * caller would send and waits for its list to load. It then taps a row and reads back the result
 * intent or the next started activity. In the adviser test that result is fed into the calling car
 * detail screen with receiveResult to check its booking step. The helpers rows, tapRow and addCar
 * hold the steps the tests share.
 */
package com.quavalor.jy.qiche.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.TestSupport;
import com.quavalor.jy.qiche.activity.newcar.CarDetailActivity;
import com.quavalor.jy.qiche.activity.newcar.NCBookingOrderActivity;
import com.quavalor.jy.qiche.activity.newcar.SelectBrandActivity;
import com.quavalor.jy.qiche.activity.session.ConsultantInfoActivity;
import com.quavalor.jy.qiche.activity.session.ConsultantSessionActivity;
import com.quavalor.jy.qiche.activity.store.StoreDetailActivity;
import com.quavalor.jy.qiche.activity.user.CarInfoActivity;
import com.quavalor.jy.qiche.activity.user.ChooseCarActivity;
import com.quavalor.jy.qiche.core.api.UserApiImpl;
import com.quavalor.jy.qiche.models.CarDetailModel;
import com.quavalor.jy.qiche.models.StaffModel;
import com.quavalor.jy.qiche.models.StoreModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.quavalor.jy.qiche.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pick a store, pick an adviser, pick one of my cars (and "add" from there). */
@RunWith(RobolectricTestRunner.class)
public class PickerJobsTest {

    @Before
    public void setUp() {
        TestSupport.reset();
        // loggedInCustomer logs in a new customer with the password abc123; the car picker test
        // relies on that account having no cars yet.
        TestSupport.loggedInCustomer("abc123");
    }

    @Test
    public void storePickerListsTheStoresSellingTheBrandAndHandsThePickedOneBack() {
        // As the maintenance and repair screens ask for it: the stores of the car's brand (3 sells at 2 and 3).
        Intent ask = new Intent().putExtra("brand_id", 3);
        ServerStorectivity picker = Robolectric.buildActivity(ServerStorectivity.class, ask).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.lv_store_s);
        // The list fills after an asynchronous load, so its size is checked only once it is above
        // zero.
        waitFor("the stores", () -> rows(list) > 0);
        assertEquals(2, rows(list));

        // Adapter positions count header rows, so the first store sits at the header count; with
        // one header that is position 1.
        int at = list.getHeaderViewsCount();
        assertEquals("深圳南山汽车服务中心", ((StoreModel) list.getAdapter().getItem(at)).getName());
        // The store's name is a link to its page.
        list.getAdapter().getView(at, null, list).findViewById(R.id.tv_store_name).performClick();
        Intent page = shadowOf(picker).getNextStartedActivity();
        assertEquals(StoreDetailActivity.class.getName(), page.getComponent().getClassName());
        // The store's page gets the id of the tapped row, the same id the picker hands back below.
        assertEquals(2, page.getIntExtra("store_id", 0));

        Intent back = tapRow(picker, list, at);
        assertEquals(2, back.getIntExtra("store_id", 0));
        assertEquals("深圳南山汽车服务中心", back.getStringExtra("store_name"));
        assertEquals("深圳市南山区深南大道9678号", back.getStringExtra("store_address"));
        assertEquals("0755-26001234", back.getStringExtra("store_tel"));
        assertEquals("/img/store_2.png", back.getStringExtra("store_cover"));
        assertEquals("日系车专营，到店试驾有礼", back.getStringExtra("store_promote"));
    }

    @Test
    public void adviserPickerHandsThePickedSalesAdviserBackToTheCarDetail() {
        Intent car = new Intent().putExtra("car_id", 1).putExtra("store_type", 1);
        CarDetailActivity detail = Robolectric.buildActivity(CarDetailActivity.class, car).setup().get();
        waitFor("the car detail", () -> !TestSupport.text(detail, R.id.tv_car_type).isEmpty());
        // Tapping the adviser block starts AdviserActivity for a result, carrying the car's store
        // id and a staff type.
        TestSupport.click(detail, R.id.ll_adviser_title);
        Intent ask = shadowOf(detail).getNextStartedActivity();
        assertEquals(AdviserActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals(1, ask.getIntExtra("store_id", 0));
        assertEquals(6, ask.getIntExtra("staff_type", 0));

        // The picker is built from the exact intent the detail screen started, so it sees the same
        // store and staff type.
        AdviserActivity picker = Robolectric.buildActivity(AdviserActivity.class, ask).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.lv_adviser_s);
        waitFor("the advisers", () -> rows(list) > 0);
        assertEquals(2, rows(list));
        // at stays -1 unless a StaffModel row matches the name; the loop scans every adapter
        // position, headers included, and keeps the last match.
        int at = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof StaffModel && "马丽娜".equals(((StaffModel) row).getName())) {
                at = i;
            }
        }
        // "查看" shows the adviser's profile first.
        list.getAdapter().getView(at, null, list).findViewById(R.id.tv_check_adviser).performClick();
        Intent profile = shadowOf(picker).getNextStartedActivity();
        assertEquals(ConsultantInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(15, profile.getIntExtra("staff_id", 0));

        // Tapping the row itself, rather than the 查看 button, picks the adviser and finishes with
        // its id, name, phone and cover.
        Intent back = tapRow(picker, list, at);
        assertEquals(15, back.getIntExtra("staff_id", 0));
        assertEquals("马丽娜", back.getStringExtra("staff_name"));
        assertEquals("13900000015", back.getStringExtra("staff_tel"));
        assertEquals("/img/staff_15.png", back.getStringExtra("staff_cover"));

        // receiveResult hands the picker's result to the detail screen as the answer to its
        // original request, which shows the name and keeps the staff id for the booking below.
        shadowOf(detail).receiveResult(ask, Activity.RESULT_OK, back);
        assertEquals("马丽娜", TestSupport.text(detail, R.id.tv_adviser_name));
        TestSupport.click(detail, R.id.tv_order_car);
        Intent booking = shadowOf(detail).getNextStartedActivity();
        assertEquals(NCBookingOrderActivity.class.getName(), booking.getComponent().getClassName());
        assertEquals(15, booking.getIntExtra("staff_id", 0));
    }

    @Test
    public void consultingAfterPurchaseGoesFromStoreToServiceAdviserToTheChat() {
        // Without brand_id the store picker lists all three stores, and with requestType
        // addSession a row tap opens the adviser list instead of finishing, passing requestType
        // and staff_type along.
        Intent ask = new Intent().putExtra("requestType", "addSession").putExtra("staff_type", 7);
        ServerStorectivity stores = Robolectric.buildActivity(ServerStorectivity.class, ask).setup().get();
        ListView list = (ListView) stores.findViewById(R.id.lv_store_s);
        waitFor("the stores", () -> rows(list) == 3);
        int at = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        Intent advisers = shadowOf(stores).getNextStartedActivity();
        assertEquals(AdviserActivity.class.getName(), advisers.getComponent().getClassName());
        assertEquals("addSession", advisers.getStringExtra("requestType"));
        assertEquals(7, advisers.getIntExtra("staff_type", 0));
        int storeId = advisers.getIntExtra("store_id", 0);
        // The test does not fix which store comes first, only that a positive id is passed on.
        assertTrue(storeId > 0);

        AdviserActivity picker = Robolectric.buildActivity(AdviserActivity.class, advisers).setup().get();
        ListView staff = (ListView) picker.findViewById(R.id.lv_adviser_s);
        waitFor("the advisers", () -> rows(staff) > 0);
        // first is the header count, so the adviser read here and the row tapped below are the
        // same first data row.
        int first = staff.getHeaderViewsCount();
        StaffModel adviser = (StaffModel) staff.getAdapter().getItem(first);
        // Both the row and its "选择" button open the chat with the adviser.
        staff.performItemClick(staff.getAdapter().getView(first, null, staff), first, first);
        staff.getAdapter().getView(first, null, staff).findViewById(R.id.tv_select_adviser).performClick();
        // Each of the two clicks started its own chat, so two intents are queued and both must
        // carry the adviser's phone as fid.
        for (int i = 0; i < 2; i++) {
            Intent chat = shadowOf(picker).getNextStartedActivity();
            assertEquals(ConsultantSessionActivity.class.getName(), chat.getComponent().getClassName());
            assertEquals(adviser.getPhone(), chat.getStringExtra("fid"));
        }
    }

    @Test
    public void carPickerAsksForAChoiceAddsFromThereAndHandsThePickedCarBack() {
        ActivityController<ChooseCarActivity> controller =
                Robolectric.buildActivity(ChooseCarActivity.class, new Intent()).setup();
        ChooseCarActivity picker = controller.get();
        ListView list = (ListView) picker.findViewById(R.id.car_list);
        // idleFor lets the load finish before the test asserts that the new customer has no cars.
        TestSupport.idleFor(500);
        assertEquals(0, rows(list));
        TestSupport.click(picker, R.id.confirm_btn);
        assertEquals("请选择一辆爱车！", TestSupport.lastToast());

        // "add": choose the brand, then the series, and the car's form opens for that series.
        TestSupport.click(picker, R.id.action);
        Intent add = shadowOf(picker).getNextStartedActivity();
        assertEquals(SelectBrandActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("addCar", add.getStringExtra("requestType"));
        SelectBrandActivity brands = Robolectric.buildActivity(SelectBrandActivity.class, add).setup().get();
        ListView all = (ListView) brands.findViewById(R.id.lv_all_board);
        waitFor("the brands", () -> rows(all) > 0);
        // Tapping a brand loads its series into a second list on the same screen, and tapping a
        // series starts the car form with that series' id as modelId.
        all.performItemClick(all.getAdapter().getView(0, null, all), 0, 0);
        ListView series = (ListView) brands.findViewById(R.id.lv_series);
        waitFor("the series", () -> rows(series) > 0);
        series.performItemClick(series.getAdapter().getView(0, null, series), 0, 0);
        Intent form = shadowOf(brands).getNextStartedActivity();
        assertEquals(CarInfoActivity.class.getName(), form.getComponent().getClassName());
        int modelId = form.getIntExtra("modelId", 0);
        assertTrue(modelId > 0);

        // The form sends the car as CarInfoActivity does; back on the picker the list reloads.
        addCar(modelId);
        // Pausing then resuming replays the return from the form, and that resume is what triggers
        // the reload.
        controller.pause().resume();
        waitFor("my new car", () -> rows(list) == 1);
        // With the only car selected, confirm finishes the picker with RESULT_OK and that car's
        // id.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        TestSupport.click(picker, R.id.confirm_btn);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        int carId = shadowOf(picker).getResultIntent().getIntExtra("car_id", 0);
        // The id handed back must equal the id of the row that was tapped.
        assertEquals(((com.quavalor.jy.qiche.models.MyCarModel) list.getAdapter().getItem(0)).getId(), carId);
        assertTrue(carId > 0);
    }

    // ---- helpers ----

    /** The list's own rows, without headers and footers. */
    private static int rows(ListView list) {
        // Subtracts headers and footers from the adapter count; for example, 4 adapter items with
        // one header and one footer give 2 rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Taps the row; the picker must finish and hand back RESULT_OK with the returned intent. */
    private static Intent tapRow(Activity picker, ListView list, int position) {
        // The row view is built from the adapter only to serve as the click's view argument, and
        // the position doubles as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return shadowOf(picker).getResultIntent();
    }

    /**
     * Builds a car of the series and submits it through UserApiImpl.userAddCar for the logged-in
     * customer.
     */
    private static void addCar(int modelId) {
        CarDetailModel car = new CarDetailModel();
        car.setModel_id(String.valueOf(modelId));
        // Plate and VIN take their tails from separately generated phones, via substring(6) and
        // substring(5), so they vary with each generated number.
        car.setLicense_no("粤B" + TestSupport.newPhone().substring(6));
        car.setVin("LVSHCAMB1CE" + TestSupport.newPhone().substring(5));
        car.setEngine_no("E" + modelId);
        car.setOwner_name("车主");
        car.setOwner_mobile("13800000009");
        car.setUser_name("车主");
        car.setUser_mobile("13800000009");
        car.setCity("深圳");
        car.setCompany("中国人保");
        car.setExpire_date("2030-01-01");
        car.setMileage("1000");
        TestSupport.ok(r -> UserApiImpl.getDefault().userAddCar("1", car, r));
    }
}

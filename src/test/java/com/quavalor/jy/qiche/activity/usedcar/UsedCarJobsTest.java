/*
 * Drives the used-car screens through Robolectric against the test server. Each test starts from
 * TestSupport.reset() or from customer(), opens UsedCarActivity through Home's used-car entry (or
 * a store screen), acts on the views and then checks list rows, toasts, started intents or the
 * server's stored rows. The private steps are shared by the tests. usedCars() builds the screen
 * and waits for its first row, and models() reads series names once the list settles at a row
 * count. fillSellForm() and assertLead() fill the sell form and then find the stored lead by the
 * customer's phone.
 */
package com.quavalor.jy.qiche.activity.usedcar;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.TestSupport;
import com.quavalor.jy.qiche.activity.ServiceScreens;
import com.quavalor.jy.qiche.activity.newcar.CarDetailActivity;
import com.quavalor.jy.qiche.activity.newcar.CarTestSupport;
import com.quavalor.jy.qiche.activity.store.CommitCarInfoActivity;
import com.quavalor.jy.qiche.activity.store.StoreDetailActivity;
import com.quavalor.jy.qiche.models.BrandModel;
import com.quavalor.jy.qiche.models.CarItemModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import static com.quavalor.jy.qiche.TestSupport.build;
import static com.quavalor.jy.qiche.TestSupport.click;
import static com.quavalor.jy.qiche.TestSupport.lastToast;
import static com.quavalor.jy.qiche.TestSupport.pickDate;
import static com.quavalor.jy.qiche.TestSupport.text;
import static com.quavalor.jy.qiche.TestSupport.waitFor;
import static com.quavalor.jy.qiche.activity.newcar.CarTestSupport.clickItem;
import static com.quavalor.jy.qiche.activity.newcar.CarTestSupport.customer;
import static com.quavalor.jy.qiche.activity.newcar.CarTestSupport.started;
import static com.quavalor.jy.qiche.activity.newcar.CarTestSupport.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Used cars: Home's entry → the list and its filter drawer → the detail in used-car mode, and selling
 * my car from the Used-car tab and from a used-car store. Used cars of the seed (store 3): 奥迪 18.80万, 宝马 21.50万,
 * 本田雅阁 10.80万, 大众 14.60万, 丰田 16.20万, 本田思域 7.60万.
 */
@RunWith(RobolectricTestRunner.class)
public class UsedCarJobsTest {

    @Test
    public void browseUsedCarsFilterByBrandAndOpenOne() {
        TestSupport.reset();
        UsedCarActivity used = usedCars();
        // Six rows, one per used car of the seed.
        assertEquals(6, CarTestSupport.rows(used.findViewById(R.id.list)));

        click(used, R.id.action);
        click(used, R.id.ll_car_brand_select);
        GridView brands = waitRows(used, R.id.gv_brand, 2);
        // The brand grid's order is not assumed, so the index of 本田 is searched for; it stays -1
        // if no brand has that name.
        int honda = -1;
        for (int i = 0; i < brands.getAdapter().getCount(); i++) {
            if ("本田".equals(((BrandModel) brands.getAdapter().getItem(i)).getName())) {
                honda = i;
            }
        }
        clickItem(brands, honda);
        assertEquals("本田", text(used, R.id.tv_brand));
        click(used, R.id.tv_ok);
        // Only 本田雅阁 and 本田思域 are Honda, so the filtered list settles at two rows whose models are
        // 雅阁 and 思域.
        assertEquals(setOf("雅阁", "思域"), models(used, 2));

        ListView list = used.findViewById(R.id.list);
        // A ListView with headers counts the header views first in its adapter, so the first car
        // sits at getHeaderViewsCount().
        CarItemModel first = (CarItemModel) list.getAdapter().getItem(list.getHeaderViewsCount());
        clickItem(list, 0);
        Intent detailIntent = started(used, CarDetailActivity.class);
        // store_type 2 marks used-car mode, and the detail is built with the same 2 so its views
        // follow that mode.
        assertEquals(2, detailIntent.getIntExtra("store_type", 0));
        CarDetailActivity detail = CarTestSupport.carDetail(detailIntent.getIntExtra("car_id", 0), 2);
        assertEquals(first.getTitle(), text(detail, R.id.tv_car_type));
        // In used-car mode the detail hides the calculate view.
        assertEquals(View.GONE, detail.findViewById(R.id.calculate).getVisibility());
        assertEquals(first.getColor(), text(detail, R.id.tv_car_color));

        // Resetting the drawer and confirming drops the brand filter; waitFor polls because the
        // six rows are not back at once after the tap.
        click(used, R.id.action);
        click(used, R.id.tv_reset);
        click(used, R.id.tv_ok);
        waitFor("all used cars again", () -> CarTestSupport.rows(used.findViewById(R.id.list)) == 6);
    }

    @Test
    public void priceFilterChecksTheRangeAndReachesTheServer() {
        TestSupport.reset();
        UsedCarActivity used = usedCars();
        click(used, R.id.action);
        ((EditText) used.findViewById(R.id.et_min_price)).setText("20");
        ((EditText) used.findViewById(R.id.et_max_price)).setText("10");
        // A minimum of 20 over a maximum of 10 breaks the min-not-above-max rule and only toasts.
        click(used, R.id.tv_ok);
        assertEquals("最低价格不能大于最高价格", lastToast());

        ((EditText) used.findViewById(R.id.et_min_price)).setText("99999999999");
        ((EditText) used.findViewById(R.id.et_max_price)).setText("99999999999");
        // Eleven-digit values are equal, so they pass the order check, yet they still get the
        // price-format toast.
        click(used, R.id.tv_ok);
        assertEquals("请输入正确的价格", lastToast());

        ((EditText) used.findViewById(R.id.et_min_price)).setText("10");
        ((EditText) used.findViewById(R.id.et_max_price)).setText("15");
        click(used, R.id.tv_ok);
        // Prices are in 万. Of the seed, only 本田雅阁 at 10.80 and 大众 at 14.60 lie within 10–15, while
        // 本田思域 at 7.60 and 丰田 at 16.20 fall outside, so two rows come back with models 雅阁 and 途观L.
        assertEquals(setOf("雅阁", "途观L"), models(used, 2));
    }

    @Test
    public void aBrandListArrivingAfterTheUsedCarsScreenClosedIsIgnored() {
        TestSupport.reset();
        // A controller is kept instead of build() so the test can pause, stop and destroy the
        // screen itself.
        ActivityController<UsedCarActivity> controller = Robolectric.buildActivity(UsedCarActivity.class,
                ServiceScreens.homeEntry(CarTestSupport.HOME_USED_CAR)).setup();
        UsedCarActivity used = controller.get();
        waitRows(used, R.id.list, 1);
        click(used, R.id.action);
        // The server answers only once the screen is gone.
        synchronized (TestSupport.server()) {
            click(used, R.id.ll_car_brand_select);
            controller.pause().stop().destroy();
        }
        // The test has no assertion: it passes when idling with 1500 lets the late brand list
        // reach the destroyed screen without an exception.
        TestSupport.idleFor(1500);
    }

    @Test
    public void sellMyCarFromTheUsedCarTab() {
        // The phone from customer() is the one the form prefills and the one the lead is later
        // looked up by.
        String phone = customer();
        UsedCarActivity used = usedCars();
        // rb_envelope switches the used-car screen to its sell-my-car form.
        click(used, R.id.rb_envelope);
        fillSellForm(used);
        assertEquals(phone, text(used, R.id.et_phone));
        click(used, R.id.tv_save_commit);
        waitFor("the lead", () -> "提交成功！".equals(lastToast()));
        // A successful submit finishes the screen.
        assertTrue(used.isFinishing());
        // A lead sent from this tab carries store_id 0, meaning no store.
        assertLead(phone, 0);
    }

    @Test
    public void sellMyCarFromAUsedCarStoreAndItsChecks() {
        String phone = customer();
        // as the store list opens the used-car store 3
        Intent storeIntent = new Intent(RuntimeEnvironment.getApplication(), StoreDetailActivity.class)
                .putExtra("store_id", 3).putExtra("secondhand_store_type", 2);
        StoreDetailActivity store = Robolectric.buildActivity(StoreDetailActivity.class, storeIntent).setup().get();
        // The fourth item of the store's gv_one grid, once it holds four rows, starts the sell
        // screen.
        clickItem(waitRows(store, R.id.gv_one, 4), 3);
        CommitCarInfoActivity sell = build(started(store, CommitCarInfoActivity.class));

        click(sell, R.id.tv_save_commit);
        // Submitting the empty form only toasts that the info is incomplete.
        assertEquals("请先完善信息", lastToast());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // A registration date after today is rejected, and the field is left empty.
        pickDate(sell, R.id.tv_brand_time, tomorrow);
        assertEquals("设置日期应小于当前日期", lastToast());
        assertEquals("", text(sell, R.id.tv_brand_time));

        fillSellForm(sell);
        click(sell, R.id.tv_save_commit);
        waitFor("the lead", () -> "提交成功！".equals(lastToast()));
        assertTrue(sell.isFinishing());
        // From the store, the lead carries that store's id 3.
        assertLead(phone, 3);
    }

    // ---- steps ----

    private static UsedCarActivity usedCars() {
        // Waits for one row so callers get the loaded list rather than an empty adapter.
        UsedCarActivity used = build(ServiceScreens.homeEntry(CarTestSupport.HOME_USED_CAR));
        waitRows(used, R.id.list, 1);
        return used;
    }

    /** The models (series names) the list shows once it holds n rows. */
    private static Set<String> models(Activity screen, int n) {
        // The set collapses duplicates, so two cars of one series would give one entry; n must not
        // exceed the rows shown.
        waitFor("the filtered list", () -> CarTestSupport.rows(screen.findViewById(R.id.list)) == n);
        ListView list = screen.findViewById(R.id.list);
        Set<String> out = new HashSet<>();
        for (int i = 0; i < n; i++) {
            // i is shifted past the header views to reach the n-th car.
            out.add(((CarItemModel) list.getAdapter().getItem(i + list.getHeaderViewsCount())).getModel());
        }
        return out;
    }

    private static Set<String> setOf(String... names) {
        return new HashSet<>(Arrays.asList(names));
    }

    private static void fillSellForm(Activity screen) {
        ((EditText) screen.findViewById(R.id.et_type)).setText("大众朗逸 2019款");
        ((EditText) screen.findViewById(R.id.et_city)).setText("广州");
        ((EditText) screen.findViewById(R.id.et_mileage)).setText("45000");
        ((EditText) screen.findViewById(R.id.et_car_color)).setText("白色");
        Calendar day = Calendar.getInstance();
        // Calendar months count from zero, so MARCH with day 15 is shown as 2019-03-15.
        day.set(2019, Calendar.MARCH, 15);
        pickDate(screen, R.id.tv_brand_time, day);
        assertEquals("2019-03-15", text(screen, R.id.tv_brand_time));
    }

    private static void assertLead(String phone, int storeId) {
        // Picks the used_car_leads row whose contact_phone is the given phone, then checks the
        // form's values as stored; the typed mileage "45000" comes back as the number 45000.
        JsonObject lead = CarTestSupport.serverRow("used_car_leads",
                l -> phone.equals(CarTestSupport.str(l, "contact_phone")));
        assertNotNull(lead);
        assertEquals("大众朗逸 2019款", CarTestSupport.str(lead, "model"));
        assertEquals("2019-03-15", CarTestSupport.str(lead, "register_date"));
        assertEquals(45000, lead.get("mileage").getAsInt());
        assertEquals(storeId, lead.get("store_id").getAsInt());
    }
}

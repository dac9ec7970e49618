/*
 * Robolectric tests that drive the Stores tab and the store detail screen, checking mostly the
 * intents each tap starts rather than launching every target screen. Each test opens a store in
 * one of two ways. openFromStoreList taps the store's row on the main screen and keeps the list in
 * storeList. openDetail builds StoreDetailActivity from that row's intent and keeps it in detail.
 * The helpers comments, tapGrid and assertGrid all read detail, so openDetail must run before any
 * of them.
 */
package com.quavalor.jy.qiche.activity.store;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.TestSupport;
import com.quavalor.jy.qiche.activity.MainActivity;
import com.quavalor.jy.qiche.activity.ShowPicActivity;
import com.quavalor.jy.qiche.activity.agency.BusinessAgentActivity;
import com.quavalor.jy.qiche.activity.goodsshop.CarGoodsActivity;
import com.quavalor.jy.qiche.activity.insurance.CarInsuranceActivity;
import com.quavalor.jy.qiche.activity.newcar.SelectBrandActivity;
import com.quavalor.jy.qiche.activity.repair.RepairOrderCommitActivity;
import com.quavalor.jy.qiche.activity.scoreshop.IntegralGoodsMallActivity;
import com.quavalor.jy.qiche.activity.takecare.TakeCareActivity;
import com.quavalor.jy.qiche.activity.usedcar.UsedCarActivity;
import com.quavalor.jy.qiche.fragment.StoreFragment;
import com.quavalor.jy.qiche.models.StoreModel;
import com.quavalor.jy.qiche.view.xlistview.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.quavalor.jy.qiche.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Stores tab's list, a store's detail (photos, comments, call, navigation, function
 * grid) for a full-service and a used-car store, and the picture viewer from the store's photos.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {

    /**
     * Set only by openDetail and null before it runs; every detail helper reads the screen from
     * here.
     */
    private StoreDetailActivity detail;

    @Before
    public void setUp() {
        // Runs before every test, so each one starts from TestSupport's reset state rather than
        // whatever an earlier test left behind.
        TestSupport.reset();
    }

    @Test
    public void storeListShowsTheNearestStoreFirstAndOpensItsDetail() {
        // The user stands in Shenzhen: the Nanshan store comes first, Guangzhou next, Foshan last.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // The expected list order below is measured from this point, latitude 22.54 and longitude
        // 113.95.
        here.setLatitude(22.54);
        here.setLongitude(113.95);
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The permission grant and the enabled provider are set before the last known location, so
        // a location lookup made by the store list can return this fix.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        // Taps the Nanshan row and returns the intent it started; it also fills storeList, which
        // the ordering checks below read.
        Intent opened = openFromStoreList("深圳南山汽车服务中心");
        XListView list = storeList;
        ListAdapter rows = list.getAdapter();
        // The list's adapter counts header rows too, so store rows start after them; with one
        // header, the nearest store sits at index 1.
        int first = list.getHeaderViewsCount();
        assertEquals("深圳南山汽车服务中心", ((StoreModel) rows.getItem(first)).getName());
        assertEquals("广州天河汽车服务旗舰店", ((StoreModel) rows.getItem(first + 1)).getName());
        assertEquals("佛山二手车交易中心", ((StoreModel) rows.getItem(first + 2)).getName());
        assertEquals(StoreDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The tap carries the tapped store's id, its type and its short name as extras.
        assertEquals(2, opened.getIntExtra("store_id", 0));
        assertEquals(1, opened.getIntExtra("secondhand_store_type", 0));
        assertEquals("南山店", opened.getStringExtra("store_short_name"));
    }

    @Test
    public void fullServiceStoreShowsPhotosAndCommentsLoadsMoreCallsAndNavigates() {
        openDetail("广州天河汽车服务旗舰店");
        assertEquals("广州天河汽车服务旗舰店", TestSupport.text(detail, R.id.tv_store_name));
        assertEquals("营业时间：09:00 - 18:00", TestSupport.text(detail, R.id.tv_open_time));
        // The photo counter reads the current page plus one over the photo count, so the first of
        // three photos shows 1/3.
        assertEquals("1/3", TestSupport.text(detail, R.id.tv_image_num));
        // The first page of comments holds five rows, header and footer not counted.
        assertEquals(5, comments());

        // Load more: page 1 of the comments replaces the first five; past the last page a toast.
        XListView list = (XListView) detail.findViewById(R.id.lv_comments);
        // The footer is the adapter's last row, and clicking it asks for the next page.
        footer(list).performClick();
        waitFor("more comments", () -> comments() > 5);
        // Clears the list's loading state so that the second footer tap is handled; that tap lands
        // past the last page and only toasts.
        list.stopLoadMore();
        footer(list).performClick();
        assertEquals("没有更多信息了！", TestSupport.lastToast());

        TestSupport.click(detail, R.id.iv_phone);
        AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("020-38001234", shadowOf(call).getMessage().toString());
        // The dialog's positive button posts its work, so the main looper is idled before the dial
        // intent is read.
        call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:020-38001234", dial.getDataString());

        TestSupport.click(detail, R.id.rl_guide);
        Intent guide = shadowOf(detail).getNextStartedActivity();
        assertEquals(StoreNavigationActivity.class.getName(), guide.getComponent().getClassName());
        // Setting up the navigation screen with the guide intent starts a geo: view intent at the
        // store's coordinates and finishes the screen; both are asserted below.
        StoreNavigationActivity nav = Robolectric.buildActivity(StoreNavigationActivity.class, guide).setup().get();
        Intent map = shadowOf(nav).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The data string doubles as the failure message, so a mismatch shows the actual URI.
        assertTrue(map.getDataString(), map.getDataString().startsWith("geo:23.1291,113.3275"));
        assertTrue(nav.isFinishing());
    }

    @Test
    public void aStorePhotoOpensThePictureViewerWhichATapCloses() {
        openDetail("广州天河汽车服务旗舰店");
        ViewPager photos = (ViewPager) detail.findViewById(R.id.pager);
        // Moving to the second page brings its image view in asynchronously, hence the wait;
        // afterwards the counter reads 2/3.
        photos.setCurrentItem(1);
        waitFor("the second photo", () -> photos.findViewById(R.id.image) != null);
        assertEquals("2/3", TestSupport.text(detail, R.id.tv_image_num));
        // Taps the image inside the pager's last child view.
        photos.getChildAt(photos.getChildCount() - 1).findViewById(R.id.image).performClick();
        Intent show = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShowPicActivity.class.getName(), show.getComponent().getClassName());
        // The viewer gets the full list of all three photo paths, in order, not only the tapped
        // photo.
        assertEquals(3, show.getStringArrayListExtra("urls").size());
        assertEquals("/img/store_1_1.png", show.getStringArrayListExtra("urls").get(0));

        ShowPicActivity viewer = Robolectric.buildActivity(ShowPicActivity.class, show).setup().get();
        ViewPager pages = (ViewPager) viewer.findViewById(R.id.pager);
        assertEquals(3, pages.getAdapter().getCount());
        // The viewer's pager opens at the index extra that the detail passed.
        assertEquals(show.getIntExtra("index", -1), pages.getCurrentItem());
        waitFor("the picture", () -> viewer.findViewById(R.id.rl_layout) != null);
        // A tap anywhere on the picture's layout finishes the viewer.
        viewer.findViewById(R.id.rl_layout).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void fullServiceStoreGridOpensEachServiceForThisStore() {
        openDetail("广州天河汽车服务旗舰店");
        // Expected targets in grid order: cell i must open screens[i].
        Class<?>[] screens = {SelectBrandActivity.class, TakeCareActivity.class, RepairOrderCommitActivity.class,
                CarInsuranceActivity.class, CarGoodsActivity.class, IntegralGoodsMallActivity.class,
                BusinessAgentActivity.class, UsedCarActivity.class};
        // Every cell must also pass this store's id, 1.
        assertGrid(screens, 1);
        AdapterView<?> grid = (AdapterView<?>) detail.findViewById(R.id.gv_one);
        // Some cells add their own extras: the first passes a brand value of 1, and cells 4 and 5
        // pass city 1.
        assertEquals(1, tapGrid(grid, 0).getIntExtra("secondhand_car_brand", 0));
        assertEquals(1, tapGrid(grid, 4).getIntExtra("city_id", 0));
        assertEquals(1, tapGrid(grid, 5).getIntExtra("city_id", 0));
    }

    @Test
    public void usedCarStoreShowsItsDetailAndItsOwnFourServices() {
        openDetail("佛山二手车交易中心");
        assertEquals("佛山二手车交易中心", TestSupport.text(detail, R.id.tv_store_name));
        // The used-car store's grid has only these four cells, and each passes store id 3.
        assertGrid(new Class<?>[]{UsedCarActivity.class, IntegralGoodsMallActivity.class,
                BusinessAgentActivity.class, CommitCarInfoActivity.class}, 3);
    }

    // ---- helpers ----

    private XListView storeList;

    /** Opens the Stores tab of the main screen and taps the store with the name; the intent it starts. */
    private Intent openFromStoreList(String name) {
        // setup runs the main screen through its lifecycle; tapping rb_store switches it to the
        // stores tab.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.click(main, R.id.rb_store);
        StoreFragment stores = null;
        // Finds the stores fragment among those the fragment manager holds.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof StoreFragment) {
                stores = (StoreFragment) f;
            }
        }
        storeList = (XListView) stores.getView().findViewById(R.id.lv_store);
        // The count includes header and footer rows, so more than 3 means the store rows have
        // loaded.
        waitFor("the store list", () -> storeList.getAdapter().getCount() > 3);
        ListAdapter rows = storeList.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // The type check skips header and footer rows, whose items are not StoreModel.
            if (rows.getItem(i) instanceof StoreModel && name.equals(((StoreModel) rows.getItem(i)).getName())) {
                // Uses the position as both position and id, the same way a user's tap would be
                // reported.
                storeList.performItemClick(rows.getView(i, null, storeList), i, i);
                return shadowOf(main).getNextStartedActivity();
            }
        }
        // Reached when no row carries the name, which fails the test.
        throw new AssertionError("no store " + name);
    }

    private void openDetail(String name) {
        // The detail loads asynchronously; a non-empty store name marks the end of the load.
        detail = Robolectric.buildActivity(StoreDetailActivity.class, openFromStoreList(name)).setup().get();
        waitFor("the store detail", () -> !TestSupport.text(detail, R.id.tv_store_name).isEmpty());
    }

    private int comments() {
        XListView list = (XListView) detail.findViewById(R.id.lv_comments);
        // Adapter rows minus headers and footers; for example, 7 rows with one header and one
        // footer give 5 comments.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static android.view.View footer(XListView list) {
        ListAdapter all = list.getAdapter();
        // The footer is always the adapter's last row, so it is built from index count - 1.
        return all.getView(all.getCount() - 1, null, list);
    }

    private Intent tapGrid(AdapterView<?> grid, int position) {
        // Each tap starts at most one intent, which is read straight away so the next tap's intent
        // is not mixed up with it.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        return shadowOf(detail).getNextStartedActivity();
    }

    private void assertGrid(Class<?>[] screens, int storeId) {
        AdapterView<?> grid = (AdapterView<?>) detail.findViewById(R.id.gv_one);
        // The grid must hold exactly one cell per expected screen.
        assertEquals(screens.length, grid.getAdapter().getCount());
        for (int i = 0; i < screens.length; i++) {
            Intent opened = tapGrid(grid, i);
            // The cell's label is the failure message, so a wrong target names the cell that was
            // tapped.
            TextView label = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_function_name);
            assertEquals(label.getText().toString(), screens[i].getName(), opened.getComponent().getClassName());
            assertEquals(storeId, opened.getIntExtra("store_id", 0));
        }
    }
}

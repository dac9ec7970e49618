/*
 * Checks Home's content and where each entry leads by building MainActivity, finding its
 * HomeFragment and waiting for the home reply to fill the recommended-goods grid. tap clicks a
 * grid item through its adapter and returns the next started intent, so each tap consumes one
 * intent and later checks see only newer ones. The login gate is tested by tapping every function
 * entry while logged out and comparing the result against a table of the entries that must go to
 * LoginActivity.
 */
package com.quavalor.jy.qiche.fragment;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.TestSupport;
import com.quavalor.jy.qiche.activity.LoginActivity;
import com.quavalor.jy.qiche.activity.MainActivity;
import com.quavalor.jy.qiche.activity.agency.BusinessAgentActivity;
import com.quavalor.jy.qiche.activity.goodsshop.CarGoodsActivity;
import com.quavalor.jy.qiche.activity.goodsshop.CarGoodsDetailActivity;
import com.quavalor.jy.qiche.activity.illegal.IllegalQueryActivity;
import com.quavalor.jy.qiche.activity.insurance.CarInsuranceActivity;
import com.quavalor.jy.qiche.activity.newcar.SelectBrandActivity;
import com.quavalor.jy.qiche.activity.repair.RepairOrderCommitActivity;
import com.quavalor.jy.qiche.activity.scoreshop.IntegralGoodsMallActivity;
import com.quavalor.jy.qiche.activity.takecare.TakeCareActivity;
import com.quavalor.jy.qiche.activity.usedcar.UsedCarActivity;
import com.quavalor.jy.qiche.activity.user.MessageListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.quavalor.jy.qiche.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The Home tab, its banner, grids and title action; the login gate on its entries. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /** Home's function grid, in the order of R.array.main_functions. */
    private static final Class<?>[] GRID = {SelectBrandActivity.class, TakeCareActivity.class,
            RepairOrderCommitActivity.class, CarInsuranceActivity.class, IllegalQueryActivity.class,
            IntegralGoodsMallActivity.class, BusinessAgentActivity.class, UsedCarActivity.class};

    /**
     * Both are set by openHome, which every test calls first; the helpers read through home's
     * view.
     */
    private MainActivity main;
    private HomeFragment home;

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void homeShowsBannerCategoriesAndRecommendedGoodsAndTheyOpenTheirScreens() {
        openHome();
        // With this data the banner pager has 3 pages and the category grid 4 entries, the first
        // named 车载电器.
        assertEquals(3, ((ViewPager) home.getView().findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(4, count(R.id.gv_two));
        TextView category = (TextView) grid(R.id.gv_two).getAdapter().getView(0, null, grid(R.id.gv_two))
                .findViewById(R.id.tv_category_name);
        assertEquals("车载电器", category.getText().toString());

        // Category position 1 opens the goods list with cate_id 2; recommended item 0 opens goods
        // 1.
        Intent goods = tap(R.id.gv_two, 1);
        assertEquals(CarGoodsActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals(2, goods.getIntExtra("cate_id", 0));
        Intent detail = tap(R.id.gv_three, 0);
        assertEquals(CarGoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("goods_id", 0));
        // The car-goods title opens the goods list too, with no extras checked.
        home.getView().findViewById(R.id.rl_car_goods).performClick();
        assertEquals(CarGoodsActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void eachFunctionOpensItsScreenAndTheTitleActionTheMessages() {
        // Logged in, so no entry is gated and each tap opens its own screen.
        TestSupport.loggedInCustomer("abc123");
        openHome();
        for (int i = 0; i < GRID.length; i++) {
            Intent opened = tap(R.id.gv_one, i);
            assertEquals(GRID[i].getName(), opened.getComponent().getClassName());
            // Only entry 0 carries secondhand_car_brand = 1; the others leave it unset, which
            // reads as the default 0.
            assertEquals(i == 0 ? 1 : 0, opened.getIntExtra("secondhand_car_brand", 0));
        }
        home.getView().findViewById(R.id.action).performClick();
        assertEquals(MessageListActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void loggedOutTheServiceEntriesAndMessagesAskForLoginFirst() {
        openHome();
        // true marks entries 1, 2, 3 and 6, which must send a logged-out user to LoginActivity
        // instead of their own screen.
        boolean[] gated = {false, true, true, true, false, false, true, false};
        for (int i = 0; i < GRID.length; i++) {
            Intent opened = tap(R.id.gv_one, i);
            assertEquals("entry " + i, (gated[i] ? LoginActivity.class : GRID[i]).getName(),
                    opened.getComponent().getClassName());
            // Exactly one screen starts per tap, so a gated entry does not also open its own
            // screen.
            assertNull(next());
        }
        home.getView().findViewById(R.id.action).performClick();
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
    }

    /** The app's main screen on its Home tab, once the home reply is shown. */
    private void openHome() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The Home fragment is picked from the fragment manager's list by its type.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                home = (HomeFragment) f;
            }
        }
        // The recommended-goods grid filling shows that the home reply has been drawn.
        waitFor("the home page", () -> count(R.id.gv_three) > 0);
    }

    private AdapterView<?> grid(int id) {
        return (AdapterView<?>) home.getView().findViewById(id);
    }

    private int count(int gridId) {
        return grid(gridId).getAdapter().getCount();
    }

    private Intent next() {
        return shadowOf(main).getNextStartedActivity();
    }

    private Intent tap(int gridId, int position) {
        AdapterView<?> grid = grid(gridId);
        // A fresh item view from the adapter is passed as the clicked view, so the grid's item
        // listener runs for that position without a laid-out child.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        return next();
    }
}

/*
 * Robolectric tests of the staff home screen, ManageFragment, reached two ways: hosted directly by
 * ManageActivity, and as page 3 of MainActivity's ViewPager when a staff account logs in. Each
 * test resets shared state, logs in a staff account, waits for the profile to load, then checks
 * which order rows that account's duty shows or hides. In ManageActivity it also checks which
 * screens the rows start.
 */
package com.quavalor.jy.qiche.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.TestSupport;
import com.quavalor.jy.qiche.activity.staff.MaintainCarOrderActivity;
import com.quavalor.jy.qiche.activity.user.StaffInfoActivity;
import com.quavalor.jy.qiche.fragment.ManageFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.quavalor.jy.qiche.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The staff home, in ManageActivity and in the staff's Mine tab of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class ManageJobsTest {

    @Before
    public void setUp() {
        // Gives each test a fresh TestSupport state before it logs in.
        TestSupport.reset();
    }

    private static int visibility(View root, int id) {
        return root.findViewById(id).getVisibility();
    }

    @Test
    public void manageActivityShowsTheServiceStaffsProfileAndRows() {
        // TestSupport.login returns null when the login succeeds; otherwise it returns the error
        // text.
        assertNull(TestSupport.login("13900000007", "123456"));
        ManageActivity manage = Robolectric.buildActivity(ManageActivity.class).setup().get();
        Fragment fragment = manage.getSupportFragmentManager().findFragmentByTag("manage_fragment");
        assertTrue(fragment instanceof ManageFragment);

        // The profile arrives after setup returns, so waitFor polls until the name field holds the
        // expected staff name before the other fields are read.
        waitFor("the staff profile", () -> "刘芳".equals(TestSupport.text(manage, R.id.my_name_text)));
        assertEquals("服务顾问", TestSupport.text(manage, R.id.tv_staff_duty));
        // A service adviser account shows the maintenance-order row and hides the new-car row; the
        // sales account in the next test shows the reverse.
        assertEquals(View.VISIBLE, visibility(manage.getWindow().getDecorView(), R.id.layout_maintain_car_order));
        assertEquals(View.GONE, visibility(manage.getWindow().getDecorView(), R.id.layout_new_car_order));

        TestSupport.click(manage, R.id.layout_maintain_car_order);
        // getNextStartedActivity takes the oldest started intent off the queue, so each click is
        // checked against the screen it started.
        assertEquals(MaintainCarOrderActivity.class.getName(),
                shadowOf(manage).getNextStartedActivity().getComponent().getClassName());
        TestSupport.click(manage, R.id.layout_staff_info);
        assertEquals(StaffInfoActivity.class.getName(),
                shadowOf(manage).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theStaffsMineTabIsTheStaffHome() {
        assertNull(TestSupport.login("13900000006", "123456"));
        Activity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
        // FragmentPagerAdapter tags each page fragment as android:switcher:<pager id>:<position>,
        // so position 3 finds the Mine tab's fragment once setCurrentItem(3) has created it.
        Fragment mine = ((MainActivity) main).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":3");
        assertTrue(mine instanceof ManageFragment);
        // The row checks below look inside this page's view rather than the whole window, so only
        // the Mine page's rows are checked.
        View page = mine.getView();
        waitFor("the staff profile", () -> "陈晓峰".equals(TestSupport.text(main, R.id.my_name_text)));
        assertEquals("销售顾问", TestSupport.text(main, R.id.tv_staff_duty));
        assertEquals(View.VISIBLE, visibility(page, R.id.layout_new_car_order));
        assertEquals(View.GONE, visibility(page, R.id.layout_maintain_car_order));
    }
}

/*
 * Shows the statistic page matching the logged-in staff member's role, read from UserManager, by
 * placing one fragment in fl_content: role 6 gets sales, 7 gets service and 8 gets insurance, and
 * any other role gets an empty container.
 */
package com.quavalor.jy.qiche.activity.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.quavalor.jy.qiche.BaseActivity;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.core.manager.UserManager;
import com.quavalor.jy.qiche.fragment.statistic.StaffStatisticInsuranceFragment;
import com.quavalor.jy.qiche.fragment.statistic.StaffStatisticSaleFragment;
import com.quavalor.jy.qiche.fragment.statistic.StaffStatisticServiceFragment;
import com.quavalor.jy.qiche.view.injectview.Injector;

public class OrderStatisticStaffActivity extends BaseActivity {

    /**
     * Staff role read once in initBase, before initView uses it to choose the fragment.
     */
    private int userType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_statistic_staff);
        Injector.get(this).inject();
        initBase();
        initView();
    }

    private void initBase() {
        UserManager userManager = UserManager.getInstance();
        userType = userManager.getStaffRole();
    }

    private void initTitle() {
        showTitleView(R.string.title_activity_order_statistic);
        showBackView();
        showStatusView();
    }

    private void initView() {
        initTitle();

        // Staff role decides which statistic page is shown
        Fragment f = null;
        // Roles other than 6, 7 and 8 leave f null, so nothing is committed below.
        switch (userType) {
            case 6:
                f = new StaffStatisticSaleFragment();
                break;

            case 7:
                f = new StaffStatisticServiceFragment();
                break;

            case 8:
                f = new StaffStatisticInsuranceFragment();
                break;
        }

        // Same guard as the other statistic screens: no commit while finishing or with no
        // fragment.
        if (!isFinishing() && null != f) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.fl_content, f);
            ft.commit();
        }
    }
}

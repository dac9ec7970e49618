/*
 * Presents the staff member's orders for one month as swipeable tabs, one per order classification
 * of their role. The tab titles come from a string array resource chosen by the role. One list
 * fragment is built per title, with its tab position as "index" and the intent's "date". The
 * titles and fragments go into MyAdapter as parallel lists, the tab indicator is bound to the
 * pager, and the pager opens on the tab given by the "index" extra.
 */
package com.quavalor.jy.qiche.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.quavalor.jy.qiche.BaseActivity;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.core.manager.UserManager;
import com.quavalor.jy.qiche.fragment.statistic.StaffStatisticInsuranceListFragment;
import com.quavalor.jy.qiche.fragment.statistic.StaffStatisticSaleListFragment;
import com.quavalor.jy.qiche.fragment.statistic.StaffStatisticServiceListFragment;
import com.quavalor.jy.qiche.view.injectview.InjectView;
import com.quavalor.jy.qiche.view.injectview.Injector;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class OrderStatisticStaffDetailsActivity extends BaseActivity {

    @InjectView(R.id.indicator)
    private TabPageIndicator indicator;
    @InjectView(R.id.fragment_viewpager)
    private ViewPager fragmentViewpager;
    private FragmentPagerAdapter pagerAdapter;
    /**
     * Month passed unchanged to every tab fragment; null if the intent lacks "date".
     */
    private String date;
    /**
     * Tab to open first; defaults to 0.
     */
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_statistic_details);
        Injector.get(this).inject();
        initBase();
        initView();
        initData();
    }

    private void initBase() {
        Intent intent = getIntent();
        if (intent != null) {
            index = intent.getIntExtra("index", 0);
            date = intent.getStringExtra("date");
        }
    }

    private void initTitle() {
        showTitleView(R.string.title_activity_order_statistic_details);
        showBackView();
        showStatusView();
    }

    private void initView() {
        initTitle();
    }

    private void initData() {
        // Starts empty so that for an unmatched role the pager gets zero pages and non-null
        // titles.
        String[] items = new String[0];
        List<Fragment> fragments = new ArrayList<>();

        // One tab per classification of the staff member's role
        int userType = UserManager.getInstance().getStaffRole();
        // Role 6 uses the sale adviser classifications, 7 the service adviser ones and 8
        // order_state1; each branch creates exactly as many fragments as titles.
        switch (userType) {
            case 6:
                items = getResources().getStringArray(R.array.sale_adviser_order_classification);
                for (int i = 0; i < items.length; i++) {
                    Bundle args = new Bundle();
                    // The loop counter equals the tab position, so each fragment learns which
                    // classification it lists, and titles[i] labels fragments.get(i).
                    args.putInt("index", i);
                    args.putString("date", date);

                    Fragment f = new StaffStatisticSaleListFragment();
                    f.setArguments(args);
                    fragments.add(f);
                }
                break;

            case 7:
                items = getResources().getStringArray(R.array.service_adviser_order_classification);
                for (int i = 0; i < items.length; i++) {
                    Bundle args = new Bundle();
                    args.putInt("index", i);
                    args.putString("date", date);

                    Fragment f = new StaffStatisticServiceListFragment();
                    f.setArguments(args);
                    fragments.add(f);
                }
                break;

            case 8:
                items = getResources().getStringArray(R.array.order_state1);
                for (int i = 0; i < items.length; i++) {
                    Bundle args = new Bundle();
                    args.putInt("index", i);
                    args.putString("date", date);
                    Fragment f = new StaffStatisticInsuranceListFragment();
                    f.setArguments(args);
                    fragments.add(f);
                }
                break;
        }

        FragmentManager mFm = getSupportFragmentManager();
        // Relies on fragments.size() equal to items.length, which each branch above guarantees;
        // getPageTitle indexes titles by pager position.
        pagerAdapter = new MyAdapter(mFm, fragments, items);
        fragmentViewpager.setAdapter(pagerAdapter);
        // The indicator reads its tabs and titles from the pager's adapter, so it is bound only
        // after setAdapter.
        indicator.setViewPager(fragmentViewpager);
        // ViewPager clamps the requested item into range, so an index past the last tab, such as 5
        // with 3 tabs, opens the last tab.
        fragmentViewpager.setCurrentItem(index);
    }

    /**
     * Serves the pre-built fragments by position instead of creating them in getItem, and takes
     * the page count from the fragment list.
     */
    public class MyAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;
        private String[] titles;

        public MyAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Uses the same position as getItem, so it stays in range only while titles is at
            // least as long as fragments.
            return titles[position];
        }
    }
}

/*
 * Builds the repair-reservation order screen as two tabs, uncommented and completed, each backed
 * by a CarRepairAllOrderFragment for one order status. onCreate sets the title bar, then finds the
 * pager and indicator, then creates and connects the pages. That order is needed because initData
 * uses both views.
 */
package com.quavalor.jy.qiche.activity.userorder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.adapter.MyPagerAdapter;
import com.quavalor.jy.qiche.fragment.userorder.CarRepairAllOrderFragment;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class RepairCarOrderActivity extends BaseMyOrderActivity {

    private ViewPager mViewPager;
    private TabPageIndicator mIndicator;

    public int getLayoutId(){
        return R.layout.activity_my_order;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBase();
        initView();
        initData();
    }

    private void initBase() {
        showTitleView(R.string.reservation_maintain);
        showBackView();
        showStatusView();
    }

    private void initView(){
        mViewPager = (ViewPager) findViewById(R.id.fragmentviewpager);
        mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
    }

    private void initData(){
        int[] titleIds = {R.string.text_uncommented,R.string.text_completed};
        // Index-paired with titleIds, so i = 1 gives status 2 with text_completed. The loop bound
        // comes from orderStatus, so titleIds must not be shorter.
        int[] orderStatus = {1,2};
        List<Fragment> fragments ;
        FragmentManager mFm = getSupportFragmentManager();
        fragments = new ArrayList<Fragment>();
        Fragment fragment;
        for(int i=0;i<orderStatus.length;i++){
            fragment = new CarRepairAllOrderFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("status", orderStatus[i]);
            bundle.putInt("titleId", titleIds[i]);
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }

        FragmentPagerAdapter pagerAdapter = new MyPagerAdapter(mFm,fragments,titleIds,context);
        mViewPager.setAdapter(pagerAdapter);
        // The limit matches the two tabs, so both fragments stay loaded while switching.
        mViewPager.setOffscreenPageLimit(orderStatus.length);
        // Call setViewPager after setAdapter, because TabPageIndicator throws when the pager has
        // no adapter.
        mIndicator.setViewPager(mViewPager);
    }
}

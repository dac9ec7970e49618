/*
 * Builds the insurance order screen as four tabs, unoffered, unconfirmed, uncommented and
 * completed, each an InsureAllOrderFragment created for one status. onCreate sets the title bar,
 * finds the pager and indicator, then creates the pages and connects them. Views are looked up
 * before initData because it calls methods on both.
 */
package com.quavalor.jy.qiche.activity.userorder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.adapter.MyPagerAdapter;
import com.quavalor.jy.qiche.fragment.userorder.InsureAllOrderFragment;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class InsuranceOrderActivity extends BaseMyOrderActivity {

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
        showTitleView(R.string.insurers_discount);
        showBackView();
        showStatusView();
    }

    private void initView(){
        mViewPager = (ViewPager) findViewById(R.id.fragmentviewpager);
        mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
    }

    private void initData(){
        int[] titleIds = {R.string.unoffered,R.string.unconfirmed,R.string.text_uncommented,R.string.text_completed};
        // The position in this array picks the matching title id, so i = 1 gives status 2 with
        // R.string.unconfirmed. The loop bound comes from orderStatus, so titleIds must be at
        // least as long.
        int[] orderStatus = {1,2,3,4};
        List<Fragment> fragments ;
        FragmentManager mFm = getSupportFragmentManager();
        fragments = new ArrayList<Fragment>();
        Fragment fragment;
        for(int i=0;i<orderStatus.length;i++){
            fragment = new InsureAllOrderFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("status", orderStatus[i]);
            bundle.putInt("titleId", titleIds[i]);
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }

        FragmentPagerAdapter pagerAdapter = new MyPagerAdapter(mFm,fragments,titleIds,context);
        mViewPager.setAdapter(pagerAdapter);
        // A limit of 4 covers the farthest tab, which is three pages away, so no tab's fragment is
        // torn down when switching.
        mViewPager.setOffscreenPageLimit(orderStatus.length);
        // The adapter must be set first; TabPageIndicator refuses a pager without one.
        mIndicator.setViewPager(mViewPager);
    }
}

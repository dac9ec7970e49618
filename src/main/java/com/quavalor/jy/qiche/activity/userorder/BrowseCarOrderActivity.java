/*
 * Builds the browse-car order screen as two tabs, each a BrowseCarAllOrderFragment bound to one
 * order status. onCreate fills in the title bar, finds the pager and indicator, then creates the
 * pages and connects them. The views are found before initData runs because initData uses them.
 */
package com.quavalor.jy.qiche.activity.userorder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.adapter.MyPagerAdapter;
import com.quavalor.jy.qiche.fragment.userorder.BrowseCarAllOrderFragment;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class BrowseCarOrderActivity extends BaseMyOrderActivity {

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
        // Sets the inherited context before initData passes it to MyPagerAdapter.
        context = this;
        showTitleView(R.string.browse_car);
        showBackView();
        showStatusView();
    }

    private void initView(){
        mViewPager = (ViewPager) findViewById(R.id.fragmentviewpager);
        mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
    }

    private void initData(){
        int[] titleIds = {R.string.text_uncommented,R.string.text_completed};
        // The two arrays pair by index: i = 1 gives status 2 with the text_completed title. Keep
        // both arrays the same length.
        int[] orderStatus = {1,2};
        List<Fragment> fragments ;
        FragmentManager mFm = getSupportFragmentManager();
        fragments = new ArrayList<Fragment>();
        Fragment fragment;
        for(int i=0;i<orderStatus.length;i++){
            fragment = new BrowseCarAllOrderFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("status", orderStatus[i]);
            bundle.putInt("titleId", titleIds[i]);
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }

        FragmentPagerAdapter pagerAdapter = new MyPagerAdapter(mFm,fragments,titleIds,context);
        mViewPager.setAdapter(pagerAdapter);
        // No offscreen limit is set here, so ViewPager keeps its default of one page on each side,
        // which with two tabs still keeps both loaded. setViewPager must follow setAdapter.
        mIndicator.setViewPager(mViewPager);
    }
}

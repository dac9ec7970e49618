/*
 * Builds the agency-service order screen as a swipeable set of tabs, one
 * ServiceAgentAllOrderFragment per order status. onCreate sets up the title bar, looks up the
 * pager and indicator, then builds and connects the pages. The lookups must come first because
 * initData uses both views.
 */
package com.quavalor.jy.qiche.activity.userorder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.adapter.MyPagerAdapter;
import com.quavalor.jy.qiche.fragment.userorder.ServiceAgentAllOrderFragment;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class AgentServiceOrderActivity extends BaseMyOrderActivity {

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
        showTitleView(R.string.agency_service);
        showBackView();
        showStatusView();
    }

    private void initView(){
        mViewPager = (ViewPager) findViewById(R.id.fragmentviewpager);
        mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
    }

    /**
     * titleIds and orderStatus pair up by index, so both arrays must stay the same length and
     * order; this loop counts over titleIds. For example, i = 0 gives a fragment with "status" 1
     * and "titleId" text_uncommented.
     */
    private void initData(){
        int[] titleIds = {R.string.text_uncommented,R.string.text_completed};
        int[] orderStatus = {1,2};
        List<Fragment> fragments ;
        FragmentManager mFm = getSupportFragmentManager();
        fragments = new ArrayList<Fragment>();
        Fragment fragment;
        for(int i=0;i<titleIds.length;i++){
            fragment = new ServiceAgentAllOrderFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("status", orderStatus[i]);
            bundle.putInt("titleId", titleIds[i]);
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }

        FragmentPagerAdapter pagerAdapter = new MyPagerAdapter(mFm,fragments,titleIds,context);
        mViewPager.setAdapter(pagerAdapter);
        // A limit equal to the tab count (2) keeps every tab's fragment loaded while the user
        // switches tabs.
        mViewPager.setOffscreenPageLimit(orderStatus.length);
        // Call this after setAdapter, because TabPageIndicator throws when the pager has no
        // adapter.
        mIndicator.setViewPager(mViewPager);
    }
}

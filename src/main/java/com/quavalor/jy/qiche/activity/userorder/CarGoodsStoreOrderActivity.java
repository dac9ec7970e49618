/*
 * Builds the car-goods order screen as three tabs, unpaid, uncommented and completed, each a
 * CarGoodsAllOrderFragment given its status through arguments. onCreate sets the title bar, then
 * looks up the pager and indicator, then creates the fragments and adapter. That order matters
 * because initData dereferences both views.
 */
package com.quavalor.jy.qiche.activity.userorder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.adapter.MyPagerAdapter;
import com.quavalor.jy.qiche.fragment.userorder.CarGoodsAllOrderFragment;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class CarGoodsStoreOrderActivity extends BaseMyOrderActivity {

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
        showTitleView(R.string.car_goods);
        showBackView();
        showStatusView();
    }

    private void initView(){
        mViewPager = (ViewPager) findViewById(R.id.fragmentviewpager);
        mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
    }

    private void initData(){
        int[] titleIds = {R.string.text_unpaid,R.string.text_uncommented,R.string.text_completed};
        // Status codes line up with titleIds by position. For example, i = 2 gives status 3 with
        // text_completed. Adding a tab means adding to both arrays.
        int[] orderStatus = {1,2,3};
        List<Fragment> fragments ;
        FragmentManager mFm = getSupportFragmentManager();
        fragments = new ArrayList<Fragment>();
        Fragment fragment;
        for(int i=0;i<orderStatus.length;i++){
            fragment = new CarGoodsAllOrderFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("status", orderStatus[i]);
            bundle.putInt("titleId", titleIds[i]);
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }

        FragmentPagerAdapter pagerAdapter = new MyPagerAdapter(mFm,fragments,titleIds,context);
        mViewPager.setAdapter(pagerAdapter);
        // Setting the limit to 3 keeps all three fragments loaded, since the farthest tab is only
        // two pages away.
        mViewPager.setOffscreenPageLimit(orderStatus.length);
        // setViewPager must follow setAdapter, because the indicator throws for a pager with no
        // adapter.
        mIndicator.setViewPager(mViewPager);
    }
}

/*
 * Builds the car-maintenance order screen as three tabs, unpaid, uncommented and completed, with
 * one MaintainAllOrderFragment per order status. onCreate sets the title bar, then finds the pager
 * and indicator, and only then creates the fragments and adapter, because that last step uses both
 * views.
 */
package com.quavalor.jy.qiche.activity.userorder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.adapter.MyPagerAdapter;
import com.quavalor.jy.qiche.fragment.userorder.MaintainAllOrderFragment;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class MaintainCarOrderActivity extends BaseMyOrderActivity {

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
        showTitleView(R.string.car_maintenance);
        showBackView();
        showStatusView();
    }

    private void initView(){
        mViewPager = (ViewPager) findViewById(R.id.fragmentviewpager);
        mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
    }

    private void initData(){
        int[] titleIds = {R.string.text_unpaid,R.string.text_uncommented,R.string.text_completed};
        // Statuses 1 to 3 match titleIds by index. For example, i = 0 gives status 1 with
        // text_unpaid. Both arrays must grow or shrink together.
        int[] orderStatus = {1,2,3};
        List<Fragment> fragments ;
        FragmentManager mFm = getSupportFragmentManager();
        fragments = new ArrayList<Fragment>();
        Fragment fragment;
        for(int i=0;i<orderStatus.length;i++){
            fragment = new MaintainAllOrderFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("status", orderStatus[i]);
            bundle.putInt("titleId", titleIds[i]);
            fragment.setArguments(bundle);
            // Each fragment gets its own Bundle, so no two tabs share one arguments object.
            fragments.add(fragment);
        }

        FragmentPagerAdapter pagerAdapter = new MyPagerAdapter(mFm,fragments,titleIds,context);
        mViewPager.setAdapter(pagerAdapter);
        // The limit equals the tab count, which keeps all three fragments loaded.
        mViewPager.setOffscreenPageLimit(orderStatus.length);
        // This must come after setAdapter; the indicator throws when the pager has no adapter.
        mIndicator.setViewPager(mViewPager);
    }
}

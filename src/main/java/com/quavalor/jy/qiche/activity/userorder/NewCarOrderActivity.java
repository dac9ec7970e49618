/*
 * Builds the new-car purchase order screen as three tabs, unpaid, uncommented and completed, each
 * a NewCarAllOrderFragment given its status through arguments. onCreate sets the title bar, looks
 * up the pager and indicator, then creates the pages. That order is needed because initData calls
 * methods on both views.
 */
package com.quavalor.jy.qiche.activity.userorder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.adapter.MyPagerAdapter;
import com.quavalor.jy.qiche.fragment.userorder.NewCarAllOrderFragment;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class NewCarOrderActivity extends BaseMyOrderActivity {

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
        showTitleView(R.string.buy_car);
        showBackView();
        showStatusView();
    }

    private void initView(){
        mViewPager = (ViewPager) findViewById(R.id.fragmentviewpager);
        mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
    }

    private void initData(){
        int[] titleIds = {R.string.text_unpaid,R.string.text_uncommented,R.string.text_completed};
        // Each status pairs with the title id at the same index. For example, i = 1 gives status 2
        // with text_uncommented. Keep the arrays the same length.
        int[] orderStatus = {1,2,3};
        List<Fragment> fragments ;
        FragmentManager mFm = getSupportFragmentManager();
        fragments = new ArrayList<Fragment>();
        Fragment fragment;
        for(int i=0;i<orderStatus.length;i++){
            fragment = new NewCarAllOrderFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("status", orderStatus[i]);
            bundle.putInt("titleId", titleIds[i]);
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }

        FragmentPagerAdapter pagerAdapter = new MyPagerAdapter(mFm,fragments,titleIds,context);
        mViewPager.setAdapter(pagerAdapter);
        // With a limit of 3, every tab stays loaded; the farthest tab is two pages from any other.
        mViewPager.setOffscreenPageLimit(orderStatus.length);
        // Call this only after setAdapter, because TabPageIndicator throws for a pager with no
        // adapter.
        mIndicator.setViewPager(mViewPager);
    }
}

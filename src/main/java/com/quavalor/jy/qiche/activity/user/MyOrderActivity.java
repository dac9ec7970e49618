/*
 * Shows the user's orders in seven tabs, one fragment each for new cars, maintenance, repair,
 * insurance, agent services, points store and car goods. initBase sets the title bar, initView
 * finds the pager and tab indicator, and initData builds the fragments and binds them, with a
 * title array, through MyPagerAdapter. The indicator is attached last so it can read the pages
 * from the adapter.
 */
package com.quavalor.jy.qiche.activity.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.quavalor.jy.qiche.BaseActivity;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.adapter.MyPagerAdapter;
import com.quavalor.jy.qiche.fragment.userorder.CarGoodsAllOrderFragment;
import com.quavalor.jy.qiche.fragment.userorder.CarRepairAllOrderFragment;
import com.quavalor.jy.qiche.fragment.userorder.InsureAllOrderFragment;
import com.quavalor.jy.qiche.fragment.userorder.MaintainAllOrderFragment;
import com.quavalor.jy.qiche.fragment.userorder.NewCarAllOrderFragment;
import com.quavalor.jy.qiche.fragment.userorder.PointsStoreAllOrderFragment;
import com.quavalor.jy.qiche.fragment.userorder.ServiceAgentAllOrderFragment;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class MyOrderActivity extends BaseActivity {

    private FragmentPagerAdapter pagerAdapter;

    private ViewPager mViewPager;

    private TabPageIndicator mIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        initBase();
        initView();
        initData();
    }

    private void initBase() {
        context = this;

        showTitleView(R.string.title_activity_my_order);

        showBackView();

        
        showStatusView();
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.fragmentviewpager);
        mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
    }

    private void initData() {
        FragmentManager mFm = getSupportFragmentManager();

        // The order of adds fixes each order type's tab position: index 0 holds new-car orders and
        // index 6 car-goods orders.
        List<Fragment> list = new ArrayList<Fragment>();
        list.add(new NewCarAllOrderFragment());  //新车
        list.add(new MaintainAllOrderFragment());  //保养
        list.add(new CarRepairAllOrderFragment());  //维修
        list.add(new InsureAllOrderFragment());  //保险
        list.add(new ServiceAgentAllOrderFragment());  //代办服务
        list.add(new PointsStoreAllOrderFragment());  //积分商城
        list.add(new CarGoodsAllOrderFragment());  //汽车用品

        // Holds seven entries, the same count as the fragment list, and is passed to the adapter
        // alongside it.
        int[] titleID = new int[] { R.string.text_all,R.string.text_unpaid,
            R.string.text_uncommented,R.string.text_completed,R.string.text_canceled,R.string.points_store,R.string.car_goods };

        pagerAdapter = new MyPagerAdapter(mFm, list, titleID, context);

        mViewPager.setAdapter(pagerAdapter);
        // setViewPager comes after setAdapter because the indicator builds its tabs from the
        // pager's adapter.
        mIndicator.setViewPager(mViewPager);
    }
}

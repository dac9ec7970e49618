/*
 * Shows the user's favourites in two tabs, one fragment for cars and one for goods, paged by a
 * ViewPager with a tab indicator. onCreate sets the layout, initView sets up the title bar and
 * finds the pager and indicator, and initData binds both fragments with their titles through
 * MyPagerAdapter.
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
import com.quavalor.jy.qiche.fragment.FavouriteCarFragment;
import com.quavalor.jy.qiche.fragment.FavouriteGoodsFragment;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class MyFavouritesActivity extends BaseActivity {

    private FragmentPagerAdapter pagerAdapter;

    private ViewPager mViewPager;

    private TabPageIndicator mIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The pager and indicator are then looked up in this layout by R.id.fragmentviewpager and
        // R.id.indicator.
        setContentView(R.layout.activity_wallet_details);
        initBase();
        initView();
        initData();

    }

    private void initBase() {

    }

    private void initTitle() {
        showTitleView(R.string.text_my_favorite);

        showBackView();

        
        showStatusView();
    }

    private void initView() {
        // The title bar is set up here rather than in initBase, which does nothing.
        initTitle();
        mViewPager = (ViewPager) findViewById(R.id.fragmentviewpager);
        mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
    }

    private void initData() {
        FragmentManager mFm = getSupportFragmentManager();

        List<Fragment> list = new ArrayList<Fragment>();
        list.add(new FavouriteCarFragment());
        list.add(new FavouriteGoodsFragment());

        // Title order matches the fragment list: index 0 is cars, index 1 is goods.
        int[] titleID = new int[] { R.string.label_car, R.string.goods };

        pagerAdapter = new MyPagerAdapter(mFm, list, titleID, context);

        mViewPager.setAdapter(pagerAdapter);
        // Bound after setAdapter because the indicator reads its tabs from the pager's adapter.
        mIndicator.setViewPager(mViewPager);
    }
}

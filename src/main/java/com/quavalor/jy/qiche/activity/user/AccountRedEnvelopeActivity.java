/*
 * Shows the user's red envelopes in three tabs: current, used and expired. Each tab is a
 * UserBonusFragment whose arguments carry a type of 1, 2 or 3, in the same order as the tab
 * titles. The fragments and title ids go to a pager adapter, and the tab indicator is then bound
 * to the pager.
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
import com.quavalor.jy.qiche.fragment.UserBonusFragment;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户账户中心我的红包页面
 */
public class AccountRedEnvelopeActivity extends BaseActivity {

    private static final String TAG = "RedEnvelopeActivity";
    private ViewPager mViewPager;
    private TabPageIndicator mIndicator;
    private FragmentPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_red_envelope);
        initBase();
        initView();
        initData();
    }

    private void initBase() {
        context = this;
        showTitleView(R.string.title_activity_red_envelope);
        showBackView();
        showStatusView();
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.fragmentviewpager);
        mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
    }

    private void initData() {
        // titleIds and type are paired by index; the loop runs over type.length, so adding a tab
        // means extending both arrays together.
        int[] titleIds = { R.string.current_red_envelope, R.string.used, R.string.out_of_date };
        int[] type = { 1, 2, 3 };
        FragmentManager mFm = getSupportFragmentManager();
        List<Fragment> fragments = new ArrayList<>();
        for (int i = 0; i < type.length; i++) {
            Fragment fragment = UserBonusFragment.newInstance();
            Bundle bundle = new Bundle();
            bundle.putInt("type", type[i]);
            // Set before the fragment is attached; arguments in a Bundle are restored with the
            // fragment if the activity is recreated.
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
        pagerAdapter = new MyPagerAdapter(mFm, fragments, titleIds, context);
        mViewPager.setAdapter(pagerAdapter);
        // The indicator builds its tabs from the pager's adapter, so this must come after
        // setAdapter or the indicator throws.
        mIndicator.setViewPager(mViewPager);
    }
}

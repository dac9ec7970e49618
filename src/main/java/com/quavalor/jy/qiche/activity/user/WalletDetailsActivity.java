/*
 * Shows three wallet detail tabs (balance, red envelopes and points) as fragments in a ViewPager
 * labelled by a TabPageIndicator. onCreate sets the layout, then initBase sets up the title bar
 * and context, initView finds the pager and indicator, and initData builds the adapter. The order
 * matters because initData uses the views and the context set before it.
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
import com.quavalor.jy.qiche.fragment.WalletBalanceDetailsFragment;
import com.quavalor.jy.qiche.fragment.WalletPointsDetailsFragment;
import com.quavalor.jy.qiche.fragment.WalletRedEnvelopeDetailsFragment;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * WalletDetailsActivity
 * <p/>
 * 钱包详情页面
 */
public class WalletDetailsActivity extends BaseActivity {
    @SuppressWarnings("unused")
    private static final String TAG = "WalletDetailsActivity";

    private ViewPager mViewPager;
    private FragmentPagerAdapter pagerAdapter;
    private TabPageIndicator mIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wallet_details);

        initBase();
        initView();
        initData();
    }

    /* 初始化父类 */
    private void initBase() {
        // The context must be set before initData passes it to MyPagerAdapter.
        context = this;
        showTitleView(R.string.title_activity_wallet_details);
        showBackView();
        showStatusView();
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.fragmentviewpager);
        mIndicator = (TabPageIndicator) findViewById(R.id.indicator);

    }

    private void initData() {
        FragmentManager mFm = getSupportFragmentManager();
        List<Fragment> fragments = new ArrayList<>();

        fragments.add(WalletBalanceDetailsFragment.getInstance());
        fragments.add(WalletRedEnvelopeDetailsFragment.getInstance()); // 红包
        fragments.add(WalletPointsDetailsFragment.getInstance());

        // The title ids follow the order of the fragments, so entry i labels tab i.
        int[] titleIds = {R.string.balance_details, R.string.red_envelope_details,R.string
                .points_details};

        pagerAdapter = new MyPagerAdapter(mFm, fragments, titleIds, context);
        mViewPager.setAdapter(pagerAdapter);
        // The indicator is bound after the pager has its adapter, so it can read the tab titles.
        mIndicator.setViewPager(mViewPager);
    }
}

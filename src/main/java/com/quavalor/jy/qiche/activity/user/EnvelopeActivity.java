/*
 * Hosts two swipeable pages, coupons at index 0 and red envelopes at index 1, with a radio-button
 * pair in the title bar and a right-side drawer holding a filter fragment. Radio clicks move the
 * pager, and onPageSelected moves the radios back when the user swipes, so both stay in step. The
 * title action button opens or closes the drawer and is visible only on the coupon page. When the
 * filter fragment reports through onGoodsFilter, the drawer toggles and the filters go to
 * couponFragment.
 */
package com.quavalor.jy.qiche.activity.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavalor.jy.qiche.BaseActivity;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.fragment.CouponFragment;
import com.quavalor.jy.qiche.fragment.EnvelopeFilterFragment;
import com.quavalor.jy.qiche.fragment.EnvelopeFragment;
import com.quavalor.jy.qiche.fragment.UsedCarFilterFragment;
import com.quavalor.jy.qiche.models.TitleAction;
import com.quavalor.jy.qiche.view.injectview.InjectView;
import com.quavalor.jy.qiche.view.injectview.Injector;

import java.util.ArrayList;
import java.util.List;

/**
 * 红包
 */
public class EnvelopeActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, UsedCarFilterFragment.OnFragmentInteractionListener, EnvelopeFilterFragment.ActionListener {

    /**
     * Filled by Injector in onCreate, not by findViewById; the injected fields are null until
     * then.
     */
    @InjectView(R.id.pager)
    private ViewPager pager;
    @InjectView(R.id.action)
    private TextView action;
    @InjectView(R.id.drawer_layout)
    private DrawerLayout drawerLayout;
    @InjectView(R.id.fl_content)
    private FrameLayout flContent;

    /**
     * Order fixes page positions, coupons at 0 and envelopes at 1; onClick and onPageSelected rely
     * on this.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Kept pointing at the fragment the pager actually shows; see instantiateItem.
     */
    private CouponFragment couponFragment;

    private RadioGroup radioGroup1;
    private RadioButton rbCoupon;
    private RadioButton rbEnvelope;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_envelope);

        // Must run after setContentView so the views exist, and before initView, which uses pager,
        // action and drawerLayout.
        Injector.get(this).inject();

        initBase();
        initView();
    }

    private void initBase() {
    }

    private void initTitle() {
        showTitleView(R.string.title_activity_red_envelope);
        showBackView();
        showStatusView();
        showAction(new TitleAction(7));
        // Clicks on the title action view toggle the filter drawer in onClick.
        action.setOnClickListener(this);

        RelativeLayout rlTitleBar = (RelativeLayout) findViewById(R.id.rl_title_bar);
        // The radio pair is inflated without attaching and then added to the existing title bar by
        // addView.
        View title = LayoutInflater.from(this).inflate(R.layout.layout_envelope_title, rlTitleBar, false);
        rlTitleBar.addView(title);

        radioGroup1 = (RadioGroup) title.findViewById(R.id.radioGroup1);
        rbCoupon = (RadioButton) title.findViewById(R.id.rb_coupon);
        rbEnvelope = (RadioButton) title.findViewById(R.id.rb_envelope);

        rbCoupon.setOnClickListener(this);
        rbEnvelope.setOnClickListener(this);
    }

    private void initView() {
        initTitle();
        initDrawerLayout();

        couponFragment = new CouponFragment();

        fragments.add(couponFragment);
        fragments.add(new EnvelopeFragment());

        MyFragmentAdapter adapter = new MyFragmentAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);
    }

    private void initDrawerLayout() {
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Lock mode follows the drawer state: unlocked while open, locked closed after
                // closing, so a swipe cannot open it and it opens only through the action button.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        // The filter fragment, with an empty argument Bundle, goes into fl_content.
        // commitAllowingStateLoss lets the commit through even if state was already saved.
        if (!isFinishing()) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Fragment fragment = new EnvelopeFilterFragment();
            Bundle args = new Bundle();
            fragment.setArguments(args);
            ft.replace(R.id.fl_content, fragment);
            ft.commitAllowingStateLoss();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rb_coupon:
                action.setVisibility(View.VISIBLE);
                // Keeps the group's checked state matching the clicked button before moving the
                // pager; false skips the scroll animation.
                radioGroup1.check(v.getId());
                pager.setCurrentItem(0, false);
                break;
            case R.id.rb_envelope:
                action.setVisibility(View.GONE);
                radioGroup1.check(v.getId());
                pager.setCurrentItem(1, false);
                break;
            case R.id.action:
                // fl_content is the drawer view; when it is closed, the end-gravity drawer is
                // opened.
                if (drawerLayout.isDrawerOpen(flContent)) {
                    drawerLayout.closeDrawer(flContent);
                } else {
                    drawerLayout.openDrawer(Gravity.END);
                }
                break;
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                rbCoupon.setChecked(true);
                action.setVisibility(View.VISIBLE);
                break;
            case 1:
                rbEnvelope.setChecked(true);
                action.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onGoodsFilter(Bundle filters) {
        // Same toggle as the action button, so a filter applied from the open drawer also closes
        // it.
        if (drawerLayout.isDrawerOpen(flContent)) {
            drawerLayout.closeDrawer(flContent);
        } else {
            drawerLayout.openDrawer(Gravity.END);
        }

        // Goes to couponFragment, the instance tracked by instantiateItem.
        couponFragment.filterGoods(filters);
    }


    /**
     * Serves fragments from the fixed list, so the page count is that list's size, two.
     */
    public class MyFragmentAdapter extends FragmentPagerAdapter {

        public MyFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After recreation FragmentPagerAdapter may return a fragment restored by the
            // FragmentManager instead of calling getItem. couponFragment is therefore reassigned
            // to the instance actually shown, so filters reach the fragment on screen.
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                couponFragment = (CouponFragment) item;
            }
            return item;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }
}

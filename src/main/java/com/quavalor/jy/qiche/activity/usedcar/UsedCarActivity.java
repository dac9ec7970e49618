/*
 * A used-car screen with two pages, buy and sell, held in a ViewPager, and a drawer opened from
 * the end edge whose fl_content frame holds a filter fragment. onCreate injects the annotated
 * views. initView then builds the title bar, which has a two-button toggle and an action button,
 * sets up the drawer and fills the pager. The toggle buttons, pager swipes and action button are
 * kept in step: buy shows the action button and page 0, and sell hides it and shows page 1. When
 * the filter fragment reports conditions through onGoodsFilter, the drawer is toggled and the
 * conditions go to the buy fragment.
 */
package com.quavalor.jy.qiche.activity.usedcar;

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
import com.quavalor.jy.qiche.fragment.UsedCarBuyFragment;
import com.quavalor.jy.qiche.fragment.UsedCarFilterFragment;
import com.quavalor.jy.qiche.fragment.UsedCarSellFragment;
import com.quavalor.jy.qiche.models.TitleAction;
import com.quavalor.jy.qiche.view.injectview.InjectView;
import com.quavalor.jy.qiche.view.injectview.Injector;

import java.util.ArrayList;
import java.util.List;

/**
 * 二手车页面
 */
public class UsedCarActivity extends BaseActivity implements
        View.OnClickListener, ViewPager.OnPageChangeListener, UsedCarFilterFragment.OnFragmentInteractionListener {

    @InjectView(R.id.drawer_layout)
    private DrawerLayout drawerLayout;

    @InjectView(R.id.fl_content)
    private FrameLayout flContent;

    @InjectView(R.id.pager)
    private ViewPager pager;

    /**
     * Not injected, because these live in the title view that initTitle inflates at runtime, and
     * they are assigned there.
     */
    private RadioGroup radioGroup1;
    private RadioButton rbBuy;
    private RadioButton rbSell;

    /**
     * Title-bar action button that toggles the filter drawer; it is visible only while the buy
     * page is selected.
     */
    private TextView action;

    /**
     * Can be replaced in instantiateItem after a restore, so onGoodsFilter reaches the fragment
     * that is actually shown.
     */
    private UsedCarBuyFragment carBuyFragment;
    private UsedCarSellFragment carSellFragment;

    /**
     * Index 0 is buy and index 1 is sell; onClick and onPageSelected rely on these positions.
     */
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_used_car);
        // initView below dereferences drawerLayout and pager, so this injection has to come after
        // setContentView and before initView.
        Injector.get(this).inject();
        initBase();
        initView();
    }

    private void initBase() {

    }

    private void initTitle() {
        showTitleView(R.string.title_activity_used_car);
        showBackView();
        showStatusView();
        // The returned view is kept so its visibility can follow the selected page; onClick
        // handles its clicks under the action id.
        action = showAction(new TitleAction(7));
        action.setOnClickListener(this);

        RelativeLayout rlTitleBar = (RelativeLayout) findViewById(R.id.rl_title_bar);
        // Inflated with attachToRoot false, so it gets layout params for rlTitleBar, and then it
        // is added explicitly.
        View title = LayoutInflater.from(this).inflate(R.layout.layout_envelope_title, rlTitleBar, false);
        rlTitleBar.addView(title);

        radioGroup1 = (RadioGroup) title.findViewById(R.id.radioGroup1);
        rbBuy = (RadioButton) title.findViewById(R.id.rb_coupon);
        rbSell = (RadioButton) title.findViewById(R.id.rb_envelope);

        // rb_coupon becomes the buy button and rb_envelope the sell button; onClick switches on
        // these two ids.
        rbBuy.setText("买车");
        rbSell.setText("卖车");

        rbSell.setOnClickListener(this);
        rbBuy.setOnClickListener(this);

    }

    private void initView() {
        initTitle();
        initDrawerLayout();
        // 购车卖车初始化
        carBuyFragment = new UsedCarBuyFragment();
        carSellFragment = new UsedCarSellFragment();
        fragments.add(carBuyFragment);
        fragments.add(carSellFragment);
        // The adapter reads the fragments list, so both fragments are added to it first.
        MyFragmentAdapter adapter = new MyFragmentAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        // The listener touches rbBuy, rbSell and action, which initTitle has already set by this
        // point.
        pager.setOnPageChangeListener(this);
    }

    private void initDrawerLayout() {
        // Opening unlocks the drawer and closing locks it shut, so after the first close it can't
        // be swiped open and opens only through openDrawer.
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int arg0) {
            }

            @Override
            public void onDrawerSlide(View arg0, float arg1) {
            }

            @Override
            public void onDrawerOpened(View arg0) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            @Override
            public void onDrawerClosed(View arg0) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        });
        // The transaction is skipped for a finishing activity; commitAllowingStateLoss lets it
        // commit even after state was saved, at the risk of losing it on restore.
        if (!isFinishing()) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Fragment fragment = new UsedCarFilterFragment();
            // The bundle is empty, so the filter fragment starts with no preset conditions.
            Bundle args = new Bundle();
            fragment.setArguments(args);
            ft.replace(R.id.fl_content, fragment);
            ft.commitAllowingStateLoss();
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 切换到买车界面
            case R.id.rb_coupon:
                radioGroup1.check(v.getId());
                action.setVisibility(View.VISIBLE);
                // Passing false jumps without animation; onPageSelected then runs too and applies
                // the same state.
                pager.setCurrentItem(0, false);
                break;
            // 切换到卖车界面
            case R.id.rb_envelope:
                radioGroup1.check(v.getId());
                action.setVisibility(View.GONE);
                pager.setCurrentItem(1, false);
                break;
            case R.id.action:
                // Toggle: if the drawer holding flContent is open it closes, otherwise the
                // end-edge drawer opens.
                if (drawerLayout.isDrawerOpen(flContent)) {
                    drawerLayout.closeDrawer(flContent);
                } else {
                    drawerLayout.openDrawer(Gravity.END);
                }

                break;
        }

    }

    /**
     * Inner class, so getItem reads the activity's fragments list and instantiateItem can update
     * carBuyFragment.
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
            // After a restore the FragmentManager may hand back its own instance, so keep that one.
            Object item = super.instantiateItem(container, position);
            // Only the buy fragment is captured again, because onGoodsFilter calls into it.
            if (position == 0 && item instanceof UsedCarBuyFragment) {
                carBuyFragment = (UsedCarBuyFragment) item;
            }
            return item;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {
    }

    @Override
    public void onPageSelected(int position) {
        // Only positions 0 and 1 exist; any other value changes nothing.
        switch (position){
            case 0:
                rbBuy.setChecked(true);
                action.setVisibility(View.VISIBLE);
                break;
            case 1:
                rbSell.setChecked(true);
                action.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    /**
     * 购车列表条件筛选
     * @param bundle 筛选条件
     */
    @Override
    public void onGoodsFilter(Bundle bundle) {
        // Same toggle as the action button, so a filter sent from the open drawer closes it.
        if (drawerLayout.isDrawerOpen(flContent)) {
            drawerLayout.closeDrawer(flContent);
        } else {
            drawerLayout.openDrawer(Gravity.END);
        }
        // The conditions go to the buy fragment whatever page is currently showing.
        carBuyFragment.filterGoods(bundle);
    }
}

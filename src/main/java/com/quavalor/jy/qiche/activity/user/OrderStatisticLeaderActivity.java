/*
 * Shows order statistics for the signed-in staff member, with pre-sale pages, after-sale pages or
 * both depending on staff role. initBase reads the role from UserManager. initView first adds, for
 * roles 1 and 3, a pre-sale/after-sale radio bar to the title bar, then fills the fragment list
 * and attaches MyFragmentAdapter. Radio clicks move the pager and page changes check the matching
 * button, so the two stay in step.
 */
package com.quavalor.jy.qiche.activity.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.quavalor.jy.qiche.BaseActivity;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.core.manager.UserManager;
import com.quavalor.jy.qiche.fragment.statistic.LeadStatisticAfterSaleFragment;
import com.quavalor.jy.qiche.fragment.statistic.LeadStatisticPreSaleFragment;
import com.quavalor.jy.qiche.view.injectview.InjectView;
import com.quavalor.jy.qiche.view.injectview.Injector;

import java.util.ArrayList;
import java.util.List;

public class OrderStatisticLeaderActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Roles 1 and 3 get both pages and the switch bar, roles 2 and 5 only the after-sale page, and
     * any other value only the pre-sale page.
     */
    private int staffRole;
    /**
     * This and the two buttons below are assigned only for roles 1 and 3 and stay null otherwise.
     */
    private RadioGroup radioGroup1;
    private RadioButton rbStatisticPreSale;
    private RadioButton rbStatisticAfterSale;

    @InjectView(R.id.pager)
    private ViewPager pager;

    /**
     * Shared with MyFragmentAdapter and filled once in initView before the adapter is attached.
     */
    private List<Fragment> fragments=new ArrayList<>();



    @Override
    protected void  onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_statistic_leader);

        // Fills pager before initView uses it.
        Injector.get(this).inject();
        
        initBase();
        initView();
    }

    private void initBase() {
        staffRole = UserManager.getInstance().getStaffRole();
    }

    private void initTitle() {
        showTitleView(R.string.title_activity_order_statistic);

        showBackView();

        showStatusView();

        //订单统计
        if (staffRole == 1 || staffRole == 3) {
            RelativeLayout rl_title_bar = (RelativeLayout) findViewById(R.id.rl_title_bar);
            // Inflating against rl_title_bar without attaching keeps the layout params from the
            // XML; addView then attaches the bar.
            View view = LayoutInflater.from(this).inflate(R.layout.layout_statistic_title, rl_title_bar, false);
            rl_title_bar.addView(view);
            radioGroup1 = (RadioGroup) view.findViewById(R.id.radioGroup1);
            rbStatisticPreSale = (RadioButton) view.findViewById(R.id.rb_statistic_pre_sale);
            rbStatisticAfterSale = (RadioButton) view.findViewById(R.id.rb_statistic_after_sale);
            rbStatisticPreSale.setOnClickListener(this);
            rbStatisticAfterSale.setOnClickListener(this);
        }
    }

    private void initView() {

        initTitle();

        if (staffRole == 1 || staffRole == 3) {
            fragments.add(new LeadStatisticPreSaleFragment());
            fragments.add(new LeadStatisticAfterSaleFragment());
        }else if (staffRole == 2 || staffRole == 5) {
            fragments.add(new LeadStatisticAfterSaleFragment());
        }else {
            fragments.add(new LeadStatisticPreSaleFragment());
        }

        // The adapter reads the fragments list when asked, so the list is complete before it is
        // set.
        MyFragmentAdapter adapter = new MyFragmentAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        // Lets swipes update the radio buttons through onPageSelected.
        pager.setOnPageChangeListener(this);
    }
    @Override
    public void onClick(View v) {
        // Only the two radio buttons register this listener, so v is always one of them and its id
        // is a valid choice for the group.
        radioGroup1.check(v.getId());

        switch (v.getId()) {
            case R.id.rb_statistic_pre_sale:
                // Passing false switches pages without the scroll animation.
                pager.setCurrentItem(0, false);
                break;
            case R.id.rb_statistic_after_sale:
                pager.setCurrentItem(1, false);
                break;
        }
    }

    /**
     * Only the selected page matters here; scroll progress is ignored.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Position 0 is pre-sale and 1 after-sale only in the two-page layout for roles 1 and 3,
        // the only roles whose buttons exist; single-page layouts have no other page to swipe to.
        switch (position) {
            case 0:
                rbStatisticPreSale.setChecked(true);
                break;
            case 1:
                rbStatisticAfterSale.setChecked(true);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * Serves pages from the outer fragments list, so its count and order follow what initView
     * added.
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
        public int getCount() {
            return fragments.size();
        }
    }
}

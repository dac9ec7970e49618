/*
 * Shows one statistic detail page chosen by the "type" extra. initBase copies type, date, store
 * id, score and staff id out of the intent. initData builds the one fragment for that type, gives
 * it the type, store id and date (plus score for comment pages), and shows it in a single-page
 * ViewPager through the nested MyAdapter with the tab indicator hidden. The pager and indicator
 * fields are filled by Injector, which onCreate runs before initData.
 */
package com.quavalor.jy.qiche.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.quavalor.jy.qiche.BaseActivity;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.fragment.statistic.LeadStatisticCarSeriesFragment;
import com.quavalor.jy.qiche.fragment.statistic.LeadStatisticCareFragment;
import com.quavalor.jy.qiche.fragment.statistic.LeadStatisticCommentFragment;
import com.quavalor.jy.qiche.fragment.statistic.LeadStatisticGoodsFragment;
import com.quavalor.jy.qiche.fragment.statistic.LeadStatisticIntegralFragment;
import com.quavalor.jy.qiche.fragment.statistic.LeadStatisticOrderTypeFragment;
import com.quavalor.jy.qiche.fragment.statistic.LeadStatisticSatffVolumeFragment;
import com.quavalor.jy.qiche.view.injectview.InjectView;
import com.quavalor.jy.qiche.view.injectview.Injector;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class OrderStatisticDetailsActivity extends BaseActivity {

    /**
     * Picks the fragment in initData; the default 0 from a missing extra matches no case.
     */
    private int type;
    private String date;
    private int staff_id;
    private FragmentPagerAdapter pagerAdapter;
    private String score;
    private int store_id;


    /**
     * Assigned by Injector.get(this).inject() in onCreate rather than by findViewById; initData
     * relies on that call having run first.
     */
    @InjectView(R.id.fragment_viewpager)
    private ViewPager fragmentViewpager;
    @InjectView(R.id.indicator)
    private TabPageIndicator indicator;


    @Override
    protected void  onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_statistic_details);

        // Runs after setContentView and before initData, which uses both injected views.
        Injector.get(this).inject();
        
        initBase();
        initView();
        initData();
    }

    private void initBase() {
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras leave the int fields at 0 and the string fields null; a missing
            // intent leaves all of them at their defaults.
            type = intent.getIntExtra("type", 0);
            date = intent.getStringExtra("date");
            store_id = intent.getIntExtra("store_id", 0);
            score = intent.getStringExtra("score");
            staff_id = intent.getIntExtra("staff_id", 0);
        }
    }

    private void initTitle() {
        showTitleView(R.string.title_activity_order_statistic_details);

        showBackView();

        showStatusView();
    }

    private void initView() {
        initTitle();

    }

    /*type：
type=1：车系销售明细
type=2、5：员工销量
type=3、9：评论
type=4：服务类型
type=6：积分明细
type=7：汽车用品明细
type=8：保养明细*/

    private void initData() {
        // One title suffices because at most one fragment is ever added.
        String[] titles = new String[]{"明细"};
        // Hidden because there is only one page, though it is still bound to the pager below.
        indicator.setVisibility(View.GONE);
        List<Fragment> fragments = new ArrayList<>();
        // Every case puts "type", "store_id" and "date" in a new Bundle; types 2 and 5 share the
        // staff volume fragment, and 3 and 9 share the comment fragment, which also gets "score".
        // With type 9 a LeadStatisticCommentFragment receives type 9. Any other value, including
        // 0, adds nothing, and the pager shows no page.
        switch (type) {
            case 1:
                Bundle bundle1 = new Bundle();
                bundle1.putInt("type", type);
                bundle1.putInt("store_id", store_id);
                bundle1.putString("date", date);
                Fragment fragment1 = new LeadStatisticCarSeriesFragment();
                fragment1.setArguments(bundle1);
                fragments.add(fragment1);
                break;
            case 2:
            case 5:
                Bundle bundle2 = new Bundle();
                bundle2.putInt("type", type);
                bundle2.putInt("store_id", store_id);
                bundle2.putString("date", date);
                Fragment fragment2 = new LeadStatisticSatffVolumeFragment();
                fragment2.setArguments(bundle2);
                fragments.add(fragment2);
                break;
            case 3:
            case 9:
                Bundle bundle3 = new Bundle();
                bundle3.putInt("type", type);
                bundle3.putInt("store_id", store_id);
                bundle3.putString("date", date);
                bundle3.putString("score", score);
                Fragment fragment3 = new LeadStatisticCommentFragment();
                fragment3.setArguments(bundle3);
                fragments.add(fragment3);
                break;
            case 4:
                Bundle bundle4 = new Bundle();
                bundle4.putInt("type", type);
                bundle4.putInt("store_id", store_id);
                bundle4.putString("date", date);
                Fragment fragment4 = new LeadStatisticOrderTypeFragment();
                fragment4.setArguments(bundle4);
                fragments.add(fragment4);
                break;
            case 6:
                Bundle bundle6 = new Bundle();
                bundle6.putInt("type", type);
                bundle6.putInt("store_id", store_id);
                bundle6.putString("date", date);
                Fragment fragment6 = new LeadStatisticIntegralFragment();
                fragment6.setArguments(bundle6);
                fragments.add(fragment6);
                break;
            case 7:
                Bundle bundle7 = new Bundle();
                bundle7.putInt("type", type);
                bundle7.putInt("store_id", store_id);
                bundle7.putString("date", date);
                Fragment fragment7 = new LeadStatisticGoodsFragment();
                fragment7.setArguments(bundle7);
                fragments.add(fragment7);
                break;
            case 8:
                Bundle bundle8 = new Bundle();
                bundle8.putInt("type", type);
                bundle8.putInt("store_id", store_id);
                bundle8.putString("date", date);
                Fragment fragment8 = new LeadStatisticCareFragment();
                fragment8.setArguments(bundle8);
                fragments.add(fragment8);
                break;
        }

        FragmentManager mFm = getSupportFragmentManager();
        // The titles array is shared by whichever single fragment was chosen.
        pagerAdapter = new MyAdapter(mFm, fragments,titles);
        fragmentViewpager.setAdapter(pagerAdapter);
        indicator.setViewPager(fragmentViewpager);
        // Selects the only page; with an empty list there is nothing to show.
        fragmentViewpager.setCurrentItem(0);
    }


    /**
     * Serves pages from the given fragment list and tab titles from the array by position, so the
     * array needs at least as many entries as the list, or getPageTitle throws
     * ArrayIndexOutOfBoundsException.
     */
    public class MyAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;
        private String[] titles;

        public MyAdapter(FragmentManager fm, List<Fragment> fragments,String[] titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when it has no fragment for the position yet,
            // so the list holds the instances that end up shown.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}

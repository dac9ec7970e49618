/*
 * Shows a car's records in three swipeable tabs backed by maintenance, repair and insurance
 * fragments, plus an add action for users of type 1. initBase reads the car id and sets up the
 * title bar, initView finds the pager and tab indicator, and initData gives every fragment the car
 * id and binds them through MyPagerAdapter. Tapping the action opens ManualAddRecordActivity with
 * the current tab index as the record type.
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
import com.quavalor.jy.qiche.adapter.MyPagerAdapter;
import com.quavalor.jy.qiche.core.manager.UserManager;
import com.quavalor.jy.qiche.fragment.InsuranceRecordsFragment;
import com.quavalor.jy.qiche.fragment.MaintainRecordsFragment;
import com.quavalor.jy.qiche.fragment.RepairRecordsFragment;
import com.quavalor.jy.qiche.models.TitleAction;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class MyCarHistoryActivity extends BaseActivity implements View.OnClickListener {

    private FragmentPagerAdapter pagerAdapter;

    private ViewPager mViewPager;

    private TabPageIndicator mIndicator;

    /**
     * The initial 1 is overwritten in initBase, where a missing "car_id" extra also yields 1.
     */
    private int carId = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_car_history);
        initBase();
        initView();
        initData();
    }

    private void initBase() {
        context = this;

        showTitleView(R.string.title_activity_my_car_history);

        showBackView();

        
        showStatusView();

        // Only for user type 1 is the action shown and this activity registered as its listener,
        // so onClick is reached only for those users.
        if (UserManager.getInstance().getUserType() == 1) {
            showAction(new TitleAction(2)).setOnClickListener(this);
        }

        // Read before initData runs, since every fragment's arguments carry this value.
        carId = getIntent().getIntExtra("car_id",1);
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.fragmentviewpager);
        mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
    }

    private void initData() {
        // Titles go in the same order as the fragments list below; reordering one without the
        // other mislabels the tabs.
        int[] titleID = new int[]{
                R.string.maintain_records,
                R.string.maintain_records2,
                R.string.insure_records
        };

        FragmentManager mFm = getSupportFragmentManager();

        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(MaintainRecordsFragment.getInstance());
        fragments.add(RepairRecordsFragment.getInstance());
        fragments.add(InsuranceRecordsFragment.getInstance());

        // Each fragment gets its own Bundle holding the same "car_id".
        for(Fragment fragment : fragments){
            Bundle bundle = new Bundle();
            bundle.putInt("car_id", carId);
            fragment.setArguments(bundle);
        }
        
        pagerAdapter = new MyPagerAdapter(mFm, fragments, titleID, context);

        mViewPager.setAdapter(pagerAdapter);
        // The indicator builds its tabs from the pager's adapter, so it is bound only after
        // setAdapter.
        mIndicator.setViewPager(mViewPager);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.action:
            Intent intent = new Intent(context, ManualAddRecordActivity.class);
            // The tab index 0, 1 or 2 is sent as "recordType"; adding from the second tab sends 1.
            intent.putExtra("recordType", mViewPager.getCurrentItem());
            intent.putExtra("car_id",carId);
            startActivity(intent);
            break;

        default:
            break;
        }
    }
	
}

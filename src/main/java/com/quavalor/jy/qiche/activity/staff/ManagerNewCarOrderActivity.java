/*
 * Shows new-car purchase orders awaiting or past checking, as three swipeable tabs. onCreate sets
 * up the title bar, then finds the pager and indicator, then creates one fragment per status for
 * MyPagerAdapter. initView must precede initData, which uses both views.
 */
package com.quavalor.jy.qiche.activity.staff;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.adapter.MyPagerAdapter;
import com.quavalor.jy.qiche.fragment.staff.ManagerNewCarUncheckedOrderFragment;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class ManagerNewCarOrderActivity extends StaffBaseActivity {

	private ViewPager mViewPager;
	private TabPageIndicator mIndicator;

	@Override
	public int getLayoutId() {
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
		showTitleView(R.string.buy_new_car);
		showBackView();
		showStatusView();
	}

	private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.fragmentviewpager);
		mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
	}

	private void initData() {
		int[] titleIds = new int[] { R.string.unchecked, R.string.check_pass,
				R.string.check_not_pass };
		// The statuses start at 2, not 1. i=0 gives status 2 with the unchecked title, i=1 gives 3
		// with check-pass, and i=2 gives 4 with check-not-pass.
		int[] orderStatus = new int[] { 2, 3, 4 };
		FragmentManager mFm = getSupportFragmentManager();
		List<Fragment> fragments = new ArrayList<Fragment>();

		for (int i = 0; i < orderStatus.length; i++) {
			Fragment fragment = ManagerNewCarUncheckedOrderFragment
					.newInstance();
			Bundle bundle = new Bundle();
			bundle.putInt("status", orderStatus[i]);
			bundle.putInt("titleId", titleIds[i]);
			fragment.setArguments(bundle);
			fragments.add(fragment);

		}
		FragmentPagerAdapter pagerAdapter = new MyPagerAdapter(mFm, fragments,
				titleIds, context);

		mViewPager.setAdapter(pagerAdapter);

		// Set after the adapter, because the indicator takes its tab titles from the pager's
		// adapter.
		mIndicator.setViewPager(mViewPager);
	}

}

/*
 * Shows car-maintenance orders in three swipeable tabs on the shared order layout. onCreate
 * configures the title bar, then finds the pager and indicator, then builds one fragment per
 * status and hands them with their titles to MyPagerAdapter. initData needs the views that
 * initView looks up.
 */
package com.quavalor.jy.qiche.activity.staff;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.adapter.MyPagerAdapter;
import com.quavalor.jy.qiche.fragment.staff.MaintainCarUnprocessedOrderFragment;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class MaintainCarOrderActivity extends StaffBaseActivity {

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
		showTitleView(R.string.maintain_car_order);
		showBackView();
		showStatusView();
	}

	private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.fragmentviewpager);
		mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
	}

	private void initData() {
		int[] titleIds = new int[] { R.string.unprocessed, R.string.processed,
				R.string.paid };

		int[] orderStatus = new int[] { 1, 2, 3 };

		FragmentManager mFm = getSupportFragmentManager();
		List<Fragment> fragments = new ArrayList<Fragment>();

		// Index i pairs the arrays: status 1 is unprocessed, 2 is processed and 3 is paid. The
		// loop runs over orderStatus, so titleIds must be at least that long.
		for (int i = 0; i < orderStatus.length; i++) {
			Fragment fragment = MaintainCarUnprocessedOrderFragment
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

		// Comes after setAdapter, because the indicator builds its tabs from the pager's adapter.
		mIndicator.setViewPager(mViewPager);
	}

}

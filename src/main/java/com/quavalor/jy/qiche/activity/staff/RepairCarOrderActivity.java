/*
 * Shows repair-reservation orders in two swipeable tabs on the shared order layout. onCreate sets
 * up the title bar, then finds the pager and indicator, then creates one fragment per status and
 * binds them through MyPagerAdapter. initView must run before initData, which uses both views.
 */
package com.quavalor.jy.qiche.activity.staff;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.adapter.MyPagerAdapter;
import com.quavalor.jy.qiche.fragment.staff.RepairCarUnconnectedOrderFragment;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class RepairCarOrderActivity extends StaffBaseActivity {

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
		showTitleView(R.string.reservation_maintain);
		showBackView();
		showStatusView();
	}

	private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.fragmentviewpager);
		mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
	}

	private void initData() {
		int[] titleIds = new int[] { R.string.unconnected, R.string.connected };

		int[] orderStatus = new int[] { 1, 2 };
		FragmentManager mFm = getSupportFragmentManager();
		List<Fragment> fragments = new ArrayList<Fragment>();
		// Index i pairs the arrays: i=0 gives status 1 with the unconnected title, and i=1 gives
		// status 2 with the connected title. A new tab needs an entry in both arrays.
		for (int i = 0; i < orderStatus.length; i++) {
			Fragment fragment = RepairCarUnconnectedOrderFragment.newInstance();
			Bundle bundle = new Bundle();
			bundle.putInt("status", orderStatus[i]);
			bundle.putInt("titleId", titleIds[i]);
			fragment.setArguments(bundle);
			fragments.add(fragment);
		}
		FragmentPagerAdapter pagerAdapter = new MyPagerAdapter(mFm, fragments,
				titleIds, context);
		mViewPager.setAdapter(pagerAdapter);
		// Must follow setAdapter, because the indicator builds its tabs from the pager's adapter.
		mIndicator.setViewPager(mViewPager);
	}

}

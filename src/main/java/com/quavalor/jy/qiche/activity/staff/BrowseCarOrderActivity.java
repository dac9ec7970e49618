/*
 * Shows car-browsing orders as two swipeable tabs on the shared order layout. onCreate sets up the
 * title bar, then looks up the ViewPager and TabPageIndicator, then builds one fragment per status
 * and binds them to the pager through MyPagerAdapter. initView must come before initData, which
 * dereferences both views.
 */
package com.quavalor.jy.qiche.activity.staff;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.adapter.MyPagerAdapter;
import com.quavalor.jy.qiche.fragment.staff.BrowseCarUnconnectedOrderFragment;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class BrowseCarOrderActivity extends StaffBaseActivity {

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
		showTitleView(R.string.browse_car);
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

		// A new fragment for each status, with index i of both arrays in its arguments: status 1
		// with the unconnected title, then status 2 with the connected title.
		for (int i = 0; i < orderStatus.length; i++) {
			Fragment fragment = BrowseCarUnconnectedOrderFragment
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

		// Attached after setAdapter, because the indicator reads its tab titles from the pager's
		// adapter.
		mIndicator.setViewPager(mViewPager);
	}

}

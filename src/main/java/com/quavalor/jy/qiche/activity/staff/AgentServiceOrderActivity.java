/*
 * Shows agency-service orders as swipeable tabs. onCreate sets up the title bar, then finds the
 * ViewPager and its TabPageIndicator, then builds one order fragment per status and hands the
 * fragments, with their tab titles, to MyPagerAdapter. initView must run before initData, because
 * initData uses both views.
 */
package com.quavalor.jy.qiche.activity.staff;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.adapter.MyPagerAdapter;
import com.quavalor.jy.qiche.fragment.staff.AgentServiceUnconnectedOrderFragment;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class AgentServiceOrderActivity extends StaffBaseActivity {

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
		// Sets the inherited context field before initData passes it to the adapter.
		context = this;
		showTitleView(R.string.agency_service);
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

		// Each pass pairs index i of both arrays: i=0 gets status 1 with the unconnected title,
		// and i=1 gets status 2 with the connected title. titleIds needs at least as many entries
		// as orderStatus.
		for (int i = 0; i < orderStatus.length; i++) {
			Fragment fragment = AgentServiceUnconnectedOrderFragment
					.newInstance();
			Bundle bundle = new Bundle();
			bundle.putInt("status", orderStatus[i]);
			bundle.putInt("titleIds", titleIds[i]);
			fragment.setArguments(bundle);
			fragments.add(fragment);

		}

		FragmentPagerAdapter pagerAdapter = new MyPagerAdapter(mFm, fragments,
				titleIds, context);
		mViewPager.setAdapter(pagerAdapter);

		// The indicator builds its tabs from the pager's adapter, so the adapter has to be set
		// first.
		mIndicator.setViewPager(mViewPager);
	}

}

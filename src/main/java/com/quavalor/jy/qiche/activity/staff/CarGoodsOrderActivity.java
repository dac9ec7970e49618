/*
 * Builds three tabs on one pager: two car-goods fragments, one per payment status, and then a
 * points-mall order fragment. onCreate sets up the title bar, then looks up the pager and
 * indicator, then fills the adapter; initData depends on initView having run.
 */
package com.quavalor.jy.qiche.activity.staff;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.adapter.MyPagerAdapter;
import com.quavalor.jy.qiche.fragment.staff.CarGoodsUnpaidOrderFragment;
import com.quavalor.jy.qiche.fragment.staff.IntegralMallOrderFragment;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Car-goods orders in two tabs, unpaid and paid, and the points-mall orders in a third, on the
 * shared order layout.
 */
public class CarGoodsOrderActivity extends StaffBaseActivity {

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
		showTitleView(R.string.car_goods);
		showBackView();
		showStatusView();
	}

	private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.fragmentviewpager);
		mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
	}

	private void initData() {
		int[] titleIds = new int[] { R.string.text_unpaid, R.string.paid, R.string.points_store };
		// One status per goods tab; the last title is the points-mall tab's, which has no status.
		int[] orderStatus = new int[] { 1, 2 };
		FragmentManager mFm = getSupportFragmentManager();
		List<Fragment> fragments = new ArrayList<Fragment>();

		// Loops over the two statuses only, so the third title goes unused here. i=0 gives status
		// 1 with the unpaid title, and i=1 gives status 2 with the paid title.
		for (int i = 0; i < orderStatus.length; i++) {
			Fragment fragment = CarGoodsUnpaidOrderFragment.newInstance();
			Bundle bundle = new Bundle();
			bundle.putInt("status", orderStatus[i]);
			bundle.putInt("titleIds", titleIds[i]);
			fragment.setArguments(bundle);
			fragments.add(fragment);

		}
		// Added after the loop, so it becomes page 2 and lines up with titleIds[2], the
		// points-store title. It is given no arguments bundle.
		fragments.add(new IntegralMallOrderFragment());

		FragmentPagerAdapter pagerAdapter = new MyPagerAdapter(mFm, fragments,
				titleIds, context);
		mViewPager.setAdapter(pagerAdapter);

		// The indicator takes its tabs from the adapter just set on the pager, so this call must
		// follow setAdapter.
		mIndicator.setViewPager(mViewPager);
	}

}

/*
 * Shows new-car purchase orders across five swipeable tabs on the shared order layout. onCreate
 * sets up the title bar, then finds the ViewPager and TabPageIndicator, then builds one fragment
 * per status for MyPagerAdapter. initData relies on initView having found both views.
 */
package com.quavalor.jy.qiche.activity.staff;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.adapter.MyPagerAdapter;
import com.quavalor.jy.qiche.fragment.staff.NewCarUnpaidOrderFragment;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class NewCarOrderActivity extends StaffBaseActivity {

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
		int[] titleIds = new int[] { R.string.text_unpaid, R.string.unchecked,
				R.string.check_pass, R.string.check_not_pass, R.string.paid };
		// Pairs one-to-one with titleIds: 1 is unpaid, 2 is unchecked, 3 is check-pass, 4 is
		// check-not-pass and 5 is paid.
		int[] orderStatus = new int[] { 1, 2, 3, 4, 5 };
		FragmentManager mFm = getSupportFragmentManager();
		List<Fragment> fragments = new ArrayList<Fragment>();

		// Each fragment gets its own arguments bundle with that tab's status and title, so that
		// the five instances of one fragment class show different orders.
		for (int i = 0; i < orderStatus.length; i++) {
			Fragment fragment = NewCarUnpaidOrderFragment.newInstance();
			Bundle bundle = new Bundle();
			bundle.putInt("status", orderStatus[i]);
			bundle.putInt("titleId", titleIds[i]);
			fragment.setArguments(bundle);
			fragments.add(fragment);

		}
		FragmentPagerAdapter pagerAdapter = new MyPagerAdapter(mFm, fragments,
				titleIds, context);
		mViewPager.setAdapter(pagerAdapter);

		// The indicator reads its tabs from the pager's adapter, so it is attached only after
		// setAdapter.
		mIndicator.setViewPager(mViewPager);
	}

}

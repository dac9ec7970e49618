/*
 * Shows insurance orders in three swipeable tabs on the shared order layout. onCreate sets up the
 * title bar, then finds the ViewPager and TabPageIndicator, then creates one fragment per status
 * and binds them through MyPagerAdapter. initView must run before initData, which uses both views.
 */
package com.quavalor.jy.qiche.activity.staff;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.adapter.MyPagerAdapter;
import com.quavalor.jy.qiche.fragment.staff.InsucanceUnofferedOrderFragment;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class InsuranceOrderActivity extends StaffBaseActivity {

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
		showTitleView(R.string.insurance_orders);
		showBackView();
		showStatusView();
	}

	private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.fragmentviewpager);
		mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
	}

	private void initData() {

		int[] titleIds = new int[] { R.string.unoffered, R.string.offered,
				R.string.done };
		int[] orderStatus = new int[] { 1, 2, 3 };
		FragmentManager mFm = getSupportFragmentManager();
		List<Fragment> fragments = new ArrayList<Fragment>();

		// Index i picks both the status and the title: 1 is unoffered, 2 is offered and 3 is done.
		// Adding a tab means adding to both arrays at the same position.
		for (int i = 0; i < orderStatus.length; i++) {
			Fragment fragment = InsucanceUnofferedOrderFragment.newInstance();
			Bundle bundle = new Bundle();
			bundle.putInt("status", orderStatus[i]);
			bundle.putInt("titleId", titleIds[i]);
			fragment.setArguments(bundle);
			fragments.add(fragment);

		}

		FragmentPagerAdapter pagerAdapter = new MyPagerAdapter(mFm, fragments,
				titleIds, context);
		mViewPager.setAdapter(pagerAdapter);
		// Must follow setAdapter, because the indicator reads its tabs from the pager's adapter.
		mIndicator.setViewPager(mViewPager);
	}

}

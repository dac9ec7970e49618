/*
 * Shows the points rules in a list filled by PointsRuleAdapter, with a button that jumps to
 * IntegralGoodsMallActivity.
 */
package com.quavalor.jy.qiche.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.quavalor.jy.qiche.BaseActivity;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.activity.scoreshop.IntegralGoodsMallActivity;
import com.quavalor.jy.qiche.adapter.FBaseAdapter;
import com.quavalor.jy.qiche.adapter.PointsRuleAdapter;

public class PointsRuleActivity extends BaseActivity {

	private ListView ruleList;
	private FBaseAdapter ruleAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_points_rule);
		
		initBase();
		initView();
		initData();
	}
	
	private void initBase() {
		context = this;
		showTitleView(R.string.points_rule);
		showBackView();
		showStatusView();
	}
	
	private void initView() {
		ruleList = (ListView) findViewById(R.id.rule_list);
		ruleAdapter = new PointsRuleAdapter(context);
		ruleList.setAdapter(ruleAdapter);
		
		findViewById(R.id.goto_store_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, IntegralGoodsMallActivity.class));
				// Finishes this screen after opening the mall, so going back from the mall skips
				// the rules page.
				finish();
			}
		});
	}
	
	/**
	 * Nothing to load here; the adapter gets its rows on its own when it is built in initView.
	 */
	private void initData() {
		
	}
}

/*
 * Shows the member-level screen: a title bar with back button, profile and points views, and a
 * grid of discount goods. The views are looked up in initBase, and initView then attaches a
 * GoodsGridListAdapter to the grid. Only the grid gets an adapter here. The photo, name, phone,
 * points, purchase-count, level and points-image views are looked up but given no content in this
 * class.
 */
package com.quavalor.jy.qiche.activity.user;

import android.os.Bundle;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavalor.jy.qiche.BaseActivity;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.adapter.GoodsGridListAdapter;

public class MemberLevelActivity extends BaseActivity {

    private static final String TAG = "MemberLevelActivity";
    private ImageView photo;
    private TextView name;
    private TextView phone;
    private TextView points;
    private TextView purchaseTimes;
    private TextView memberLevel;
    private ImageView pointsView;
    private GridView gridView;

    private GoodsGridListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_level);
        initBase();
        initView();
    }

    /**
     * Must run before initView, because it sets context and gridView, which initView uses.
     */
    private void initBase() {
        context = this;
        showTitleView(R.string.title_activity_member_level);
        showBackView();
        showStatusView();
        photo = (ImageView) findViewById(R.id.photo);
        name = (TextView) findViewById(R.id.name);
        phone = (TextView) findViewById(R.id.phone);
        points = (TextView) findViewById(R.id.points);
        purchaseTimes = (TextView) findViewById(R.id.purchase_times);
        memberLevel = (TextView) findViewById(R.id.member_level);
        pointsView = (ImageView) findViewById(R.id.points_view);
        gridView = (GridView) findViewById(R.id.discount_goods);
    }

    private void initView() {
        // The adapter is built with no item list passed in here, so what the grid shows depends on
        // the adapter itself.
        adapter = new GoodsGridListAdapter(context);
        gridView.setAdapter(adapter);
    }
}

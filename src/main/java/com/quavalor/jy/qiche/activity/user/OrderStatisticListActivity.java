/*
 * Hosts one statistic list fragment chosen by the "type" extra and fills it from the launching
 * intent's filters. Each type passes type and date plus its own filter ids: store and series for
 * 1, store and score for 3 and 9, store and order type for 4, and staff for 2, 5, 6, 7 and 8.
 * Types 3 and 9 share a fragment, as do 2 and 5, so type is always included in the arguments. A
 * type outside these values, including the default 0, creates no fragment and leaves the container
 * empty.
 */
package com.quavalor.jy.qiche.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.quavalor.jy.qiche.BaseActivity;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.fragment.statistic.LeadStatisticCarSeriesListFragment;
import com.quavalor.jy.qiche.fragment.statistic.LeadStatisticCareListFragment;
import com.quavalor.jy.qiche.fragment.statistic.LeadStatisticCommentListFragment;
import com.quavalor.jy.qiche.fragment.statistic.LeadStatisticGoodsListFragment;
import com.quavalor.jy.qiche.fragment.statistic.LeadStatisticIntegralListFragment;
import com.quavalor.jy.qiche.fragment.statistic.LeadStatisticOrderTypeListFragment;
import com.quavalor.jy.qiche.fragment.statistic.LeadStatisticStaffVolumeListFragment;

public class OrderStatisticListActivity extends BaseActivity {

    /**
     * Copied from intent extras in initBase; int filters default to 0 and the string filters are
     * null when absent.
     */
    private int type;
    private String date;
    private int store_id;
    private int staff_id;
    private int series_id;
    private String score;
    private int order_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_statistic_list);
        initBase();
        initView();
    }

    private void initBase() {
        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getIntExtra("type", 0);
            date = intent.getStringExtra("date");
            store_id = intent.getIntExtra("store_id", 0);
            staff_id = intent.getIntExtra("staff_id", 0);
            series_id = intent.getIntExtra("series_id", 0);
            score = intent.getStringExtra("score");
            order_type = intent.getIntExtra("order_type", 0);
        }
    }

    private void initTitle() {
        showTitleView(R.string.title_activity_order_statistic_list);
        showBackView();
        showStatusView();
    }

    private void initView() {
        initTitle();

        // Stays null for any type not listed below, which the commit guard relies on.
        Fragment f = null;
        switch (type) {
            // Car series list for one store, optionally narrowed by series_id.
            case 1:
                Bundle args1 = new Bundle();
                args1.putInt("type", type);
                args1.putString("date", date);
                args1.putInt("store_id", store_id);
                args1.putInt("series_id", series_id);
                f = new LeadStatisticCarSeriesListFragment();
                f.setArguments(args1);
                break;

            // Comment list for types 3 and 9; score is passed as a string and may be null if the
            // extra was missing.
            case 3:
            case 9:
                Bundle args2 = new Bundle();
                args2.putInt("type", type);
                args2.putString("date", date);
                args2.putInt("store_id", store_id);
                args2.putString("score", score);
                f = new LeadStatisticCommentListFragment();
                f.setArguments(args2);
                break;

            // Order list for one store, filtered by order_type.
            case 4:
                Bundle args3 = new Bundle();
                args3.putInt("type", type);
                args3.putString("date", date);
                args3.putInt("store_id", store_id);
                args3.putInt("order_type", order_type);
                f = new LeadStatisticOrderTypeListFragment();
                f.setArguments(args3);
                break;

            // Types 2 and 5 share the staff volume list; filtering is by staff_id only, with no
            // store_id.
            case 2:
            case 5:
                Bundle args4 = new Bundle();
                args4.putInt("type", type);
                args4.putString("date", date);
                args4.putInt("staff_id", staff_id);
                f = new LeadStatisticStaffVolumeListFragment();
                f.setArguments(args4);
                break;

            // Types 6, 7 and 8 pass the same arguments and differ only in the fragment class they
            // create.
            case 6:
                Bundle args5 = new Bundle();
                args5.putInt("type", type);
                args5.putString("date", date);
                args5.putInt("staff_id", staff_id);
                f = new LeadStatisticIntegralListFragment();
                f.setArguments(args5);
                break;

            case 7:
                Bundle args6 = new Bundle();
                args6.putInt("type", type);
                args6.putString("date", date);
                args6.putInt("staff_id", staff_id);
                f = new LeadStatisticGoodsListFragment();
                f.setArguments(args6);
                break;

            case 8:
                Bundle args7 = new Bundle();
                args7.putInt("type", type);
                args7.putString("date", date);
                args7.putInt("staff_id", staff_id);
                f = new LeadStatisticCareListFragment();
                f.setArguments(args7);
                break;
        }

        // Skips the transaction while the activity is finishing or when no fragment matched the
        // type. replace leaves only this fragment in fl_content.
        if (!isFinishing() && null != f) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.fl_content, f);
            ft.commit();
        }
    }
}

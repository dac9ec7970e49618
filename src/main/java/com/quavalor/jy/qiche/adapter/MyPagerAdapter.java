/*
 * Feeds a tabbed ViewPager: page i is the caller's i-th fragment, and its tab title is the string
 * resource titleIds[i], resolved through the stored context.
 */
package com.quavalor.jy.qiche.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Tab pages for a TabPageIndicator: fragment i is titled with the string resource titleIds[i].
 */
public class MyPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;
    private int[] titleIds;
    private Context context;

    public MyPagerAdapter(FragmentManager fm, List<Fragment> fragments, int[] titleIds, Context context) {
        super(fm);
        this.fragments = fragments;
        this.titleIds = titleIds;
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titleIds must hold at least as many ids as there are fragments; otherwise the title of a
        // page past its end throws ArrayIndexOutOfBoundsException.
        return context.getString(titleIds[position]);
    }
}

/*
 * Pages full-screen pictures: each position builds a PicsFragment from the path at that index of
 * the caller's list. The count follows the list's size, so the list must not be null.
 */
package com.quavalor.jy.qiche.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.quavalor.jy.qiche.fragment.PicsFragment;

import java.util.ArrayList;

/**
 * Full-screen picture pages, one PicsFragment per server-relative image path.
 */
public class PicsAdapter extends FragmentPagerAdapter {

    private ArrayList<String> urls;

    public PicsAdapter(FragmentManager fm, ArrayList<String> urls) {
        super(fm);
        this.urls = urls;
    }

    @Override
    public Fragment getItem(int position) {
        return PicsFragment.getInstance(urls.get(position));
    }

    @Override
    public int getCount() {
        return urls.size();
    }
}

/*
 * Feeds a ViewPager of guide pages: each position gets a new GuideFragment built from the
 * NewsDetail at that index of the caller's list, and the page count follows that list's size.
 */
package com.quavalor.jy.qiche.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.quavalor.jy.qiche.fragment.GuideFragment;
import com.quavalor.jy.qiche.models.NewsDetail;

import java.util.List;

/**
 * One GuideFragment per guide page.
 */
public class GuideAdapter extends FragmentPagerAdapter {

    private List<NewsDetail> pages;

    public GuideAdapter(FragmentManager fm, List<NewsDetail> pages) {
        super(fm);
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        return GuideFragment.getInstance(pages.get(position));
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}

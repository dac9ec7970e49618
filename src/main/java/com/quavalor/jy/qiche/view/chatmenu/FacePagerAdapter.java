/*
 * Serves pre-built page views to a ViewPager, adding the stored view to the container when a page
 * is needed and removing it when the pager discards it, so each page keeps its view and state.
 */
package com.quavalor.jy.qiche.view.chatmenu;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 表情页的 ViewPager 适配器，页面视图事先建好
 */
public class FacePagerAdapter extends PagerAdapter {

    private ArrayList<View> views;

    public FacePagerAdapter(ArrayList<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are the views themselves, so identity comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}

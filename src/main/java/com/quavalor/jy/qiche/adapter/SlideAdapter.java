package com.quavalor.jy.qiche.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.quavalor.jy.qiche.fragment.SlidePageFragment;
import com.quavalor.jy.qiche.models.NewsDetail;

import java.util.List;

/**
 * Picture slider of a detail screen: one SlidePageFragment per image. The caller fills the list it
 * passed in and then calls notifyDataSetChanged.
 */
public class SlideAdapter extends FragmentPagerAdapter {

    private List<NewsDetail> slides;

    public SlideAdapter(FragmentManager fm, List<NewsDetail> slides) {
        super(fm);
        this.slides = slides;
    }

    @Override
    public Fragment getItem(int position) {
        return SlidePageFragment.getInstance(slides.get(position));
    }

    @Override
    public int getCount() {
        return slides.size();
    }
}

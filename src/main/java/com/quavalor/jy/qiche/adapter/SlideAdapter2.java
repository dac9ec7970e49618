package com.quavalor.jy.qiche.adapter;

import android.support.v4.app.FragmentManager;

import com.quavalor.jy.qiche.models.NewsDetail;

import java.util.List;

/**
 * The home screen's ad banner; pages like SlideAdapter.
 */
public class SlideAdapter2 extends SlideAdapter {

    public SlideAdapter2(FragmentManager fm, List<NewsDetail> slides) {
        super(fm, slides);
    }
}

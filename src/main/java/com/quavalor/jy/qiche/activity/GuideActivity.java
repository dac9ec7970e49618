/*
 * Shows a three-page guide in a ViewPager. Each page is a NewsDetail holding a drawable id and a
 * show flag. The list is handed to GuideAdapter together with the support fragment manager, which
 * builds the pages.
 */
package com.quavalor.jy.qiche.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.adapter.GuideAdapter;
import com.quavalor.jy.qiche.models.NewsDetail;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends FragmentActivity {
    private ViewPager pager;
    private List<NewsDetail> newsDetails;
    private GuideAdapter guideAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_guide);
        newsDetails = new ArrayList<NewsDetail>();
        NewsDetail newsDetail1 = new NewsDetail();
        newsDetail1.setShow(false);
        newsDetail1.setDrawId(R.drawable.guide_page_one);
        NewsDetail newsDetail2 = new NewsDetail();
        newsDetail2.setShow(false);
        newsDetail2.setDrawId(R.drawable.guide_page_two);
        NewsDetail newsDetail3 = new NewsDetail();
        // Only the last page is flagged true, which marks it apart from the first two for
        // GuideAdapter.
        newsDetail3.setShow(true);
        newsDetail3.setDrawId(R.drawable.guide_page_three);

        newsDetails.add(newsDetail1);
        newsDetails.add(newsDetail2);
        newsDetails.add(newsDetail3);

        pager = (ViewPager) findViewById(R.id.pager);
        guideAdapter = new GuideAdapter(getSupportFragmentManager(), newsDetails);
        pager.setAdapter(guideAdapter);
    }
}

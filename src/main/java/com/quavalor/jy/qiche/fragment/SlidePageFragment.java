/*
 * Shows one picture of a news item as a page, loading it with Picasso from Constant.DOMAIN plus
 * the item's image path, with placeholder and error images. Tapping it opens the full picture
 * viewer when the item allows that.
 */
package com.quavalor.jy.qiche.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.activity.ShowPicActivity;
import com.quavalor.jy.qiche.models.NewsDetail;
import com.squareup.picasso.Picasso;

public class SlidePageFragment extends Fragment implements View.OnClickListener {

    private View view;
    private NewsDetail news;
    private ImageView mImageView;

    /**
     * The item is placed straight into a field, not into the arguments bundle, so a fragment the
     * system rebuilds has null news. The null checks in onCreateView and onClick cover that case.
     */
    public static SlidePageFragment getInstance(NewsDetail data) {
        SlidePageFragment slidePageFragment = new SlidePageFragment();
        slidePageFragment.news = data;
        return slidePageFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_slidepage, null);
        mImageView = (ImageView) view.findViewById(R.id.image);
        mImageView.setOnClickListener(this);
        if (news != null) {
            Picasso.with(getActivity())
                    .load(Constant.DOMAIN + news.getImg())
                    .fit()
                    .placeholder(R.drawable.loading_big_bg)
                    .error(R.drawable.loading_fail_big_bg)
                    .into(mImageView);
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        // The viewer opens only when all three hold: the tap is on the image, news is set and
        // isShow is true. It receives the starting index and the full URL list.
        if (v.getId() == R.id.image && news != null && news.isShow()) {
            Intent intent = new Intent(getActivity(), ShowPicActivity.class);
            intent.putExtra("index", news.getIndex());
            intent.putStringArrayListExtra("urls", news.getStrUrl());
            startActivity(intent);
        }
    }
}

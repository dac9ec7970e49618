/*
 * Shows one guide page: Picasso loads an image from the drawable id in a NewsDetail, and a go
 * button is made visible only on pages whose isShow is true. Tapping it opens MainActivity and
 * finishes the hosting activity.
 */
package com.quavalor.jy.qiche.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.activity.MainActivity;
import com.quavalor.jy.qiche.models.NewsDetail;
import com.squareup.picasso.Picasso;

public class GuideFragment extends Fragment implements View.OnClickListener {

    private NewsDetail news;
    private View view;
    private ImageView ivPage;
    private TextView tvGo;

    /**
     * The page data goes in the arguments, which the system hands back to a fragment it recreates.
     */
    public static GuideFragment getInstance (NewsDetail news) {
        GuideFragment guideFragment = new GuideFragment();
        Bundle args = new Bundle();
        args.putSerializable("news", news);
        guideFragment.setArguments(args);
        return guideFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments are read here, so the fragment must be created through getInstance;
        // otherwise getArguments returns null.
        news = (NewsDetail) getArguments().getSerializable("news");
        view = inflater.inflate(R.layout.guide_page_withbtn, null);
        ivPage = (ImageView) view.findViewById(R.id.iv_page);
        tvGo = (TextView) view.findViewById(R.id.tv_go);
        // Only flagged pages make the button visible and give it a listener; on other pages it
        // keeps the layout's visibility and does nothing when tapped.
        if (news.isShow()) {
            tvGo.setVisibility(View.VISIBLE);
            tvGo.setOnClickListener(this);
        }
        Picasso.with(getActivity()).load(news.getDrawId()).into(ivPage);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_go:
                Intent intent = new Intent(getActivity(), MainActivity.class);
                startActivity(intent);
                // Finishing the guide activity keeps the back button from returning to it.
                getActivity().finish();
                break;
        }
    }

}

/*
 * Shows one image, loaded from Constant.DOMAIN plus the given path, with big loading and failure
 * drawables. Tapping the surrounding layout finishes the host activity.
 */
package com.quavalor.jy.qiche.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.R;
import com.squareup.picasso.Picasso;

public class PicsFragment extends Fragment implements View.OnClickListener{

    private String news;
    private View view;
    private ImageView mImageView;
    private RelativeLayout rlLayout;

    /**
     * Keeps the path both in the field and in the arguments Bundle, so it is still available when
     * the system recreates the fragment through the no-argument constructor and the field starts
     * out null.
     */
    public static PicsFragment getInstance(String news){
        PicsFragment f = new PicsFragment();
        f.news = news;
        Bundle args = new Bundle();
        args.putString("news", news);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view =  inflater.inflate(R.layout.fragment_pics, null);
        rlLayout = (RelativeLayout)view.findViewById(R.id.rl_layout);
        mImageView = (ImageView) view.findViewById(R.id.image);
        rlLayout.setOnClickListener(this);
        // Falls back to the arguments only when the field was not set directly, which is the case
        // after the system recreates the fragment.
        if (news == null && getArguments() != null) {
            news = getArguments().getString("news");
        }

        Picasso.with(getActivity())
                .load(Constant.DOMAIN + news)
                .placeholder(R.drawable.loading_big_bg)
                .error(R.drawable.loading_fail_big_bg)
                .into(mImageView);
        return view;
    }

    @Override
    public void onClick(View v) {
         // Only the container layout is registered, so a tap anywhere on it closes the whole
         // screen.
         if ( v.getId() == R.id.rl_layout){
             getActivity().finish();
         }
    }
}

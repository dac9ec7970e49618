/*
 * Full-screen image viewer that loads one picture with Picasso from either a Uri extra or a local
 * file path extra, showing placeholder and failure drawables, and closes when the surrounding
 * layout is tapped.
 */
package com.quavalor.jy.qiche.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quavalor.jy.qiche.R;
import com.squareup.picasso.Picasso;

/**
 * 显示大图
 *
 */
public class ShowLargePicActivity extends FragmentActivity implements View.OnClickListener {

    private Context context;

    private Uri uri;
    private String filePath;

    /**
     * 显示图片
     */
    private ImageView mImageView;

    private RelativeLayout rlLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_large_pic);
        context = this;
        rlLayout = (RelativeLayout) findViewById(R.id.rl_layout);
        mImageView = (ImageView) findViewById(R.id.image);
        rlLayout.setOnClickListener(this);

        Intent intent = getIntent();

        // The "url" extra wins when both extras are present; if neither is present nothing is
        // loaded and the image view stays empty.
        if(intent.hasExtra("url")){
            uri = intent.getParcelableExtra("url");
            Picasso
                    .with(context)
                    .load(uri)
                    .placeholder(R.drawable.loading_big_bg)
                    .error(R.drawable.loading_fail_big_bg)
                    .into(mImageView);
        }else if(intent.hasExtra("filepath")){
            filePath = intent.getStringExtra("filepath");
            Picasso
                    .with(context)
                    .load("file://"+filePath)
                    .placeholder(R.drawable.loading_big_bg)
                    .error(R.drawable.loading_fail_big_bg)
                    .into(mImageView);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only rl_layout is registered with this listener, so a click reaching it finishes the
        // activity.
        if (id == R.id.rl_layout) {
            finish();
        }
    }
}

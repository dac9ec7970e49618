/*
 * Shows a swipeable set of pictures. onCreate reads the "urls" string list and the starting
 * "index" from the launching intent, then initView gives the list to a PicsAdapter on the
 * ViewPager and moves to that index.
 */
package com.quavalor.jy.qiche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.adapter.PicsAdapter;

import java.util.ArrayList;

public class ShowPicActivity extends FragmentActivity {

    private ViewPager pager;
    private PicsAdapter picsAdapter;
    private Intent intent;
    private int index;
    private ArrayList<String> urlStrs;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_pic);

        intent = getIntent();
        // index is read only when "urls" is present. Without it, urlStrs stays null and initView
        // leaves the pager with no adapter.
        if (intent.hasExtra("urls")) {
         urlStrs   = intent.getStringArrayListExtra("urls");
         index = intent.getIntExtra("index", 0);
        }
        initView();
    }

    private void initView() {
        pager = (ViewPager) findViewById(R.id.pager);
        if (urlStrs != null){
            picsAdapter = new PicsAdapter(getSupportFragmentManager(), urlStrs);
            pager.setAdapter(picsAdapter);
            pager.setCurrentItem(index);
        }

    }
}

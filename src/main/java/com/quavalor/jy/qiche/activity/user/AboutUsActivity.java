/*
 * About-us screen: it sets the title bar, finds the logo, version, about and service-phone views,
 * and registers this activity for clicks on the service-phone and user-terms rows. Tapping the
 * phone row opens the dialer prefilled with the number shown on screen.
 */
package com.quavalor.jy.qiche.activity.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavalor.jy.qiche.BaseActivity;
import com.quavalor.jy.qiche.R;

/**
 * 关于我们页面
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "AboutUsActivity";
    private ImageView logoIv;
    private TextView versionTv, aboutTv, servicePhoneTx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        initBase();
        initView();
    }

    private void initBase() {
        // context is inherited from BaseActivity; it is set here before anything else uses it.
        context = this;
        showTitleView(R.string.setting_about_us);
        showBackView();
        showStatusView();

        logoIv = (ImageView) findViewById(R.id.logo_iv);
        versionTv = (TextView) findViewById(R.id.version_tv);
        aboutTv = (TextView) findViewById(R.id.about_tv);
        servicePhoneTx = (TextView) findViewById(R.id.service_phone_tx);
    }

    private void initView() {
        findViewById(R.id.lay_service_phone).setOnClickListener(this);
        findViewById(R.id.lay_user_terms).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick.v = " + v);
        switch (v.getId()) {
            case R.id.lay_service_phone:
                // The number is read from the visible text, so whatever the layout shows is what
                // gets dialed.
                String phoneNumber = servicePhoneTx.getText().toString();
                Uri uri = Uri.parse("tel:" + phoneNumber);
                // ACTION_DIAL only fills in the dialer and the user places the call, so no call
                // permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(uri);
                startActivity(intent);
                break;
        }
    }
}

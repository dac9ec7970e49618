package com.quavalor.jy.qiche.activity.store;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.quavalor.jy.qiche.BaseActivity;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.utils.CustomToast;

/**
 * Navigation to a store: hands the store's position (extras "latitude" and "longitude") to the
 * device's map app as a geo: address and closes.
 */
public class StoreNavigationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The store detail passes the coordinates as they came from the server, text or number.
            String position = extras.get("latitude") + "," + extras.get("longitude");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + position + "?q=" + position));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                CustomToast.showToast(this, getString(R.string.no_map_app));
            }
        }
        finish();
    }
}

/*
 * Displays the activity_modify_order layout with no further setup or title bar helpers.
 */
package com.quavalor.jy.qiche.activity.user;

import android.app.Activity;
import android.os.Bundle;

import com.quavalor.jy.qiche.R;

public class ModifyOrderActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_order);
    }
}

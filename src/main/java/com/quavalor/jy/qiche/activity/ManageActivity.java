/*
 * Screen opened after login for users whose type is not 1; it only inflates activity_manage.
 */
package com.quavalor.jy.qiche.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.quavalor.jy.qiche.R;

public class ManageActivity extends FragmentActivity {

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_manage);
    }
}

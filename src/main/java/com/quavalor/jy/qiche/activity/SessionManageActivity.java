/*
 * Fragment activity that only inflates the session-management layout and adds no logic of its own.
 */
package com.quavalor.jy.qiche.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.quavalor.jy.qiche.R;

/**
 * 会话管理界面。
 */
public class SessionManageActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session_manage);
    }
}

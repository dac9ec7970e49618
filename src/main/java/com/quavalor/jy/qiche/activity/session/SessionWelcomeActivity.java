/*
 * Shows a welcome screen with three consultation choices, each starting the next screen with
 * requestType set to addSession and a staff_type code. The before-purchase choice goes to
 * SelectBrandActivity with staff_type 6; the after-purchase and insurance choices both open
 * ServerStorectivity and differ only in staff_type, 7 versus 8.
 */
package com.quavalor.jy.qiche.activity.session;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.quavalor.jy.qiche.BaseActivity;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.activity.ServerStorectivity;
import com.quavalor.jy.qiche.activity.newcar.SelectBrandActivity;

public class SessionWelcomeActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "SessionWelcomeActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session_welcome);

        initBase();
        initView();
    }

    /**
     * context is set here so that onClick can use it as the source of each launch intent.
     */
    private void initBase() {
        context = this;
        showTitleView(R.string.title_activity_session_welcome);
        showBackView();
        showStatusView();
    }

    private void initView() {
        findViewById(R.id.consult_before_purchase).setOnClickListener(this);
        findViewById(R.id.consult_after_purchase).setOnClickListener(this);
        findViewById(R.id.consult_for_insurance).setOnClickListener(this);
    }

    /**
     * All three branches put the same requestType value, so staff_type is the only extra that
     * differs between them; clicks from any other view match no case and do nothing.
     */
    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick.v = " + v);
        switch (v.getId()) {
            case R.id.consult_before_purchase:
                Intent intent1 = new Intent(context, SelectBrandActivity.class);
                intent1.putExtra("requestType","addSession");
                intent1.putExtra("staff_type", 6);
                startActivity(intent1);
                break;
            case R.id.consult_after_purchase:
                Intent intent2 = new Intent(context, ServerStorectivity.class);
                intent2.putExtra("requestType","addSession");
                intent2.putExtra("staff_type", 7);
                startActivity(intent2);
                break;
            case R.id.consult_for_insurance:
                Intent intent3 = new Intent(context, ServerStorectivity.class);
                intent3.putExtra("requestType","addSession");
                intent3.putExtra("staff_type", 8);
                startActivity(intent3);
                break;
        }
    }
}

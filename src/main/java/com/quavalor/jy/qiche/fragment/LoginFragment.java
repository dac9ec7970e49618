/*
 * Shows two text buttons: one opens the registration activity and the other opens the login
 * activity. The fragment keeps no state beyond those two views.
 */
package com.quavalor.jy.qiche.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.activity.LoginActivity;
import com.quavalor.jy.qiche.activity.RegisterActivity;

public class LoginFragment extends Fragment {

    private TextView loginTv;
    private TextView registerTv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        initView(view);

        return view;
    }

    /**
     * Each listener starts its activity through the fragment and does not finish the host
     * activity, so the new screen opens on top of it.
     */
    private void initView(View v) {
        registerTv = (TextView) v.findViewById(R.id.register_tv);
        loginTv = (TextView) v.findViewById(R.id.login_tv);
        registerTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), RegisterActivity.class));
            }
        });
        loginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        });
    }
}

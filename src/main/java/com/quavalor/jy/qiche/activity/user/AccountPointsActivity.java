/*
 * Shows the user's points and their history, plus a title action that opens the points-rule page.
 * onCreate sets the title and action, looks up the views, attaches the adapter and its click
 * handler, then requests page 1 with 10 entries from UserApiImpl, with this activity as the
 * callback. A success reads total and the entry list under "d", fills the adapter when the list is
 * non-empty and shows the total. A failure toasts the error.
 */
package com.quavalor.jy.qiche.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavalor.jy.qiche.BaseActivity;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.adapter.AccountPointsAdapter;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.UserApiImpl;
import com.quavalor.jy.qiche.models.TitleAction;
import com.quavalor.jy.qiche.models.UserPointsModel;
import com.quavalor.jy.qiche.utils.CustomToast;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户账户中心积分页面
 */
public class AccountPointsActivity extends BaseActivity implements ApiResult {

    private static final String TAG = "AccountPointsActivity";
    private TextView usedPoints;
    private ListView pointsList;
    private AccountPointsAdapter adapter;
    private List<UserPointsModel> pointsModelList;
    /**
     * page and num are never changed here, so only the first 10 entries load; total holds the
     * points figure shown at the top.
     */
    private int page = 1, num = 10, total = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_points);
        initBase();
        initView();
        initData();
    }

    private void initBase() {
        context = this;
        showTitleView(R.string.title_activity_account_points);
        showBackView();
        showStatusView();
        TitleAction titleAction = new TitleAction(10);
        // initView looks this action up by R.id.action, so initBase has to run before initView.
        showAction(titleAction);

        usedPoints = (TextView) findViewById(R.id.used_points);
        // initView needs pointsList for the adapter, so these lookups must happen first.
        pointsList = (ListView) findViewById(R.id.points_list);
    }

    private void initView() {
        View actionView = findViewById(R.id.action);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转至积分规则页面
                Intent intent = new Intent(context, PointsRuleActivity.class);
                startActivity(intent);
            }
        });

        adapter = new AccountPointsAdapter(context);
        pointsList.setAdapter(adapter);
    }

    private void initData() {
        UserApiImpl.getDefault().userGetPoints(page, num, this);
    }

    @Override
    public void onApiSuccess(String flag, JSONObject result) {
        Log.d(TAG, "onApiSuccess.result = " + result);
        try {
            // org.json's getInt truncates a fractional number, so a total of 12.7 would be shown
            // as 12; a missing key throws and skips the rest.
            total = result.getInt("total");
            // The TypeToken keeps the generic element type so Gson builds UserPointsModel objects
            // from the "d" string.
            pointsModelList = new Gson().fromJson(result.getString("d"), new TypeToken<List<UserPointsModel>>() {
            }.getType());
            // A null or empty list leaves the adapter untouched rather than clearing it.
            if (pointsModelList != null && pointsModelList.size() != 0) {
                adapter.setItems(pointsModelList);
            }
            // total is passed as a format argument to the current_points string resource.
            usedPoints.setText(context.getString(R.string.current_points, total));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onApiFailure(String flag, int code, String error) {
        CustomToast.showToast(context, error);
        Log.d(TAG, "onApiFailure.error = " + error);
    }
}

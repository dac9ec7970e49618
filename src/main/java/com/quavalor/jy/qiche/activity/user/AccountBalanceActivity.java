/*
 * Shows the user's account balance and its history. onCreate sets the title, shows a zero-balance
 * placeholder, attaches an empty adapter, then requests page 1 with 20 entries from UserApiImpl,
 * with this activity as the callback. On success it reads total and the entry list under "d",
 * fills the adapter when the list is non-empty and shows the formatted total. On failure it toasts
 * the error message.
 */
package com.quavalor.jy.qiche.activity.user;

import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavalor.jy.qiche.BaseActivity;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.adapter.AccountBalanceAdapter;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.UserApiImpl;
import com.quavalor.jy.qiche.models.UserBalanceModel;
import com.quavalor.jy.qiche.utils.CustomToast;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户账户中心余额页面
 */
public class AccountBalanceActivity extends BaseActivity implements ApiResult {

    private static final String TAG = "AccountBalanceActivity";
    private TextView userBalance;
    private ListView detailsList;
    private AccountBalanceAdapter adapter;
    private List<UserBalanceModel> balanceModelList;
    /**
     * Neither value is changed in this class, so only the first 20 entries are ever requested.
     */
    private int page = 1, num = 20;
    private double total = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_balance);
        initBase();
        initView();
        initData();
    }

    private void initBase() {
        context = this;
        showTitleView(R.string.title_activity_account_balance);
        showBackView();
        showStatusView();
    }

    private void initView() {
        userBalance = (TextView) findViewById(R.id.user_balance);
        detailsList = (ListView) findViewById(R.id.balance_list);
        // Placeholder kept until a successful response replaces it.
        userBalance.setText("现有余额：0元");
        adapter = new AccountBalanceAdapter(context);
        detailsList.setAdapter(adapter);
    }

    private void initData() {
        UserApiImpl.getDefault().userGetBalance(page, num, this);
    }

    @Override
    public void onApiSuccess(String flag, JSONObject result) {
        Log.d(TAG, "onApiSuccess.result = " + result);
        try {
            // If "total" is missing or not a number, JSONException skips the rest, leaving the
            // list and the placeholder text as they were.
            total = result.getDouble("total");
            // The TypeToken keeps the generic element type so Gson builds UserBalanceModel objects
            // from the "d" string.
            balanceModelList = new Gson().fromJson(result.getString("d"), new TypeToken<List<UserBalanceModel>>() {
            }.getType());
            // A null or empty list leaves the adapter untouched rather than clearing it.
            if (balanceModelList != null && balanceModelList.size() != 0) {
                adapter.setItems(balanceModelList);
            }
            // total is passed as a format argument to the current_balance string resource.
            userBalance.setText(context.getString(R.string.current_balance, total));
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

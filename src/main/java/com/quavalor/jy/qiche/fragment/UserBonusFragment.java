/*
 * Shows the user's bonus list for one type, read from the fragment's "type" argument (0 when
 * absent). When the fragment first becomes visible it requests bonuses of that type. onApiSuccess
 * parses the reply's "d" array into the adapter, and an empty reply with no rows shown gives the
 * empty view. A parse error or a failed request shows an error view whose retry calls loadData
 * again.
 */
package com.quavalor.jy.qiche.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.ZZBaseFragment;
import com.quavalor.jy.qiche.adapter.AccountBonusAdapter;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.UserApiImpl;
import com.quavalor.jy.qiche.models.UserBonusModel;
import com.quavalor.jy.qiche.view.xlistview.XListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserBonusFragment extends ZZBaseFragment implements ApiResult, XListView.IXListViewListener {

    private static final String TAG = "UserBonusFragment";
    private static UserBonusFragment mInstance;
    private List<UserBonusModel> orderList;
    private AccountBonusAdapter adapter;
    private XListView listView;
    private Context context;
    private int page = 1;
    private final int size = 8;
    private int type = 0;

    /**
     * Creates one instance on the first call and returns that same instance on every later call.
     */
    public static UserBonusFragment getInstance() {
        if (mInstance == null) {
            mInstance = new UserBonusFragment();
        }
        return mInstance;
    }

    /**
     * Returns a new fragment on every call, so each one can be given its own arguments and
     * therefore its own type.
     */
    public static UserBonusFragment newInstance() {
        return new UserBonusFragment();
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bouns_xlist, null, false);
        listView = (XListView) view.findViewById(R.id.list);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        initData();
        showContent();
        return view;
    }

    private void initData() {
        context = getActivity();
        // Without arguments, type keeps its default of 0.
        Bundle arg = getArguments();
        if (arg != null) {
            type = arg.getInt("type", 0);
        }
        Log.d(TAG, "initData.type = " + type);
        // The adapter must exist before loadData runs, because loadData and onApiSuccess both read
        // its count.
        adapter = new AccountBonusAdapter(context);
        listView.setAdapter(adapter);
    }

    @Override
    public void onUserVisible(boolean firstVisible) {
        super.onUserVisible(firstVisible);
        if (firstVisible) {
            loadData();
        }
    }

    private void loadData() {
        // The loading view appears only while the list is empty, so a retry over shown rows keeps
        // them visible.
        if (adapter.getCount() <= 0) {
            showLoading();
        }
        // The type read from the arguments selects which bonuses the server returns.
        UserApiImpl.getDefault().userGetBonus(type, this);
    }

    @Override
    public void onApiSuccess(String flag, JSONObject result) {
        switch (flag) {
            case "/get_user_bonus_list":
                try {
                    String data = result.getString("d");
                    List<UserBonusModel> tmpList = (new Gson()).fromJson(data, new TypeToken<List<UserBonusModel>>() {
                    }.getType());
                    // A non-empty reply replaces all rows, and orderList keeps the last non-empty
                    // list.
                    if (tmpList.size() > 0) {
                        listView.stopLoadMore();
                        adapter.setItems(tmpList);
                        orderList = tmpList;
                        showContent();
                        Log.d(TAG, "onApiSuccess.orderList = " + orderList);
                    } else if (adapter.getCount() <= 0) {
                        showEmpty(R.mipmap.ic_error_empty, "没有相关内容", "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure shows the error view even when rows are already on screen.
                    onApiFailure(flag, 0, e.getMessage());
                }
                break;
        }
    }

    @Override
    public void onApiFailure(String flag, int code, String error) {
        // The error texts come from the context set in initData.
        String retry = context.getResources().getString(R.string.btn_get_vcode_retry);
        String errorTitle = context.getResources().getString(R.string.error_title_load_data);
        String errorContent = context.getResources().getString(R.string.error_content_no_network);
        showError(R.mipmap.ic_error_no_wifi, errorTitle, errorContent, retry, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        Log.d(TAG, "onActionFailure.error = " + error);
    }

    @Override
    public void onRefresh() {
        Log.d(TAG, "onRefresh: ");
    }

    @Override
    public void onLoadMore() {
        Log.d(TAG, "onLoadMore: ");
    }
}

/*
 * Shows the bonuses a user can still claim, and a tap on a row claims that bonus. When the
 * fragment first becomes visible it requests the available list. onApiSuccess fills both the
 * adapter and bonusList from the reply's "d" array. An empty reply while no rows are shown gives
 * the empty view, and a failure gives an error view whose retry calls loadData again. A tap sends
 * the claim request and removes the row locally at once, so the list and the adapter hold the same
 * rows after each load or tap.
 */
package com.quavalor.jy.qiche.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.ZZBaseFragment;
import com.quavalor.jy.qiche.adapter.AccountBonusAvailableAdapter;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.UserApiImpl;
import com.quavalor.jy.qiche.models.UserBonusModel;
import com.quavalor.jy.qiche.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserBonusAvailableFragment extends ZZBaseFragment implements ApiResult, XListView.IXListViewListener {

    private static final String TAG = "UserBonusAvailable";
    private static UserBonusAvailableFragment mInstance;
    private List<UserBonusModel> bonusList;
    private AccountBonusAvailableAdapter adapter;
    private XListView listView;
    private Context context;
    private int page = 1;
    private final int size = 8;
    private int type = 0;

    /**
     * Creates one instance on the first call, keeps it in the static field and returns that same
     * instance on every later call.
     */
    public static UserBonusAvailableFragment getInstance() {
        if (mInstance == null) {
            mInstance = new UserBonusAvailableFragment();
        }
        return mInstance;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bouns_available_xlist, null, false);
        listView = (XListView) view.findViewById(R.id.list);
        // Both pull gestures are off, so the list only changes through a full load or a tap.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        // initData creates the adapter, and loadData and onApiSuccess both read it through
        // getCount.
        initData();
        // The content view is shown before any load; loadData switches to the loading view only
        // while the adapter is empty.
        showContent();
        return view;
    }

    private void initData() {
        context = getActivity();
        adapter = new AccountBonusAvailableAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "onItemClick.position = " + position);
                // The tap position counts header views, so subtracting them gives the index into
                // bonusList; with one header, tapping position 1 picks bonusList.get(0).
                UserBonusModel bonus = bonusList.get(position - listView.getHeaderViewsCount());
                UserApiImpl.getDefault().userReceiveBonus(bonus.getId(), UserBonusAvailableFragment.this);
                //drop the requested bonus from the list right away
                List<UserBonusModel> tmpBonusList = new ArrayList<>(bonusList);
                // The row is removed from a copy, which then replaces bonusList, instead of
                // editing the list the adapter was last given; remove(Object) drops the first
                // element equal to the tapped bonus.
                tmpBonusList.remove(bonus);
                bonusList = tmpBonusList;
                // The row disappears before the claim reply arrives, and a success reply for
                // "/receive_bonus" only logs.
                adapter.setItems(bonusList);
            }
        });
    }

    @Override
    public void onUserVisible(boolean firstVisible) {
        super.onUserVisible(firstVisible);
        if (firstVisible) {
            loadData();
        }
    }

    private void loadData() {
        // The loading view covers the list only when nothing is shown, so a reload over existing
        // rows keeps them visible.
        if (adapter.getCount() <= 0) {
            showLoading();
        }
        UserApiImpl.getDefault().userGetBonusAvailable(this);
    }

    @Override
    public void onApiSuccess(String flag, JSONObject result) {
        // flag is the request path, and it separates replies to the list request from replies to
        // the claim request, since both use this fragment as their callback.
        switch (flag) {
            case "/get_receive_bonus_list":
                try {
                    // A reply without "d" throws here; when no rows are shown the load error with
                    // retry appears.
                    String data = result.getString("d");
                    // Gson turns the "d" string into a list of UserBonusModel through the
                    // TypeToken's generic type.
                    List<UserBonusModel> tmpList = (new Gson()).fromJson(data, new TypeToken<List<UserBonusModel>>() {
                    }.getType());
                    // A non-empty reply replaces all rows rather than appending, because only one
                    // page is ever requested.
                    if (tmpList.size() > 0) {
                        listView.stopLoadMore();
                        adapter.setItems(tmpList);
                        bonusList = tmpList;
                        showContent();
                        Log.d(TAG, "onApiSuccess.bonusList = " + bonusList);
                    } else if (adapter.getCount() <= 0) {
                        showEmpty(R.mipmap.ic_error_empty, "没有相关内容", "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure shows the error view only when there is nothing on screen to
                    // keep.
                    if (adapter.getCount() <= 0) {
                        onApiFailure(flag, 0, e.getMessage());
                    }
                }
                break;
            case "/receive_bonus":
                Log.d(TAG, "onApiSuccess: receive bouns");
                break;
        }
    }

    @Override
    public void onApiFailure(String flag, int code, String error) {
        // onApiFailure does not check flag, so a failed claim request also shows this load error
        // view. Its retry button reloads the list.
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

    /**
     * This only logs, and no pull gesture is enabled here.
     */
    @Override
    public void onRefresh() {
        Log.d(TAG, "onRefresh: ");
    }

    @Override
    public void onLoadMore() {
        Log.d(TAG, "onLoadMore: ");
    }
}

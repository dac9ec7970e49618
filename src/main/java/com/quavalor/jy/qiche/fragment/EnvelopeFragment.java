/*
 * Shows a list of bonus entries fetched from the user API and lets a tap on a row request that
 * entry. onCreateContentView builds or reuses the view, shows a progress dialog and starts the
 * list request. onApiSuccess then routes each reply by its request path, either appending the
 * fetched items or dropping the tapped row. onItemClick stores the tapped index in pos before
 * sending its request, and the "/receive_bonus" reply removes the row at whatever index pos holds
 * when that reply arrives.
 */
package com.quavalor.jy.qiche.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.ZZBaseFragment;
import com.quavalor.jy.qiche.adapter.MyEnvelopeAdapter;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.UserApiImpl;
import com.quavalor.jy.qiche.models.UserBonusModel;
import com.quavalor.jy.qiche.utils.CustomToast;
import com.quavalor.jy.qiche.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EnvelopeFragment extends ZZBaseFragment implements ApiResult,AdapterView.OnItemClickListener{


    private XListView list;

    private List<UserBonusModel> userBonusModels;

    private MyEnvelopeAdapter myEnvelopeAdapter;

    private int pos;
    /**
     * Kept across calls so that a rebuilt fragment view reuses the same inflated layout instead of
     * inflating it again.
     */
    private View contentView;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView != null) {
            // A view can have only one parent, so the cached layout is detached from its old
            // container before it is returned; adding it while still attached would throw.
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
                parent.removeView(contentView);
            }
        } else {
            contentView = inflater.inflate(R.layout.fragment_item_xlist, null, false);
        }
        // Each call replaces the data list and adapter and fetches again, so a rebuilt view starts
        // empty rather than showing its rows twice.
        initBase();
        initView(contentView);
        initData();
        showContent();
        return contentView;
    }

    private void initBase(){
        userBonusModels = new ArrayList<>();
    }

    private void initView(View view){

        list = (XListView) view.findViewById(R.id.list);
        myEnvelopeAdapter = new MyEnvelopeAdapter(getActivity(), userBonusModels);
        list.setPullRefreshEnable(false);
        list.setPullLoadEnable(true);
        list.setAdapter(myEnvelopeAdapter);
        list.setOnItemClickListener(this);
    }

    private void initData(){

        showProgressDialog();
        // 获取用户可领取、领取 优惠券/红包
        UserApiImpl.getDefault().getUserBonusAvailable(2,0,0,this);
    }

    @Override
    public void onApiSuccess(String flag, JSONObject result) {
        hideProgressDialog();
        Gson gson = new Gson();
        switch (flag){
            case "/get_receive_bonus_list":
            List<UserBonusModel> tmpList = gson.fromJson(result.optString("d"), new TypeToken<List<UserBonusModel>>(){}.getType());
            // An empty or missing list leaves the rows untouched; when "d" is absent, optString
            // returns an empty string, which Gson parses to null.
            if (tmpList != null && tmpList.size() > 0){
                userBonusModels.addAll(tmpList);
                myEnvelopeAdapter.notifyDataSetChanged();
            }
                break;
            case "/receive_bonus":
                CustomToast.showToast(getActivity(),"领取成功，去我的钱包中查看");
                userBonusModels.remove(pos);
                myEnvelopeAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onApiFailure(String flag, int code, String error) {
        hideProgressDialog();
        CustomToast.showToast(getActivity(),error);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        showProgressDialog();
        // Header rows count as list positions, so with one header a tap at position 3 maps to item
        // 2.
        pos = position - list.getHeaderViewsCount();
        UserApiImpl.getDefault().userReceiveBonus(userBonusModels.get(pos).getId(),this);
    }
}

/*
 * Lists the red envelopes the user can claim and claims one when its row is tapped. Creating the
 * view resets the list and requests it with the current city and brand ids. Both server replies
 * arrive in onApiSuccess and are told apart by their flag. A tap stores the row's list index in
 * pos, and the claim reply removes that row, so pos links the two calls. filterGoods replaces the
 * ids and reloads.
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

/**
 * 可领取红包列表
 */
public class CouponFragment extends ZZBaseFragment implements ApiResult, AdapterView.OnItemClickListener {
    private View contentView;
    private XListView list;

    private MyEnvelopeAdapter myEnvelopeAdapter;
    private List<UserBonusModel> userBonusModels;
    private int pos;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreations, so it is detached from its old parent
        // first; Android refuses to add a view that already has a parent.
        if (contentView != null) {
            ViewGroup vg = (ViewGroup) contentView.getParent();
            if (vg != null) vg.removeView(contentView);
        } else {
            contentView = inflater.inflate(R.layout.fragment_item_xlist, null, false);
        }
        // These run on every creation, so each time the list starts empty and a new adapter is
        // built with it before the request runs.
        initBase();
        initView(contentView);
        initData();

        showContent();
        return contentView;
    }

    private void initBase() {
        userBonusModels = new ArrayList<>();
    }

    private void initView(View view) {
        list = (XListView) view.findViewById(R.id.list);
        myEnvelopeAdapter = new MyEnvelopeAdapter(getActivity(), userBonusModels);
        list.setPullRefreshEnable(false);
        list.setPullLoadEnable(true);
        list.setAdapter(myEnvelopeAdapter);
        list.setOnItemClickListener(this);
    }

    /**
     * Both stay 0 until filterGoods sets them.
     */
    private int cityId;
    private int brandId;
    private void initData() {
        showProgressDialog();
        UserApiImpl.getDefault().getUserBonusAvailable(1,cityId,brandId,this);
    }

    @Override
    public void onApiSuccess(String flag, JSONObject json) {
        hideProgressDialog();
        Gson gson = new Gson();
        switch (flag) {
            case "/get_receive_bonus_list":
                List<UserBonusModel> temp = gson.fromJson(json.optString("d"), new TypeToken<List<UserBonusModel>>() {}.getType());
                // Clearing before refilling means a null or empty "d" leaves the list empty rather
                // than keeping old rows.
                userBonusModels.clear();
                if(temp != null && temp.size()> 0){
                    userBonusModels.addAll(temp);
                }
                myEnvelopeAdapter.notifyDataSetChanged();
                break;
            case "/receive_bonus":
                CustomToast.showToast(getActivity(),"领取成功，去我的钱包中查看");
                // pos is the index saved by the last onItemClick, so this removes the row that was
                // just claimed.
                userBonusModels.remove(pos);
                myEnvelopeAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public void onApiFailure(String flag, int errorCode, String errorMessage) {
        hideProgressDialog();
        CustomToast.showToast(getActivity(),errorMessage);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        showProgressDialog();
        // Adapter positions count header rows, so subtracting them gives the list index; for
        // example, with one header a tap at position 3 claims item 2.
        pos = position - list.getHeaderViewsCount();
        UserApiImpl.getDefault().userReceiveBonus(userBonusModels.get(pos).getId(),this);
    }
    /**
     * Reads the same city_id and brand_id keys the filter panel's OK action writes; a missing key
     * becomes 0, then the list reloads.
     */
    public void filterGoods(Bundle filter) {
        cityId = filter.getInt("city_id", 0);
        brandId = filter.getInt("brand_id", 0);
        initData();
    }

}

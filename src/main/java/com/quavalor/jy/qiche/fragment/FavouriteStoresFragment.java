/*
 * Builds an XListView of stores with both pull gestures turned off, backed by a StoreListAdapter
 * created from the hosting activity.
 */
package com.quavalor.jy.qiche.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.adapter.StoreListAdapter;
import com.quavalor.jy.qiche.models.StoreModel;
import com.quavalor.jy.qiche.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

public class FavouriteStoresFragment extends Fragment{

    private XListView listView;
    private Context context;

    private List<StoreModel> modelList;
    private StoreListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Passing container with false gives the list layout parameters from the parent, while
        // attaching is left to the fragment manager, which adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_item_xlist,container,false);
        listView = (XListView)view;
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        initData();
        return view;
    }

    private void initData(){
        // getActivity is read here because the fragment is already attached when onCreateView
        // runs, and the adapter needs a context when it is created.
        context = getActivity();
        modelList = new ArrayList<>();
        adapter = new StoreListAdapter(context,true);
        listView.setAdapter(adapter);
    }

}

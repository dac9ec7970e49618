/*
 * Fetches one store's cars of a series from NewCarApiImpl when the view is built and shows them in
 * a ListView. store_type chooses between the new-car and the used-car request. The reply's d array
 * is parsed with Gson, sorted by StoreNameComparator and copied into the list the adapter already
 * holds, so a click at a position reads the same car the adapter shows. The click is passed on
 * only while an attached host implements the listener.
 */
package com.quavalor.jy.qiche.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.adapter.CarListAdapter;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.NewCarApiImpl;
import com.quavalor.jy.qiche.models.CarItemModel;
import com.quavalor.jy.qiche.utils.CustomToast;
import com.quavalor.jy.qiche.utils.StoreNameComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Cars of one series grouped by store (arguments store_id, series_id, and store_type 1 for new
 * cars, else used ones). A picked car goes to the host as the Uri "car:&lt;id&gt;".
 */
public class CarListFragment extends Fragment implements ApiResult {

    private OnFragmentInteractionListener mListener;
    /**
     * Backs both the adapter and the click handler. It is refilled in place rather than replaced,
     * so the adapter keeps seeing the current cars.
     */
    private List<CarItemModel> cars = new ArrayList<>();
    private CarListAdapter adapter;

    public static CarListFragment newInstance(int storeId, int seriesId, int storeType) {
        CarListFragment fragment = new CarListFragment();
        Bundle args = new Bundle();
        args.putInt("store_id", storeId);
        args.putInt("series_id", seriesId);
        args.putInt("store_type", storeType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener still shows the list, but clicks on it are
        // ignored.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.fragment_item_list, container, false);
        adapter = new CarListAdapter(getActivity(), cars);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    // For a car with id 42 the host receives the Uri car:42, with the id as the
                    // scheme-specific part.
                    mListener.onFragmentInteraction(Uri.fromParts("car", String.valueOf(cars.get(position).getId()), null));
                }
            }
        });
        Bundle args = getArguments();
        if (args != null) {
            int storeId = args.getInt("store_id");
            int seriesId = args.getInt("series_id");
            // A missing store_type counts as 1, so the new-car list is requested.
            if (args.getInt("store_type", 1) == 1) {
                NewCarApiImpl.getDefault().getCarList(storeId, seriesId, this);
            } else {
                NewCarApiImpl.getDefault().getSecondHandCarList(storeId, seriesId, this);
            }
        }
        return listView;
    }

    @Override
    public void onApiSuccess(String flag, JSONObject result) {
        // When d is absent, optString yields an empty string, which Gson reads as null, so the
        // shown list is left as it was.
        List<CarItemModel> data = new Gson().fromJson(result.optString("d"), new TypeToken<List<CarItemModel>>() {
        }.getType());
        if (data != null) {
            // CarListAdapter heads each store's first car, so the cars must be in store order.
            Collections.sort(data, new StoreNameComparator());
            cars.clear();
            cars.addAll(data);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onApiFailure(String flag, int code, String error) {
        // Only a toast is shown; the list keeps its previous contents.
        CustomToast.showToast(getActivity(), error);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

/*
 * Fetches one brand's series through NewCarApiImpl.getCarModels when the view is built and shows
 * them with SeriesSortAdapter in a ListView. The reply's d array replaces the contents of the list
 * the adapter holds. A click passes that position's series id, as a string, to the attached host
 * when it implements the listener.
 */
package com.quavalor.jy.qiche.fragment;

import android.content.Context;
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
import com.quavalor.jy.qiche.adapter.SeriesSortAdapter;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.NewCarApiImpl;
import com.quavalor.jy.qiche.models.SeriesModel;
import com.quavalor.jy.qiche.utils.CustomToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Series of one brand (arguments brand_id, and is_on_sale 1 for new cars, 0 for used ones). The
 * picked series' id goes to the host through OnFragmentInteractionListener.
 */
public class SelectCarFragment extends Fragment implements ApiResult {

    private OnFragmentInteractionListener mListener;
    /**
     * Shared by the adapter and the click handler and refilled in place, so a click position reads
     * the series the adapter shows.
     */
    private List<SeriesModel> seriesList = new ArrayList<>();
    private SeriesSortAdapter adapter;

    public static SelectCarFragment newInstance(int brandId, int isOnSale) {
        SelectCarFragment fragment = new SelectCarFragment();
        Bundle args = new Bundle();
        args.putInt("brand_id", brandId);
        args.putInt("is_on_sale", isOnSale);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without a listener host the list still loads, but picks go nowhere.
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
        adapter = new SeriesSortAdapter(getActivity(), seriesList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    // A series with id 7 reaches the host as the string "7".
                    mListener.onFragmentInteraction(String.valueOf(seriesList.get(position).getId()));
                }
            }
        });
        Bundle args = getArguments();
        if (args != null) {
            // A missing is_on_sale counts as 1, the new-car list, and a missing brand_id reads as
            // 0. Without arguments nothing is requested and the list stays empty.
            NewCarApiImpl.getDefault().getCarModels(args.getInt("brand_id"), args.getInt("is_on_sale", 1), this);
        }
        return listView;
    }

    @Override
    public void onApiSuccess(String flag, JSONObject result) {
        // An absent d gives an empty string, which Gson reads as null, so the earlier series stay
        // on screen.
        List<SeriesModel> data = new Gson().fromJson(result.optString("d"), new TypeToken<List<SeriesModel>>() {
        }.getType());
        if (data != null) {
            seriesList.clear();
            seriesList.addAll(data);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onApiFailure(String flag, int code, String error) {
        // A failure only shows a toast with the message; the list keeps its contents.
        CustomToast.showToast(getActivity(), error);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String data);
    }
}

/*
 * Shows a paged list of repair records for one car, fetched through RepairApiImpl.
 * onCreateContentView sets up the list, adapter and item clicks through initData, and each time
 * the fragment becomes visible, loadData(1) fetches the first page. onApiSuccess either replaces
 * the list or appends to it depending on the page field, then turns pull-to-load on or off by
 * comparing the loaded count with the server total. onLoadMore advances page and requests the next
 * batch.
 */
package com.quavalor.jy.qiche.fragment;

import android.content.Context;
import android.content.Intent;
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
import com.quavalor.jy.qiche.activity.user.ShowRecordDetailActivity;
import com.quavalor.jy.qiche.adapter.CarMaintainRecordsAdapter;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.RepairApiImpl;
import com.quavalor.jy.qiche.models.MaintainRecordModel;
import com.quavalor.jy.qiche.view.xlistview.XListView;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RepairRecordsFragment extends ZZBaseFragment implements ApiResult, XListView.IXListViewListener {

    private static final String TAG = "RepairRecordsFragment";

    /**
     * Shared instance handed out by getInstance. onDestroy clears it only when the instance being
     * destroyed is this one, while newInstance always builds a separate fragment.
     */
    private static RepairRecordsFragment mInstance;

    private Context context;

    /**
     * Total record count from the "cnt" key, used to decide whether more pages remain.
     */
    private int itemCount = 1;
    private int maxPage = 1;
    /**
     * Page number of the latest request; onApiSuccess reads it to choose between replacing and
     * appending.
     */
    private int page = 1;
    private final int size = 20;

    /**
     * The car defaults to 1 unless the arguments carry "car_id". The record type stays 1 and is
     * passed to both the adapter and the detail screen.
     */
    private int carId = 1;
    private int recordType = 1;

    private List<MaintainRecordModel> recordList;
    private CarMaintainRecordsAdapter adapter;

    private XListView listView;

    public RepairRecordsFragment() {
    }

    public static RepairRecordsFragment getInstance() {
        if (mInstance == null) {
            mInstance = new RepairRecordsFragment();
        }
        return mInstance;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mInstance == this) {
            mInstance = null;
        }
    }

    public static RepairRecordsFragment newInstance(){
        return new RepairRecordsFragment();
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_car_records, null, false);

        listView = (XListView) view.findViewById(R.id.record_list);
        // Both pull actions start disabled. Load-more is switched on only after a reply shows that
        // records remain.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);

        initData();

        showContent();

        return view;
    }

    private void initData() {
        context = getActivity();
        Bundle args = getArguments();
        if (args != null) {
            carId = args.getInt("car_id", 1);
        }

        Log.d(TAG, "initData.carId = " + carId + " recordType = " + recordType);
        adapter = new CarMaintainRecordsAdapter(context, recordType);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "onItemClick.position = " + position);
                // XListView positions count header rows, so the header count is subtracted. With
                // one header, tapping position 1 opens adapter item 0.
                MaintainRecordModel model = (MaintainRecordModel) adapter.getItem(position-listView.getHeaderViewsCount());
                Intent intent = new Intent(context, ShowRecordDetailActivity.class);

                intent.putExtra("car_id", carId);
                intent.putExtra("recordType", recordType);
                intent.putExtra("recordDetail", model);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onUserVisible(boolean firstVisible) {
        super.onUserVisible(firstVisible);
        // Every visible event reloads from page 1, which resets any pages appended before.
        loadData(1);
    }

    private void loadData(int page) {
        // keep the current page in step so results of page 1 replace the list
        this.page = page;
        // The loading screen appears only while the list is empty, so a reload over existing rows
        // keeps them visible.
        if (adapter.getCount() <= 0) {
            showLoading();
        }
        RepairApiImpl.getDefault().getRepairRecordList(page, size, carId, this);
    }

    @Override
    public void onApiSuccess(String flag, JSONObject result) {
        switch (flag) {
            case "/api/repair/record/list":
                try {
                    maxPage = result.getInt("max_page");
                    itemCount = result.getInt("cnt");
                    String data = result.getString("d");
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<MaintainRecordModel>>() {
                    }.getType();

                    List<MaintainRecordModel> tmpList = gson.fromJson(data, type);
                    // With cnt 45 and 20 per page: page 1 holds 20 of 45 and enables load-more,
                    // page 2 holds 40 and keeps it enabled, and page 3 reaches 45 and disables it.
                    if (page > 1) {
                        recordList.addAll(tmpList);
                        // Ends the footer's loading state once the appended rows are in place.
                        listView.stopLoadMore();
                    } else {
                        recordList = tmpList;
                    }
                    if (recordList.size() < itemCount) {
                        listView.setPullLoadEnable(true);
                    } else {
                        listView.setPullLoadEnable(false);
                    }

                    adapter.setItems(recordList);

                    if (adapter.getCount() <= 0) {
                        showEmpty(R.mipmap.ic_error_empty, "没有相关内容", "");
                    } else {
                        showContent();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listView.stopLoadMore();
                    onApiFailure(flag, 0, e.getMessage());
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onApiFailure(String flag, int code, String error) {
        // Builds an error view whose retry button reloads from page 1. It uses the context set in
        // initData.
        String retry = context.getResources().getString(R.string.btn_get_vcode_retry);
        String errorTitle = context.getResources().getString(R.string.error_title_load_data);
        String errorContent = context.getResources().getString(R.string.error_content_no_network);

        showError(R.mipmap.ic_error_no_wifi, errorTitle, errorContent, retry, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(1);
            }
        });

        Log.d(TAG, "onActionFailure.error = " + error);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh is disabled, and this callback only logs.
        Log.d(TAG, "onRefresh: ");
    }

    @Override
    public void onLoadMore() {
        Log.d(TAG, "onLoadMore: ");
        // The page is advanced before the request so that onApiSuccess sees a value above 1 and
        // appends instead of replacing.
        page++;
        loadData(page);
    }
}

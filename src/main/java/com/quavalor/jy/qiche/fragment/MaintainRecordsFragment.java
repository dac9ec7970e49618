/*
 * Shows a car's maintenance records page by page in an XListView with pull refresh disabled. Each
 * time the page becomes visible it requests page 1 through TakeCareApiImpl. The reply's cnt is the
 * total record count, and its d array is parsed into recordList, which is replaced on page 1 and
 * appended to on later pages. Load-more stays on while fewer records are held than cnt, and
 * onLoadMore asks for the next page. A tapped row opens ShowRecordDetailActivity with the car id,
 * the record type and the record.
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
import com.quavalor.jy.qiche.core.api.TakeCareApiImpl;
import com.quavalor.jy.qiche.models.MaintainRecordModel;
import com.quavalor.jy.qiche.view.xlistview.XListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged list of a car's maintenance records (record type 0), the first tab of the car history.
 * Loading starts when the page becomes visible.
 */
public class MaintainRecordsFragment extends ZZBaseFragment implements ApiResult, XListView.IXListViewListener {

    private static final String TAG = "MaintainRecordsFragment";

    /**
     * Cached instance handed out by getInstance. onDestroy clears it only when it is this
     * fragment, so a newer instance stays cached.
     */
    private static MaintainRecordsFragment mInstance;

    private Context context;

    /**
     * Total record count from the last reply's cnt, compared with the records held to decide
     * whether load-more stays on.
     */
    private int itemCount = 1;
    /**
     * Page of the request in flight. onApiSuccess reads it to choose between replacing and
     * appending.
     */
    private int page = 1;
    private final int size = 20;

    /**
     * Stays 1 when no "car_id" argument is given.
     */
    private int carId = 1;
    private int recordType = 0;

    private List<MaintainRecordModel> recordList;
    private CarMaintainRecordsAdapter adapter;

    private XListView listView;

    public static MaintainRecordsFragment getInstance() {
        if (mInstance == null) {
            mInstance = new MaintainRecordsFragment();
        }
        return mInstance;
    }

    @Override
    public void onDestroy() {
        if (mInstance == this) {
            mInstance = null;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_car_records, null, false);
        listView = (XListView) view.findViewById(R.id.record_list);
        // Load-more is switched on once a reply shows more records remain.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(this);
        initData();
        showContent();
        return view;
    }

    private void initData() {
        // context is set here and later used by onApiFailure to read its strings, so failure
        // handling depends on initData having run.
        context = getActivity();
        Bundle args = getArguments();
        if (args != null) {
            carId = args.getInt("car_id", 1);
        }
        adapter = new CarMaintainRecordsAdapter(context, recordType);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // XListView positions count its header views, so those are subtracted to get the
                // adapter index.
                MaintainRecordModel model = adapter.getItem(position - listView.getHeaderViewsCount());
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
        // Each time the page shows it reloads from page 1, so a record added meanwhile appears.
        loadData(1);
    }

    private void loadData(int page) {
        this.page = page;
        // The full-screen loading state appears only while nothing is shown; a later page loads
        // under the existing rows.
        if (adapter.getCount() <= 0) {
            showLoading();
        }
        TakeCareApiImpl.getDefault().getCareRecordList(page, size, carId, this);
    }

    @Override
    public void onApiSuccess(String flag, JSONObject result) {
        switch (flag) {
            case "/api/care/record/list":
                try {
                    // getInt and getString throw JSONException when cnt or d is missing, and the
                    // catch below turns that into the error view.
                    itemCount = result.getInt("cnt");
                    List<MaintainRecordModel> tmpList = new Gson().fromJson(result.getString("d"),
                            new TypeToken<List<MaintainRecordModel>>() {
                            }.getType());
                    // Page 1 replaces the list, later pages are appended.
                    if (page > 1) {
                        recordList.addAll(tmpList);
                        listView.stopLoadMore();
                    } else {
                        recordList = tmpList;
                    }
                    // With cnt 45 and 20 records a page, load-more stays on after page 1 (20 < 45)
                    // and after page 2 (40 < 45). Page 3 brings the total to 45, which turns it
                    // off.
                    listView.setPullLoadEnable(recordList.size() < itemCount);
                    adapter.setItems(recordList);
                    if (adapter.getCount() <= 0) {
                        showEmpty(R.mipmap.ic_error_empty, "没有相关内容", "");
                    } else {
                        showContent();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // stopLoadMore also ends the footer's loading state when the reply could not
                    // be read.
                    listView.stopLoadMore();
                    onApiFailure(flag, 0, e.getMessage());
                }
                break;
        }
    }

    @Override
    public void onApiFailure(String flag, int code, String error) {
        String retry = context.getResources().getString(R.string.btn_get_vcode_retry);
        String errorTitle = context.getResources().getString(R.string.error_title_load_data);
        String errorContent = context.getResources().getString(R.string.error_content_no_network);
        showError(R.mipmap.ic_error_no_wifi, errorTitle, errorContent, retry, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry starts again from page 1, so the list is rebuilt rather than extended.
                loadData(1);
            }
        });
        Log.d(TAG, "onApiFailure.error = " + error);
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        loadData(page + 1);
    }
}

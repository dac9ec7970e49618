/*
 * Shows a paged list of insurance records for one car, fetched from the insurance API 20 records
 * at a time. The car id comes from the car_id argument and defaults to 1; recordType is fixed at 2
 * and is passed to both the adapter and the detail screen. Each time the fragment becomes visible
 * it reloads page 1. onLoadMore requests the next page, and onApiSuccess replaces the list for
 * page 1 or appends for later pages, then sets load-more and the content, empty or error state.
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
import com.quavalor.jy.qiche.core.api.InsuranceApiImpl;
import com.quavalor.jy.qiche.models.MaintainRecordModel;
import com.quavalor.jy.qiche.view.xlistview.XListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InsuranceRecordsFragment extends ZZBaseFragment implements ApiResult, XListView.IXListViewListener {

    /**
     * Shared instance returned by getInstance. Only that same instance clears it in onDestroy, so
     * destroying a copy made by newInstance leaves it in place.
     */
    private static InsuranceRecordsFragment mInstance;
    private XListView listView;
    private CarMaintainRecordsAdapter adapter;
    private List<MaintainRecordModel> recordList;
    /**
     * Filled from the cnt and max_page response fields. Only itemCount decides whether load-more
     * stays on.
     */
    private int itemCount = 1;
    private int maxPage = 1;
    private int page = 1;
    private final int size = 20;
    private Context context;
    private int carId = 1;
    private int recordType = 2;

    private static final String TAG = "InsuranceRecords";

    public static InsuranceRecordsFragment getInstance() {
        if (mInstance == null) {
            mInstance = new InsuranceRecordsFragment();
        }
        return mInstance;
    }

    public static InsuranceRecordsFragment newInstance() {
        return new InsuranceRecordsFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mInstance == this) {
            mInstance = null;
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_car_records, null, false);
        listView = (XListView) view.findViewById(R.id.record_list);
        //加载更多，隐藏
        listView.setPullLoadEnable(false);

        //刷新，隐藏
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
                // List positions include header views, so the header count is subtracted to get
                // the adapter index.
                MaintainRecordModel model = (MaintainRecordModel) adapter.getItem(position - listView.getHeaderViewsCount());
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
        // Always page 1, so returning to the fragment rebuilds the list from the first page.
        loadData(1);
    }

    private void loadData(int page) {
        // keep the current page in step so the result is replaced or appended correctly
        this.page = page;
        // The full-screen loading state appears only while the adapter is empty. Later pages load
        // beneath the visible list.
        if (adapter.getCount() <= 0) {
            showLoading();
        }
        //保险加载数据
        InsuranceApiImpl.getDefault().insuranceRecordList(carId, page, size, this);
    }

    @Override
    public void onApiSuccess(String flag, JSONObject result) {
        switch (flag) {
            //保险加载数据
            case "/api/insurance/record/list":
                try {
                    // getInt and getString throw when a field is missing, which sends the response
                    // to the catch block and the error screen.
                    maxPage = result.getInt("max_page");
                    itemCount = result.getInt("cnt");
                    String data = result.getString("d");
                    List<MaintainRecordModel> tmpList = new Gson().fromJson(data, new TypeToken<List<MaintainRecordModel>>() {
                    }.getType());

                    // Page 1 replaces the list, so later pages are only appended after a first
                    // page has set recordList.
                    if (page > 1) {
                        recordList.addAll(tmpList);
                        listView.stopLoadMore();
                    } else {
                        recordList = tmpList;
                    }

                    // Enabled while fewer records are loaded than "cnt". With cnt 45 and size 20,
                    // pages 1 and 2 leave 20 and 40 loaded, so load-more stays on. It is switched
                    // off once all records are loaded.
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
                    // Ends any load-more spinner before the failure screen replaces the list.
                    listView.stopLoadMore();
                    onApiFailure(flag, 0, e.getMessage());
                }
                break;
        }
    }

    @Override
    public void onApiFailure(String flag, int code, String error) {
        // Every failure, including a parse error passed on from onApiSuccess, shows the no-network
        // screen. Its retry button reloads page 1.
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
        // Only logs, since pull-to-refresh is switched off in onCreateContentView.
        Log.d(TAG, "onRefresh: ");
    }

    @Override
    public void onLoadMore() {
        Log.d(TAG, "onLoadMore: ");
        // Incremented here and stored again by loadData. With page 2 loaded, the next call
        // requests page 3.
        page++;
        loadData(page);
    }
}

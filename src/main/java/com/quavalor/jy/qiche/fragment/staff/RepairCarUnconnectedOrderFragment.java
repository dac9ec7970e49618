/*
 * Shows a paged, pull-to-refresh list of staff repair orders for the status given in the fragment
 * arguments, with a total-count line above it. loadData asks the repair API for chunks of
 * REFRESH_ITEM orders. Page 1 replaces the adapter contents and shows the content view, while
 * later pages are appended. pageIdx remembers the last page that returned rows, so onLoadMore asks
 * for the next one. Tapping an order opens its detail screen; only for status 1 is the result
 * awaited, and an OK result with a position removes that order locally and flags status 2 for
 * reload through the base class bitmask.
 */
package com.quavalor.jy.qiche.fragment.staff;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.activity.repair.RepairOrderDetailActivity;
import com.quavalor.jy.qiche.adapter.StaffRepairCarOrderAdapter;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.RepairApiImpl;
import com.quavalor.jy.qiche.models.StaffNCOrderListItem;
import com.quavalor.jy.qiche.utils.CustomToast;
import com.quavalor.jy.qiche.view.xlistview.XListView;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public class RepairCarUnconnectedOrderFragment extends StaffBaseFragment implements XListView.IXListViewListener {

    private static final String TAG = "RepairCarUnconnected";

    /**
     * Shared instance for getInstance, created on its first call; newInstance ignores it and
     * returns a new fragment every time.
     */
    private static RepairCarUnconnectedOrderFragment mInstance;

    private TextView orderNumTv;
    private XListView listView;
    private Context context;

    private StaffRepairCarOrderAdapter adapter;
    /**
     * Last page that returned rows. onLoadMore requests pageIdx + 1, and an empty later page
     * leaves it unchanged, so the same page is asked for again next time.
     */
    private int pageIdx = 1;
    private int maxPage;
    /**
     * Page size sent with each request, also compared with the returned row count to decide
     * whether load-more stays enabled.
     */
    private final int REFRESH_ITEM = 20;
    private int titleId;
    /**
     * Total order count as last reported by the server in "cnt", lowered by one for each order
     * removed locally.
     */
    private int orderSum;
    /**
     * Order status filter from the arguments; the base class also uses it as the bit index in the
     * shared refresh mask.
     */
    private int status = 0;

    private static final int REQUEST_CODE_CONTACT = 1;

    public static RepairCarUnconnectedOrderFragment getInstance() {
        if (mInstance == null) {
            mInstance = new RepairCarUnconnectedOrderFragment();
        }
        return mInstance;
    }

    public static RepairCarUnconnectedOrderFragment newInstance() {
        return new RepairCarUnconnectedOrderFragment();
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_staff_order_item_xlist, null, false);
        listView = (XListView) view.findViewById(R.id.list);
        orderNumTv = (TextView) view.findViewById(R.id.order_num_tv);

        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setPullRefreshEnable(true);

        // Runs after listView is assigned, since initData sets its adapter and click listener.
        initData();

        return view;
    }

    private void initData() {
        context = getActivity();

        Bundle bundle = getArguments();
        if (bundle != null) {
            status = bundle.getInt("status", 0);
            titleId = bundle.getInt("titleId", 0);
        }
        Log.d(TAG, "initData.status = " + status);

        adapter = new StaffRepairCarOrderAdapter(context);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "onItemClick.view = " + view);
                // XListView positions count its header rows, so the header count is subtracted to
                // get the adapter index.
                StaffNCOrderListItem model = (StaffNCOrderListItem)adapter.getItem(position - listView.getHeaderViewsCount());
                Intent intent = new Intent(context, RepairOrderDetailActivity.class);
                intent.putExtra("status", status);
                intent.putExtra("titleId", titleId);
                intent.putExtra("order_no", model.getOrder_no());

                // Only status 1 waits for a result, and it sends the adapter index along so the
                // detail screen can return it to onActivityResult.
                if(status == 1){
                    intent.putExtra("position", position - listView.getHeaderViewsCount());
                    startActivityForResult(intent,REQUEST_CODE_CONTACT);
                }else {
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(requestCode == REQUEST_CODE_CONTACT && resultCode == Activity.RESULT_OK){
            int position = data.getIntExtra("position", -1);
            if(position >= 0){
                // The order is dropped here without a reload. Bit 2 of the host's mask is then set
                // (value 4), so the status-2 fragment reloads page 1 when next shown.
                removeOrder((StaffNCOrderListItem)adapter.getItem(position));
                refreshStatus(2);
            }
        }
        super.onActivityResult(requestCode,resultCode,data);
    }

    private void removeOrder(StaffNCOrderListItem model){
        List items = adapter.getItems();
        for (Object obj : items) {
            if(obj.equals(model)){
                // The loop breaks right after removing, so the for-each iterator never advances
                // over the changed list, which would throw ConcurrentModificationException.
                items.remove(model);
                break;
            }
        }
        adapter.notifyDataSetChanged();

        orderSum -= 1;
        orderNumTv.setText(getResources().getString(R.string.staff_order_num, orderSum, getResources().getString(titleId)));
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public void loadData(final int page) {
        RepairApiImpl.getDefault().staffRepairOrderList(page, REFRESH_ITEM, status, new ApiResult() {

            @Override
            public void onApiSuccess(String flag, JSONObject result) {

                // Page numbers above 1 come from load-more, and page 1 comes from refresh or first
                // display; each branch stops its own indicator.
                if (page > 1) {
                    listView.stopLoadMore();
                } else {
                    listView.stopRefresh();
                    showContent();
                }

                Type type = new TypeToken<List<StaffNCOrderListItem>>() {
                }.getType();

                int max_page = result.optInt("max_page");

                orderSum = result.optInt("cnt");
                // The count line is rebuilt on every page from the server total and the title
                // string resource from the arguments.
                orderNumTv.setText(context.getResources().getString(R.string.staff_order_num, orderSum, context.getResources().getString(titleId)));

                String data = result.optString("d");
                // optString gives an empty string when "d" is missing, and Gson turns that into
                // null, which the next check handles like an empty page.
                List<StaffNCOrderListItem> tmpList = new Gson().fromJson(data, type);
                if (tmpList != null && tmpList.size() > 0) {
                    if (page > 1) {
                        adapter.addItems(tmpList);
                    } else {
                        adapter.setItems(tmpList);
                    }
                    pageIdx = page;
                    // Load-more stays on after a full page or once past page 1. With 20 per page,
                    // a first page of 12 rows turns it off, a first page of 20 keeps it on, and a
                    // third page of 5 still keeps it on.
                    listView.setPullLoadEnable(tmpList.size() == REFRESH_ITEM || pageIdx > 1);
                } else {
                    // An empty later page gives the no-more toast and keeps the loaded list; an
                    // empty first page shows the empty view.
                    if (page > 1) {
                        showToast(context.getResources().getString(R.string.toast_no_more_content));
                    } else {
                        showEmpty(R.mipmap.ic_error_empty, "没有相关内容", "");
                    }
                }
            }

            @Override
            public void onApiFailure(String flag, int code, String error) {
                // Every failure shows the server error text, but only a failed first page replaces
                // the list with the retry screen.
                CustomToast.showToast(context, error);
                if (page > 1) {
                    listView.stopLoadMore();
                } else {
                    listView.stopRefresh();

                    String text = context.getResources().getString(R.string.btn_get_vcode_retry);
                    String title = context.getResources().getString(R.string.error_title_load_data);
                    String content = context.getResources().getString(R.string.error_content_no_network);
                    showError(R.mipmap.ic_error_no_wifi, title, content, text, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showLoading();
                            // Retries the page that failed, which is always page 1 here.
                            loadData(page);
                        }
                    });
                }
                Log.d(TAG, "onActionFailure.error = " + error);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Pull-down refresh always restarts from page 1 behind the loading view.
        showLoading();
        loadData(1);
    }

    @Override
    public void onLoadMore() {
        loadData(pageIdx + 1);
    }
}

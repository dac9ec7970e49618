/*
 * Shows a staff member's agency orders for one status, 20 per page, with pull-to-refresh and
 * pull-to-load-more. status and titleId come from the fragment arguments, and the header shows the
 * "cnt" total alongside the string resource titleId. loadData(page) replaces the rows for page 1,
 * appends rows for later pages and records pageIdx, so onLoadMore asks for pageIdx + 1. A tap
 * opens the order detail; for status 1 it is started for a result. A RESULT_OK reply carrying the
 * row's position removes that row, lowers the count and calls refreshStatus(2).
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
import com.quavalor.jy.qiche.activity.agency.AgencyOrderDetailActivity;
import com.quavalor.jy.qiche.adapter.StaffAgentServiceOrderAdapter;
import com.quavalor.jy.qiche.core.api.AgencyApiImpl;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.models.StaffNCOrderListItem;
import com.quavalor.jy.qiche.utils.CustomToast;
import com.quavalor.jy.qiche.view.xlistview.XListView;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public class AgentServiceUnconnectedOrderFragment extends StaffBaseFragment implements XListView.IXListViewListener {
    private static final String TAG = "AgentServiceUnconnected";
    private static AgentServiceUnconnectedOrderFragment mInstance;
    private StaffAgentServiceOrderAdapter adapter;
    private XListView listView;
    private Context context;
    private int status = 0;
    private static final int REQUEST_CONTACT = 1;
    private int pageIdx = 1;
    /**
     * Page size for each request; a full page of 20 keeps load-more enabled.
     */
    private final int REFRESH_ITEM = 20;
    private int orderSum;
    private TextView orderNumTv;
    private int titleId;
    private int maxPage;

    public static AgentServiceUnconnectedOrderFragment getInstance() {
        if (mInstance == null) {
            mInstance = new AgentServiceUnconnectedOrderFragment();
        }
        return mInstance;
    }

    public static AgentServiceUnconnectedOrderFragment newInstance() {
        return new AgentServiceUnconnectedOrderFragment();
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_staff_order_item_xlist, null, false);
        listView = (XListView) view.findViewById(R.id.list);
        orderNumTv = (TextView) view.findViewById(R.id.order_num_tv);
        listView.setPullLoadEnable(true);
        // Registering this fragment as the listener routes the pull gestures to onRefresh and
        // onLoadMore.
        listView.setXListViewListener(this);
        listView.setPullRefreshEnable(true);
        initData();
        return view;
    }

    private void initData() {
        context = getActivity();
        Bundle arg = getArguments();
        if (arg != null) {
            status = arg.getInt("status", 0);
            // The title resource id is read under the key "titleIds" and defaults to 0.
            titleId = arg.getInt("titleIds", 0);
        }
        Log.d(TAG, "initData.status = " + status);
        adapter = new StaffAgentServiceOrderAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "onItemClick.view = " + view);
                // Subtracting the header views gives the adapter index; the same index is sent as
                // "position" so onActivityResult can find the row again.
                StaffNCOrderListItem orderListItem = (StaffNCOrderListItem) adapter.getItem(position - listView.getHeaderViewsCount());
                Intent intent = new Intent(context, AgencyOrderDetailActivity.class);
                intent.putExtra("status", status);
                intent.putExtra("titleId", titleId);
                intent.putExtra("order_no", orderListItem.getOrder_no());
                // Only status 1 waits for a result, so only that status can remove a row after the
                // detail screen closes.
                if (status == 1) {
                    intent.putExtra("position", position - listView.getHeaderViewsCount());
                    startActivityForResult(intent, REQUEST_CONTACT);
                } else {
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void loadData(final int page) {
        AgencyApiImpl.getDefault().staffAgencyOrderList(page, REFRESH_ITEM, status, new ApiResult() {
            @Override
            public void onApiSuccess(String flag, JSONObject result) {
                // A later page ends the load-more footer, while page 1 ends the refresh and
                // switches to the content view.
                if (page > 1) {
                    listView.stopLoadMore();
                } else {
                    listView.stopRefresh();
                    showContent();
                }
                Type type = new TypeToken<List<StaffNCOrderListItem>>() {
                }.getType();
                // max_page and cnt are read with opt calls, so either one becomes 0 when missing.
                int maxPage = result.optInt("max_page");
                orderSum = result.optInt("cnt");
                orderNumTv.setText(context.getResources().getString(R.string.staff_order_num, orderSum, context.getResources().getString(titleId)));
                String data = result.optString("d");
                List<StaffNCOrderListItem> tmpList = (new Gson()).fromJson(data, type);
                // The null check covers a reply whose "d" is missing, since optString then yields
                // an empty string and Gson returns null for it.
                if (tmpList != null && tmpList.size() > 0) {
                    if (page > 1) {
                        adapter.addItems(tmpList);
                    } else {
                        adapter.setItems(tmpList);
                    }
                    // pageIdx moves only on a non-empty page; if page 3 comes back empty, pageIdx
                    // stays 2 and the next load-more asks for page 3 again.
                    pageIdx = page;
                    // Load-more stays on after a full page or after any later page. A first page
                    // of 20 enables it, a first page of 7 disables it, and page 2 with 5 rows
                    // keeps it on.
                    listView.setPullLoadEnable(tmpList.size() == REFRESH_ITEM || pageIdx > 1);
                } else {
                    // An empty later page at or past max_page only shows a toast. Any other empty
                    // reply shows the empty view; for example, page 2 with max_page 5 does so.
                    if (page > 1 && page >= maxPage) {
                        showToast(context.getResources().getString(R.string.toast_no_more_content));
                    } else {
                        showEmpty(R.mipmap.ic_error_empty, "没有相关内容", "");
                    }
                }
            }

            @Override
            public void onApiFailure(String flag, int code, String error) {
                // Every failure shows a toast, and a failed first page also swaps in the error
                // view with a retry button.
                CustomToast.showToast(context, error);
                if (page > 1) {
                    listView.stopLoadMore();
                } else {
                    listView.stopRefresh();
                    String retry = context.getResources().getString(R.string.btn_get_vcode_retry);
                    String errorTitle = context.getResources().getString(R.string.error_title_load_data);
                    String errorContent = context.getResources().getString(R.string.error_content_no_network);
                    showError(R.mipmap.ic_error_no_wifi, errorTitle, errorContent, retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showLoading();
                            // Retries page 1, the page whose failure showed this view.
                            loadData(1);
                        }
                    });
                }
                Log.d(TAG, "onActionFailure.error = " + error);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CONTACT && resultCode == Activity.RESULT_OK) {
            int position = data.getIntExtra("position", -1);
            if (position >= 0) {
                // position is the adapter index this fragment put in the intent when the row was
                // tapped.
                removeOrder((StaffNCOrderListItem) adapter.getItem(position));
                refreshStatus(2);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void removeOrder(StaffNCOrderListItem order) {
        List<StaffNCOrderListItem> items = adapter.getItems();
        // The loop stops right after removing the first equal item, because continuing a for-each
        // over a list that has just been changed would throw ConcurrentModificationException.
        for (StaffNCOrderListItem tmp : items) {
            if (tmp.equals(order)) {
                items.remove(order);
                break;
            }
        }
        //通知Adpater 数据改变
        adapter.notifyDataSetChanged();
        // The count is lowered locally by one, with no reload, so the header matches the remaining
        // rows.
        orderSum -= 1;
        orderNumTv.setText(getResources().getString(R.string.staff_order_num, orderSum, getResources().getString(titleId)));
    }

    @Override
    public void onRefresh() {
        // A refresh shows the loading view and reloads from page 1, which replaces every row.
        showLoading();
        loadData(1);
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the last one that returned rows.
        loadData(pageIdx + 1);
    }

    @Override
    public int getStatus() {
        return status;
    }
}

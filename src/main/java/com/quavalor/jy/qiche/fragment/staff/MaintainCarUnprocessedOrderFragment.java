/*
 * Shows a paged list of staff orders fetched with TakeCareApiImpl.tcStaffOrderList for one status,
 * and opens TCOrderDetailActivity on tap. status and titleId come from the arguments when the view
 * is built. loadData replaces the rows on page 1 and appends them on later pages, tracking the
 * last filled page in pageIdx. orderSum keeps the total from the server so the header can be
 * lowered locally. For status 1 the detail screen is started for a result, and a RESULT_OK reply
 * with a position removes that row, decrements the header count and calls refreshStatus(2).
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
import com.quavalor.jy.qiche.activity.takecare.TCOrderDetailActivity;
import com.quavalor.jy.qiche.adapter.StaffMaintainCarOrderAdapter;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.TakeCareApiImpl;
import com.quavalor.jy.qiche.models.StaffNCOrderListItem;
import com.quavalor.jy.qiche.utils.CustomToast;
import com.quavalor.jy.qiche.view.xlistview.XListView;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public class MaintainCarUnprocessedOrderFragment extends StaffBaseFragment implements
        XListView.IXListViewListener {

    private static final String TAG = "MaintainCarUnprocessed";
    private XListView listView;
    private StaffMaintainCarOrderAdapter adapter;
    private TextView orderNumTv;
    private Context context;
    private int maxPage;
    /**
     * Last page that returned rows; it starts at 1, so the first onLoadMore asks for page 2.
     */
    private int pageIdx = 1;
    /**
     * Total from cnt in the last successful reply, lowered by one for each order removed after a
     * detail result, and shown in the header text.
     */
    private int orderSum;
    private final int REFRESH_ITEM=20;
    /**
     * Request code used only for status 1 detail screens and checked in onActivityResult.
     */
    private static final int REQUEST_ADD_ITEM = 0X01;

    private int titleId;

    private int status = 0;

    private static MaintainCarUnprocessedOrderFragment mInstance;

    /**
     * Lazily creates one instance, stored in a static field, and hands back that same object on
     * later calls; newInstance builds a fresh fragment instead.
     */
    public static MaintainCarUnprocessedOrderFragment getInstance() {
        if (mInstance == null) {
            mInstance = new MaintainCarUnprocessedOrderFragment();
        }
        return mInstance;
    }

    public static MaintainCarUnprocessedOrderFragment newInstance() {
        MaintainCarUnprocessedOrderFragment fragment = new MaintainCarUnprocessedOrderFragment();
        return fragment;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_staff_order_item_xlist, null, false);
        listView = (XListView) view.findViewById(R.id.list);
        orderNumTv = (TextView) view.findViewById(R.id.order_num_tv);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        // Both pull-to-refresh and load-more are on here, and a pull reloads page 1 through
        // onRefresh.
        listView.setPullRefreshEnable(true);
        // Runs after listView is assigned, because initData attaches the adapter and click
        // listener to it.
        initData();
        return view;
    }

    private void initData() {

        context = getActivity();

        Bundle args = getArguments();
        if (args != null) {
            // Missing arguments leave status and titleId at 0; titleId must be a string resource
            // id for the header text.
            status = args.getInt("status", 0);
            titleId = args.getInt("titleId", 0);
        }

        Log.d(TAG, "initData.status = " + status);

        adapter = new StaffMaintainCarOrderAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "onItemClick.view = " + view);
                // The click position includes header rows, so with one header, position 3 maps to
                // adapter item 2.
                StaffNCOrderListItem model = (StaffNCOrderListItem) adapter.getItem(position - listView.getHeaderViewsCount());
                Intent intent = new Intent(context, TCOrderDetailActivity.class);
                intent.putExtra("titleId", titleId);
                intent.putExtra("status", status);
                intent.putExtra("order_no", model.getOrder_no());
                // Only status 1 orders expect a result, and they carry their adapter index so the
                // reply can name the row to drop.
                if (status == 1) {
                    intent.putExtra("position", position - listView.getHeaderViewsCount());
                    startActivityForResult(intent, REQUEST_ADD_ITEM);
                } else {
                    startActivity(intent);
                }
            }
        });
    }


    @Override
    public void loadData(final int page) {
        TakeCareApiImpl.getDefault().tcStaffOrderList(page, REFRESH_ITEM, status, new ApiResult() {
            @Override
            public void onApiSuccess(String flag, JSONObject result) {
                if (page > 1) {
                    listView.stopLoadMore();
                } else {
                    listView.stopRefresh();
                    showContent();
                }
                Type listType = new TypeToken<List<StaffNCOrderListItem>>(){}.getType();
                int max_page = result.optInt("max_page");
                orderSum = result.optInt("cnt");
                orderNumTv.setText(context.getResources().getString(R.string.staff_order_num,
                        orderSum, context.getResources().getString(titleId)));
                String data = result.optString("d");
                List<StaffNCOrderListItem> tmpList = new Gson().fromJson(data,listType);
                if(tmpList != null && tmpList.size() > 0) {
                    if (page > 1){
                        adapter.addItems(tmpList);
                    } else {
                        adapter.setItems(tmpList);
                    }
                    pageIdx = page;
                    // Load-more stays on for a full page of 20 or any page after the first; a
                    // first page of 12 rows turns it off.
                    listView.setPullLoadEnable(tmpList.size() == REFRESH_ITEM || pageIdx > 1);
                } else {
                    // An empty later page at or past max_page gives a toast and keeps the existing
                    // rows; any other empty reply, such as an empty page 1, shows the empty view.
                    if (page > 1 && page>=max_page) {
                        showToast(context.getResources().getString(R.string.toast_no_more_content));
                    } else {
                        showEmpty(R.mipmap.ic_error_empty, "没有相关内容", "");
                    }
                }
            }

            @Override
            public void onApiFailure(String flag, int code, String error) {
                // Every failure toasts the error, and only a failed first page replaces the screen
                // with the error view and a retry button.
                CustomToast.showToast(context, error);
                if (page > 1){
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
                            // Retries page 1, the page whose failure shows this error.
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
        if (requestCode == REQUEST_ADD_ITEM && resultCode == Activity.RESULT_OK) {

            // A missing position extra yields -1, so no row is removed.
            int position = data.getIntExtra("position", -1);

            if (position >= 0) {

                // Looks up the row by the index captured at click time, removes it, and then calls
                // refreshStatus with status 2.
                removeOrder((StaffNCOrderListItem) adapter.getItem(position));
                refreshStatus(2);
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Drops the first item equal to model from the list that adapter.getItems() returns, stopping
     * at the first match, then redraws and updates the header.
     */
    private void removeOrder(StaffNCOrderListItem model) {

        List items = adapter.getItems();

        for (Object obj: items) {

            if (obj.equals(model)) {
                items.remove(model);
                break;
            }

        }

        adapter.notifyDataSetChanged();
        // The header count drops locally rather than through a reload, so cnt 8 shows 7 after one
        // removal; the count drops even when no row matched.
        orderSum--;
        orderNumTv.setText(getResources().getString(R.string.staff_order_num,
                orderSum, getResources().getString(titleId)));

    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public void onRefresh() {
        showLoading();
        loadData(1);
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the last filled one, so an empty or failed load-more asks for
        // the same page again.
        loadData(pageIdx + 1);
    }
}

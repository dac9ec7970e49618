/*
 * Shows a paged staff list of new-car orders from ncStaffOrderList, filtered by the status and
 * titleId in the fragment arguments. It pages the same way as the manager list: page 1 replaces
 * the adapter items, later pages append, and pageIdx records the last non-empty page for
 * onLoadMore. Unlike that list, a tap picks the screen from each item's own status rather than
 * from the fragment's status. Items with status 1 or 4 open ModifyPriceActivity for a result, and
 * a RESULT_OK reply with a row position removes the row locally and refreshes tab 2.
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
import com.quavalor.jy.qiche.activity.newcar.ModifyPriceActivity;
import com.quavalor.jy.qiche.activity.newcar.NCOrderDetailActivity;
import com.quavalor.jy.qiche.activity.newcar.ReviewPriceActivity;
import com.quavalor.jy.qiche.adapter.StaffNewCarOrderAdapter;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.NewCarApiImpl;
import com.quavalor.jy.qiche.models.StaffNCOrderListItem;
import com.quavalor.jy.qiche.utils.CustomToast;
import com.quavalor.jy.qiche.view.xlistview.XListView;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public class NewCarUnpaidOrderFragment extends StaffBaseFragment implements XListView.IXListViewListener {
    private static final String TAG = "NewCarUnpaidOrder";
    private static final int REQUEST_MANAGER_ACTION = 1;

    /**
     * Shared instance handed out by getInstance; newInstance builds a fresh fragment on every call
     * instead.
     */
    private static NewCarUnpaidOrderFragment mInstance;
    private StaffNewCarOrderAdapter adapter;
    private XListView listView;
    private int maxPage;
    /**
     * Last page that returned items; onLoadMore asks for the one after it, and only a non-empty
     * success moves it forward.
     */
    private int pageIdx = 1;
    /**
     * Page size for each request, also used to tell whether the page just loaded was full.
     */
    private final int REFRESH_ITEM = 20;
    private Context context;

    private TextView orderNumTv;
    private int titleId;
    /**
     * Server total from cnt, shown in orderNumTv and reduced by one when a row is removed locally.
     */
    private int orderSum;

    /**
     * Status from the arguments, defaulting to 0; it filters the request and is passed on to
     * whichever screen a tap opens.
     */
    private int status = 0;

    public static NewCarUnpaidOrderFragment getInstance() {
        if (mInstance == null) {
            mInstance = new NewCarUnpaidOrderFragment();
        }
        return mInstance;
    }

    public static NewCarUnpaidOrderFragment newInstance() {
        return new NewCarUnpaidOrderFragment();
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_staff_order_item_xlist, null, false);

        listView = (XListView) view.findViewById(R.id.list);
        orderNumTv = (TextView) view.findViewById(R.id.order_num_tv);

        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        // Both pull-to-refresh and loading more at the bottom are on, so onRefresh and onLoadMore
        // are both driven by the list.
        listView.setPullRefreshEnable(true);

        initData();

        return view;
    }

    private void initData() {
        context = getActivity();

        // get fragment status
        Bundle args = getArguments();
        if (args != null) {
            status = args.getInt("status", 0);
            titleId = args.getInt("titleId", 0);
        }
        Log.d(TAG, "initData.status = " + status);

        adapter = new StaffNewCarOrderAdapter(context);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "onItemClick.view = " + view);
                // Position includes XListView header views, so the header count is subtracted;
                // with one header, position 1 maps to adapter item 0.
                StaffNCOrderListItem model = (StaffNCOrderListItem) adapter.getItem(position - listView.getHeaderViewsCount());
                Intent intent;
                // Item status 1 and 4 both go to ModifyPriceActivity, 5 goes to
                // NCOrderDetailActivity, and any other value goes to ReviewPriceActivity.
                if (model.getStatus() == 1) {
                    intent = new Intent(context, ModifyPriceActivity.class);
                } else if (model.getStatus() == 4) {
                    intent = new Intent(context, ModifyPriceActivity.class);
                } else if (model.getStatus() == 5) {
                    intent = new Intent(context, NCOrderDetailActivity.class);
                } else {
                    intent = new Intent(context, ReviewPriceActivity.class);
                }
                // The fragment's status, not the item's, is passed on as the status extra.
                intent.putExtra("status", status);
                intent.putExtra("titleId", titleId);
                intent.putExtra("order_no", model.getOrder_no());
                // Only the two ModifyPriceActivity cases wait for a result, carrying the adapter
                // index back through the position extra.
                if (model.getStatus() == 1 || model.getStatus() == 4) {
                    intent.putExtra("position", position - listView.getHeaderViewsCount());
                    startActivityForResult(intent, REQUEST_MANAGER_ACTION);
                } else {
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Drops the first item equal to model from the adapter's list and breaks at once so the loop
     * does not go on over the changed list, then redraws and lowers the shown total by one, even
     * if no item matched.
     */
    private void removeOrder(StaffNCOrderListItem model) {
        List<StaffNCOrderListItem> items = adapter.getItems();
        for (StaffNCOrderListItem item : items) {
            if (item.equals(model)) {
                items.remove(model);
                break;
            }
        }
        adapter.notifyDataSetChanged();
        orderSum = orderSum - 1;
        orderNumTv.setText(getResources().getString(R.string.staff_order_num, orderSum,
                getResources().getString(titleId)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base handler runs first here, before any row is removed.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode ==REQUEST_MANAGER_ACTION) {
            // The position extra is the adapter index sent with the request; when it is absent, -1
            // skips the removal.
            int position = data.getIntExtra("position", -1);
            if (position >= 0) {
                removeOrder((StaffNCOrderListItem) adapter.getItem(position));
                // Tab 2 is always refreshed after a removal; no refreshTab extra is read from the
                // reply.
                refreshStatus(2);
            }
        }
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public void loadData(final int page) {
        // Both callbacks first stop the matching indicator: load-more for pages after the first,
        // refresh for page 1, which also returns to the content view.
        NewCarApiImpl.getDefault().ncStaffOrderList(page, REFRESH_ITEM, status, new ApiResult() {
            @Override
            public void onApiSuccess(String flag, JSONObject result) {
                if (page > 1) {
                    listView.stopLoadMore();
                } else {
                    listView.stopRefresh();
                    showContent();
                }

                Type listType = new TypeToken<List<StaffNCOrderListItem>>() {
                }.getType();

                int max_page = result.optInt("max_page");
                // The total and label update on every success, including an empty page.
                orderSum = result.optInt("cnt");
                orderNumTv.setText(context.getResources().getString(R.string.staff_order_num, orderSum,
                        context.getResources().getString(titleId)));
                String data = result.optString("d");
                // The d field is read as a JSON array; a missing field becomes an empty string,
                // which Gson parses to null, and the check below covers that.
                List<StaffNCOrderListItem> tmpList = new Gson().fromJson(data, listType);

                if (tmpList != null && tmpList.size() > 0) {
                    if (page > 1) {
                        adapter.addItems(tmpList);
                    } else {
                        adapter.setItems(tmpList);
                    }
                    pageIdx = page;
                    // Load-more stays on for a full page or any page past the first: 20 items on
                    // page 1 keep it on, 12 on page 1 turn it off, and 3 on page 3 keep it on.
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
                // Any failure toasts the error text, but only page 1 swaps the list for the error
                // view with its retry button.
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
                            // Retry reloads page 1, since only a first load or refresh shows
                            // this error view.
                            loadData(1);
                        }
                    });
                }
                Log.d(TAG, "onActionFailure.error = " + error);
            }
        });

    }

    @Override
    public void onRefresh() {
        // Shows the loading state before reloading from page 1.
        showLoading();
        loadData(1);
    }

    @Override
    public void onLoadMore() {
        // Requests the page after the last one that returned items.
        loadData(pageIdx + 1);
    }
}

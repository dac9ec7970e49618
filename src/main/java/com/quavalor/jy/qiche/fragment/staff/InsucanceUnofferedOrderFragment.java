/*
 * Shows a paged list of staff insurance orders for one status and opens an order's detail screen
 * on tap. The arguments supply status and titleId, which are read once when the content view is
 * built. loadData fetches pages of 20 through InsuranceApiImpl: page 1 replaces the adapter's rows
 * and a later page appends to them, while pageIdx records the last page that returned rows so that
 * onLoadMore can ask for the next one. For status 1 the detail screen is started for a result, and
 * a RESULT_OK reply with a position removes that row and calls refreshStatus(2).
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
import com.quavalor.jy.qiche.activity.insurance.InsuranceOrderDetailActivity;
import com.quavalor.jy.qiche.adapter.StaffInsuranceOrderAdapter;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.InsuranceApiImpl;
import com.quavalor.jy.qiche.models.StaffNCOrderListItem;
import com.quavalor.jy.qiche.utils.CustomToast;
import com.quavalor.jy.qiche.view.xlistview.XListView;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public class InsucanceUnofferedOrderFragment extends StaffBaseFragment implements
        XListView.IXListViewListener {

    private static final String TAG = "InsucanceUnofferedOrder";
    private XListView listView;
    private StaffInsuranceOrderAdapter adapter;
    private TextView orderNumTv;
    private Context context;
    private int maxPage;
    /**
     * Last page that returned at least one row; it starts at 1, so the first onLoadMore asks for
     * page 2.
     */
    private int pageIdx = 1;
    /**
     * Page size sent with every list request, and compared with a returned page's size to decide
     * whether load-more stays enabled.
     */
    private final int REFRESH_ITEM=20;
    /**
     * Request code used only when status is 1; onActivityResult acts only on replies that carry
     * it.
     */
    private static final int REQUEST_QUOTE = 0X01;

    private int titleId;
    private int status = 0;

    private static InsucanceUnofferedOrderFragment mInstance;

    /**
     * Lazily creates one instance, held in a static field, and returns that same instance on every
     * later call; newInstance returns a new fragment each time.
     */
    public static InsucanceUnofferedOrderFragment getInstance() {
        if (mInstance == null) {
            mInstance = new InsucanceUnofferedOrderFragment();
        }
        return mInstance;
    }

    public static InsucanceUnofferedOrderFragment newInstance() {
        InsucanceUnofferedOrderFragment fragment = new InsucanceUnofferedOrderFragment();
        return fragment;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_staff_order_item_xlist, null, false);
        listView = (XListView) view.findViewById(R.id.list);
        orderNumTv = (TextView) view.findViewById(R.id.order_num_tv);
        // Load-more starts enabled so the first page can be extended, and pull-to-refresh is
        // switched off for this list.
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setPullRefreshEnable(false);
        // Must run after listView is assigned, because initData sets the adapter and the click
        // listener on it.
        initData();
        return view;
    }

    private void initData() {
        context = getActivity();
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments, status and titleId both stay 0; titleId is later passed to
            // getString, so it must be a string resource id once a page loads.
            status = args.getInt("status", 0);
            titleId = args.getInt("titleId", 0);
        }


        Log.d(TAG, "initData.status = " + status);

        adapter = new StaffInsuranceOrderAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "onItemClick.view = " + view);
                // The click position counts XListView header rows, so the header count is
                // subtracted to get the adapter index; with one header, position 3 maps to item 2.
                StaffNCOrderListItem model = (StaffNCOrderListItem) adapter.getItem(position - listView.getHeaderViewsCount());
                Intent intent = new Intent(context, InsuranceOrderDetailActivity.class);
                intent.putExtra("status", status);
                intent.putExtra("titleId", titleId);
                intent.putExtra("isFromStaff", 1);
                intent.putExtra("order_no", model.getOrder_no());
                // Only status 1 orders are opened for a result, and the adapter index travels with
                // the intent so the reply can say which row to drop.
                if (status == 1) {
                    intent.putExtra("position", position - listView.getHeaderViewsCount());
                    startActivityForResult(intent, REQUEST_QUOTE);
                } else {
                    startActivity(intent);
                }

            }
        });

    }

    @Override
    public void loadData(final int page) {
        // page is final so the callbacks can tell a first-page load (stop refresh, show content)
        // from a load-more (stop the footer only).
        InsuranceApiImpl.getDefault().insuranceStaffOrderList(page, REFRESH_ITEM, status, new ApiResult() {
            @Override
            public void onApiSuccess(String flag, JSONObject result) {
                if (page > 1) {
                    listView.stopLoadMore();
                } else {
                    listView.stopRefresh();
                    showContent();
                }
                Type listType = new TypeToken<List<StaffNCOrderListItem>>(){}.getType();
                // optInt gives 0 when max_page is absent.
                int max_page = result.optInt("max_page");
                // The header text is built from the total count in cnt and the title string named
                // by titleId.
                orderNumTv.setText(context.getResources().getString(R.string.staff_order_num,
                        result.optInt("cnt"), context.getResources().getString(titleId)));
                String data = result.optString("d");
                List<StaffNCOrderListItem> tmpList = new Gson().fromJson(data,listType);
                if(tmpList != null && tmpList.size() > 0) {
                    if (page > 1){
                        adapter.addItems(tmpList);
                    } else {
                        adapter.setItems(tmpList);
                    }
                    pageIdx = page;
                    // Load-more stays on when the page came back full or when a later page has
                    // loaded: a first page of 12 rows turns it off, while page 2 with 5 rows
                    // leaves it on.
                    listView.setPullLoadEnable(tmpList.size() == REFRESH_ITEM || pageIdx > 1);
                } else {
                    // An empty later page at or past max_page only shows a toast and keeps the
                    // rows already shown. Any other empty result shows the empty view; for example
                    // page 3 with max_page 3 gives the toast, and page 1 gives the empty view.
                    if (page > 1 && page>=max_page) {
                        showToast(context.getResources().getString(R.string.toast_no_more_content));
                    } else {
                        showEmpty(R.mipmap.ic_error_empty, "没有相关内容", "");
                    }
                }
            }

            @Override
            public void onApiFailure(String flag, int code, String error) {
                // Every failure toasts the error text, but only a failed first page swaps the
                // screen for the error view with a retry button.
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
        // Acts only on a successful reply to the status-1 detail request; a missing position extra
        // reads as -1 and is skipped.
        if (requestCode == REQUEST_QUOTE && resultCode == Activity.RESULT_OK && data != null) {

            int position = data.getIntExtra("position", -1);

            if (position >= 0) {

                // The position is the adapter index captured at click time, so the row is looked
                // up by it before removal, and refreshStatus is then given status 2.
                removeOrder((StaffNCOrderListItem) adapter.getItem(position));
                refreshStatus(2);
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Removes the first item equal to model from the list returned by adapter.getItems() and then
     * redraws; the loop stops at the first match, and with no match the list is left as it was but
     * still redrawn.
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
        // Asks for the page after the last one that returned rows, so an empty or failed load-more
        // retries the same page number on the next pull.
        loadData(pageIdx + 1);
    }
}

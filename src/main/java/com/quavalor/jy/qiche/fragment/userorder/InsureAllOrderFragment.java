/*
 * Shows the user's insurance orders for one status in a paged list and lets the user open, delete,
 * confirm or comment on each order. Pages come from the insurance API, while deletion goes through
 * the user API with order type "5". loadData fetches pages of pageSize rows, replacing the items
 * for page 1 and appending them for later pages, and pageIdx records the last page that returned
 * rows. A confirm, or a comment or detail screen returning RESULT_OK with a row position, removes
 * that row and calls refreshStatus: with 3 after a confirm, and with status + 1 after a returned
 * screen.
 */
package com.quavalor.jy.qiche.fragment.userorder;

import android.app.Activity;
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
import com.quavalor.jy.qiche.activity.CommentActivity;
import com.quavalor.jy.qiche.activity.insurance.InsuranceOrderDetailActivity;
import com.quavalor.jy.qiche.adapter.UserInsureOrderAdapter;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.InsuranceApi;
import com.quavalor.jy.qiche.core.api.InsuranceApiImpl;
import com.quavalor.jy.qiche.core.api.UserApi;
import com.quavalor.jy.qiche.core.api.UserApiImpl;
import com.quavalor.jy.qiche.models.UserInsuranceOrderModel;
import com.quavalor.jy.qiche.utils.CustomToast;
import com.quavalor.jy.qiche.view.xlistview.XListView;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

/* 保险订单 */
public class InsureAllOrderFragment extends BaseMyOrderFragment {

    private static final String TAG = "InsureAllOrderFragment";
    /**
     * There is one request code for each screen started here, and onActivityResult handles the two
     * in one shared case.
     */
    private static final int REQUEST_CODE_COMMENT = 1;
    private final static int REQUEST_CODE_INSURANCE_ORDER_DETAIL = 2;

    private UserInsureOrderAdapter adapter;
    private XListView listView;

    /**
     * The last page that came back with orders. Load-more asks for the page after it.
     */
    private int pageIdx = 1;
    /**
     * Rows asked for per page; a first page shorter than this turns load-more off.
     */
    private final int pageSize = 20;
    /**
     * Order status filter taken from the arguments, 0 when absent; it is sent with list requests
     * and to the detail screen, and onActivityResult uses it to work out the status passed to
     * refreshStatus.
     */
    private int status = 0;
    private int titleId;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_item_xlist_8div, null, false);
        // Order matters: initBase sets status and titleId, initView creates listView, and initData
        // needs listView to count its headers and attach the adapter.
        initBase(savedInstanceState);
        initView(view);
        initData();
        // Switches to the content state at once; this method requests no page itself.
        showContent();
        return view;
    }

    private void initBase(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            status = bundle.getInt("status", 0);
            titleId = bundle.getInt("titleId", 0);
        }

        Log.d(TAG, "initBase.status = " + status);
    }

    private void initView(View view) {
        listView = (XListView) view.findViewById(R.id.list);
        // Both pull gestures start off; loadData turns load-more on once a page of rows arrives.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                showLoading();
                // Reloads page 1, which replaces the adapter's items instead of appending to them.
                loadData(1);
            }

            @Override
            public void onLoadMore() {
                // pageIdx only moves when a page returns rows, so after an empty page the next
                // pull asks for that same page again.
                loadData(pageIdx + 1);
            }
        });
    }

    private void initData() {
        // The header count is read once. Each handler subtracts it because list positions count
        // header rows and adapter indexes do not; with one header, the row at list position 3 is
        // adapter item 2.
        final int listHeadSize = listView.getHeaderViewsCount();
        adapter = new UserInsureOrderAdapter(context);
        listView.setAdapter(adapter);
        adapter.setDeleteOrderClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getPositionForView gives the list position of the row that holds the clicked
                // button.
                int position = listView.getPositionForView(view) - listHeadSize;
                Log.d(TAG, "delete.position = " + position);
                final UserInsuranceOrderModel model = (UserInsuranceOrderModel) adapter.getItem(position);
                deleteOrder(model);
            }
        });
        adapter.setConfirmOrderClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = listView.getPositionForView(view) - listHeadSize;
                Log.d(TAG, "confirm.position = " + position);
                final UserInsuranceOrderModel model = (UserInsuranceOrderModel) adapter.getItem(position);
                // Confirmation goes to the server first; the row leaves the list only if that call
                // succeeds.
                confirmOrder(model);
            }
        });
        adapter.setCommentOrderClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = listView.getPositionForView(view) - listHeadSize;
                UserInsuranceOrderModel model = (UserInsuranceOrderModel) adapter.getItem(position);
                Log.d(TAG, "comment.position = " + position);
                Intent intent = new Intent(context, CommentActivity.class);
                // Sends the same order type code, "5", that deleteOrder sends.
                intent.putExtra("orderType", "5");
                intent.putExtra("orderNo", model.getOrder_no());
                intent.putExtra("staffId", model.getStaff_id());
                // The adapter index goes to the comment screen and comes back in onActivityResult,
                // where it picks the row to remove.
                intent.putExtra("position", position);
                startActivityForResult(intent, REQUEST_CODE_COMMENT);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                Log.d(TAG, "comment.position = " + position);
                // The AdapterView position still counts header rows, so the header count is taken
                // off before the lookup.
                UserInsuranceOrderModel model = (UserInsuranceOrderModel) InsureAllOrderFragment.this.adapter.getItem(position - listHeadSize);
                Intent intent = new Intent(context, InsuranceOrderDetailActivity.class);
                intent.putExtra("order_no", model.getOrder_no());
                intent.putExtra("status", status);
                intent.putExtra("titleId", titleId);
                intent.putExtra("position", position - listHeadSize);
                // The detail screen has its own request code, but onActivityResult handles its
                // RESULT_OK return the same way as the comment screen's.
                startActivityForResult(intent, REQUEST_CODE_INSURANCE_ORDER_DETAIL);
            }
        });
    }

    @Override
    public int getStatus() {
        return status;
    }

    /**
     * Requests one page for the current status. The callback stops the load-more indicator for
     * pages above 1 and the refresh indicator for page 1, and only page 1 switches the view back
     * to content.
     */
    @Override
    public void loadData(final int page) {
        final InsuranceApi insuranceApi = InsuranceApiImpl.getDefault();
        insuranceApi.insuranceOrderList(page, pageSize, status, new ApiResult() {

            @Override
            public void onApiSuccess(String flag, JSONObject result) {
                if (page > 1) {
                    listView.stopLoadMore();
                } else {
                    listView.stopRefresh();
                    showContent();
                }

                // Parses the "d" field as a list of orders; when nothing usable comes back,
                // tmpList is null or empty and the else branches run.
                Type type = new TypeToken<List<UserInsuranceOrderModel>>() {
                }.getType();
                int max_page = result.optInt("max_page");
                String data = result.optString("d");
                Gson gson = new Gson();
                List<UserInsuranceOrderModel> tmpList = gson.fromJson(data, type);

                if (tmpList != null && tmpList.size() > 0) {
                    if (page > 1) {
                        adapter.addItems(tmpList);
                    } else {
                        adapter.setItems(tmpList);
                    }

                    pageIdx = page;
                    // Load-more stays on unless this is page 1 and it held fewer than pageSize
                    // rows: 12 rows on page 1 turns it off, 20 rows on page 1 turns it on, and 5
                    // rows on page 3 leaves it on.
                    listView.setPullLoadEnable(!(tmpList.size() != pageSize && pageIdx <= 1));
                } else if (page > 1) {
                    // An empty later page keeps the rows already shown and only shows a toast; an
                    // empty first page shows the empty state.
                    showToast(context.getResources().getString(R.string.toast_no_more_content));
                } else {
                    showEmpty(R.mipmap.ic_error_empty, "没有相关内容", "");
                }
            }

            @Override
            public void onApiFailure(String flag, int code, String error) {
                // Every failure shows the error as a toast. Only a failed page 1 replaces the list
                // with the error screen and its retry button, and a failed later page keeps the
                // rows already shown.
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
                        public void onClick(View view) {
                            showLoading();
                            // Retries page 1, the page that failed.
                            loadData(1);
                        }
                    });
                }

                Log.d(TAG, "onActionFailure.error = " + error);
            }
        });
    }

    /**
     * Shows a progress dialog until the server answers. The row is removed only after the server
     * reports success; on failure it stays and the error is shown as a toast.
     */
    private void deleteOrder(final UserInsuranceOrderModel model) {
        showProgressDialog();
        UserApi userApi = UserApiImpl.getDefault();
        userApi.userDelOrder("5", model.getOrder_no(), new ApiResult() {
            @Override
            public void onApiSuccess(String flag, JSONObject result) {
                hideProgressDialog();
                removeOrder(model);
            }

            @Override
            public void onApiFailure(String flag, int code, String error) {
                hideProgressDialog();
                showToast(error);
            }
        });
    }

    /**
     * Shows a progress dialog while the order is confirmed. On success the row leaves this list
     * and refreshStatus is called with 3; on failure the row stays and the error is shown as a
     * toast.
     */
    private void confirmOrder(final UserInsuranceOrderModel model) {
        showProgressDialog();
        InsuranceApiImpl.getDefault().insuranceConfirmOrder(model.getOrder_no(), new ApiResult() {
            @Override
            public void onApiSuccess(String flag, JSONObject result) {
                hideProgressDialog();
                removeOrder(model);
                refreshStatus(3);
            }

            @Override
            public void onApiFailure(String flag, int code, String error) {
                hideProgressDialog();
                showToast(error);
            }
        });
    }

    /**
     * Finds the first item equal to model and removes it from the list returned by getItems, and
     * if none matches, nothing is removed. The loop breaks right after the removal, because
     * advancing a for-each iterator over a list that has changed throws
     * ConcurrentModificationException. When no rows remain, the empty state replaces the list
     * instead of redrawing it.
     */
    private void removeOrder(UserInsuranceOrderModel model) {
        List<UserInsuranceOrderModel> items = adapter.getItems();
        for (UserInsuranceOrderModel tmp : items) {
            if (tmp.equals(model)) {
                items.remove(model);
                break;
            }
        }
        if (adapter.getCount() > 0) {
            adapter.notifyDataSetChanged();
        } else {
            showEmpty(R.mipmap.ic_error_empty, "没有相关内容", "");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 从保险订单详情页面返回时也刷新
            case REQUEST_CODE_INSURANCE_ORDER_DETAIL:
            // The detail code has no break, so it falls through into this case and both returns
            // share one handler.
            case REQUEST_CODE_COMMENT:
                if (resultCode == Activity.RESULT_OK) {
                    // The position sent at launch; it is -1 when absent, which skips the removal.
                    int position = data.getIntExtra("position", -1);
                    if (position >= 0) {
                        // Looks up the row by the index sent at launch. refreshStatus then gets
                        // the status after this fragment's own; for example, a fragment showing
                        // status 1 passes 2.
                        removeOrder(adapter.getItem(position));
                        refreshStatus(status + 1);
                    }
                }
                break;
        }
        // The superclass still receives every result, whatever its request code.
        super.onActivityResult(requestCode, resultCode, data);
    }
}

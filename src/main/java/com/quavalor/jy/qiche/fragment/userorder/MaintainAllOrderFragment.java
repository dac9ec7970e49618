/*
 * Shows a paged list of the user's maintenance orders, filtered by one status, and lets each row
 * be deleted, paid, commented on or opened. onCreateContentView reads the status and title id from
 * the fragment arguments, binds the XListView to a UserMaintainOrderAdapter and wires the row
 * buttons. loadData fetches pages through UserApi and either replaces or appends the adapter's
 * items. Pay, comment and detail start activities for a result and pass the adapter index as
 * "position"; on RESULT_OK with that index the row is dropped locally and refreshStatus is called.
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
import com.quavalor.jy.qiche.activity.takecare.TCConfirmOrderActivity;
import com.quavalor.jy.qiche.activity.takecare.TCOrderDetailActivity;
import com.quavalor.jy.qiche.adapter.UserMaintainOrderAdapter;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.UserApi;
import com.quavalor.jy.qiche.core.api.UserApiImpl;
import com.quavalor.jy.qiche.models.UserCarMaintainOrderModel;
import com.quavalor.jy.qiche.utils.CustomToast;
import com.quavalor.jy.qiche.view.xlistview.XListView;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

/**
 * 保养订单全部
 *
 */
public class MaintainAllOrderFragment extends BaseMyOrderFragment {
    private static final String TAG = "MaintainOrderFragment";

    /**
     * Request codes tell onActivityResult which screen returned; comment and detail results lead
     * to refreshStatus(3), confirm-order results to refreshStatus(2).
     */
    private static final int REQUEST_CODE_COMMENT = 1;
    private static final int REQUEST_CODE_TC_CONFIRM_ORDER = 2;
    private static final int REQUEST_CODE_TC_ORDER_DETAIL = 3;

    private XListView listView;
    private UserMaintainOrderAdapter adapter;

    /**
     * Last page that returned at least one row; onLoadMore asks for pageIdx + 1, and the value
     * only advances after a non-empty response.
     */
    private int pageIdx = 1;
    /**
     * Rows requested per page, also compared with the response size to decide whether load-more
     * stays enabled.
     */
    private final int pageSize = 20;

    /**
     * Order status filter from the "status" argument, 0 when absent; it is sent to the list API
     * and forwarded to the opened screens, and status 1 routes row taps to the confirm-order
     * screen.
     */
    private int status = 0;
    private int titleId;

    public MaintainAllOrderFragment() {
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before initData because initData reads the header count from listView
        // and attaches the adapter to it; no request is made here, rows appear only when loadData
        // runs.
        View layout = inflater.inflate(R.layout.fragment_item_xlist_8div, null, false);
        initBase(savedInstanceState);
        initView(layout);
        initData();
        showContent();
        return layout;
    }

    private void initBase(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (null != args) {
            status = args.getInt("status", 0);
            titleId = args.getInt("titleId", 0);
        }
        Log.d(TAG, "initBase.status = " + status);
    }

    private void initView(View layout) {
        listView = (XListView) layout.findViewById(R.id.list);
        // Both pull gestures start disabled; a successful non-empty load may turn load-more on.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                showLoading();
                loadData(1);
            }

            @Override
            public void onLoadMore() {
                // Asks for the page after the last non-empty one, so after an empty or failed load
                // the next pull requests that same page again.
                loadData(pageIdx + 1);
            }
        });
    }

    private void initData() {
        // Read once, so every click handler below assumes the header count stays the same after
        // the adapter is set.
        final int listHeadSize = listView.getHeaderViewsCount();

        adapter = new UserMaintainOrderAdapter(context);
        listView.setAdapter(adapter);

        adapter.setDeleteOrderClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getPositionForView counts header views, so subtracting listHeadSize gives the
                // adapter index; with one header, list position 3 becomes item 2.
                int position = listView.getPositionForView(v);
                position = position - listHeadSize;
                Log.d(TAG, "delete.position = " + position);
                UserCarMaintainOrderModel model = (UserCarMaintainOrderModel) adapter.getItem(position);
                deleteOrder(model);
            }
        });

        adapter.setPayOrderClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = listView.getPositionForView(v);
                position = position - listHeadSize;
                Log.d(TAG, "pay.position = " + position);

                UserCarMaintainOrderModel model = (UserCarMaintainOrderModel) adapter.getItem(position);
                Intent intent = new Intent(context, TCConfirmOrderActivity.class);
                intent.putExtra("order_no", model.getOrder_no());
                // The confirm screen is expected to hand this index back so onActivityResult can
                // remove the paid row.
                intent.putExtra("position", position);
                startActivityForResult(intent, REQUEST_CODE_TC_CONFIRM_ORDER);
            }
        });

        adapter.setCommentOrderClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = listView.getPositionForView(v);
                position = position - listHeadSize;
                UserCarMaintainOrderModel model = (UserCarMaintainOrderModel) adapter.getItem(position);
                Log.d(TAG, "comment.position = " + position);
                Intent intent = new Intent(context, CommentActivity.class);
                // The same "3" order-type code is sent to userDelOrder in deleteOrder.
                intent.putExtra("orderType", "3");
                intent.putExtra("orderNo", model.getOrder_no());
                intent.putExtra("staffId", model.getStaff_id());
                intent.putExtra("position", position);
                startActivityForResult(intent, REQUEST_CODE_COMMENT);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "comment.position = " + position);
                UserCarMaintainOrderModel model = (UserCarMaintainOrderModel) adapter.getItem(position - listHeadSize);
                Intent intent;
                // Routing uses the fragment's status, not the row's: with status 1 every row opens
                // the confirm screen under REQUEST_CODE_TC_CONFIRM_ORDER, otherwise the detail
                // screen under REQUEST_CODE_TC_ORDER_DETAIL.
                if (status == 1) {
                    intent = new Intent(context, TCConfirmOrderActivity.class);
                    intent.putExtra("position", position - listHeadSize);
                } else {
                    intent = new Intent(context, TCOrderDetailActivity.class);
                }

                intent.putExtra("order_no", model.getOrder_no());
                intent.putExtra("status", status);
                intent.putExtra("titleId", titleId);
                intent.putExtra("position", position - listHeadSize);
                if (status == 1) {
                    startActivityForResult(intent, REQUEST_CODE_TC_CONFIRM_ORDER);
                } else {
                    startActivityForResult(intent, REQUEST_CODE_TC_ORDER_DETAIL);
                }
            }
        });

    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public void loadData(final int page) {
        UserApi userApi = UserApiImpl.getDefault();
        userApi.userCarMaintainOrderList(page, pageSize, status, new ApiResult() {
            @Override
            public void onApiSuccess(String flag, JSONObject result) {
                // Page 1 comes from a first load or refresh, so it ends the refresh header and
                // swaps any loading or error view for the content; later pages only end the
                // load-more footer.
                if (page > 1) {
                    listView.stopLoadMore();
                } else {
                    listView.stopRefresh();
                    showContent();
                }

                Type type = new TypeToken<List<UserCarMaintainOrderModel>>() {
                }.getType();

                int max_page = result.optInt("max_page");
                // Rows arrive as a JSON array string under key "d" and are parsed by Gson into a
                // list of models.
                String data = result.optString("d");
                List<UserCarMaintainOrderModel> tmpList = new Gson().fromJson(data, type);

                if (null != tmpList && tmpList.size() > 0) {
                    if (page > 1) {
                        adapter.addItems(tmpList);
                    } else {
                        adapter.setItems(tmpList);
                    }
                    pageIdx = page;
                    // Load-more turns off only when page 1 returned a size other than pageSize;
                    // for example 12 rows on page 1 disables it, 20 rows keeps it, and once
                    // pageIdx is above 1 it stays enabled whatever the size.
                    listView.setPullLoadEnable((tmpList.size() != pageSize && pageIdx <= 1) ? false : true);
                } else if (page > 1) {
                    showToast(context.getResources().getString(R.string.toast_no_more_content));
                } else {
                    showEmpty(R.mipmap.ic_error_empty, "没有相关内容", "");
                }
            }

            @Override
            public void onApiFailure(String flag, int code, String error) {
                CustomToast.showToast(context, error);
                if (page > 1) {
                    listView.stopLoadMore();
                } else {
                    listView.stopRefresh();
                    String strRetry = context.getResources().getString(R.string.btn_get_vcode_retry);
                    String strErrorTitle = context.getResources().getString(R.string.error_title_load_data);
                    String strErrorContent = context.getResources().getString(R.string.error_content_no_network);
                    // Only a failed first page replaces the list with the error view; its retry
                    // button shows loading and requests the same page again.
                    showError(R.mipmap.ic_error_no_wifi, strErrorTitle, strErrorContent, strRetry, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showLoading();
                            loadData(page);
                        }
                    });
                }
                Log.d(TAG, "onActionFailure.error = " + error);
            }
        });
    }

    private void deleteOrder(final UserCarMaintainOrderModel model) {
        // The dialog is hidden on both outcomes, and the row is removed locally only after the
        // server reports success.
        showProgressDialog();
        UserApi userApi = UserApiImpl.getDefault();
        userApi.userDelOrder("3", model.getOrder_no(), new ApiResult() {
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

    private void removeOrder(UserCarMaintainOrderModel model) {
        List<UserCarMaintainOrderModel> tmpList = adapter.getItems();
        // Removes the first row equal to model and breaks at once, so iteration never continues
        // over the list after it has changed.
        for (UserCarMaintainOrderModel tmpModel : tmpList) {
            if (tmpModel.equals(model)) {
                tmpList.remove(model);
                break;
            }
        }

        // Redraws while rows remain; removing the last row shows the empty view instead.
        if (adapter.getCount() > 0) {
            adapter.notifyDataSetChanged();
        } else {
            showEmpty(R.mipmap.ic_error_empty, "没有相关内容", "");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode == REQUEST_CODE_COMMENT || requestCode == REQUEST_CODE_TC_CONFIRM_ORDER || requestCode == REQUEST_CODE_TC_ORDER_DETAIL) && resultCode == Activity.RESULT_OK) {
            // The returning activity must echo the "position" extra it was given; -1 when absent,
            // and then no row is removed.
            int position = data.getIntExtra("position", -1);
            if (position >= 0) {
                UserCarMaintainOrderModel model = (UserCarMaintainOrderModel) adapter.getItem(position);
                // 处理后需要刷新其他界面数据
                removeOrder(model);
                // Comment and detail results pass 3 to refreshStatus, confirm-order results pass
                // 2.
                if (requestCode == REQUEST_CODE_COMMENT || requestCode == REQUEST_CODE_TC_ORDER_DETAIL) {
                    refreshStatus(3);
                } else {
                    refreshStatus(2);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}

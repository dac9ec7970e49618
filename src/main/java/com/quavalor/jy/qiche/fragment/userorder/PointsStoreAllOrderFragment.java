/*
 * Shows a paged list of the user's points-exchange goods orders for the status given in the
 * fragment arguments, and lets each row be deleted, commented on or opened in a detail screen.
 * onCreateContentView reads the arguments, sets up the list and adapter, then shows the content
 * view. Pages are fetched by loadData, which the list's refresh and load-more callbacks and the
 * error view's retry call. A page-1 response replaces the adapter's rows and later pages append to
 * them. The comment and detail screens share one request code, and an OK result that carries a row
 * position removes that row and calls refreshStatus(2).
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
import com.quavalor.jy.qiche.activity.scoreshop.IntegralGoodsOrderDetailActivity;
import com.quavalor.jy.qiche.adapter.UserPointsStoreGoodsOrderAdapter;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.UserApi;
import com.quavalor.jy.qiche.core.api.UserApiImpl;
import com.quavalor.jy.qiche.models.UserPointsGoodsOrderModel;
import com.quavalor.jy.qiche.utils.CustomToast;
import com.quavalor.jy.qiche.view.xlistview.XListView;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public class PointsStoreAllOrderFragment extends BaseMyOrderFragment {

    private static final String TAG = "PointsStoreFragment";
    /**
     * Used for both the comment screen and the order detail screen, so onActivityResult handles an
     * OK result from either one the same way.
     */
    private static final int REQUEST_CODE_COMMENT = 1;

    private XListView listView;

    private UserPointsStoreGoodsOrderAdapter adapter;

    /**
     * Last page number that returned rows. It starts at 1 and changes only when a response has
     * rows, so load-more always asks for pageIdx + 1.
     */
    private int pageIdx = 1;
    /**
     * Sent as the page size and compared with the returned row count to decide whether more pages
     * may exist.
     */
    private final int pageSize = 20;
    /**
     * Order status filter from the arguments, 0 by default. It is sent with every list request,
     * forwarded to the detail screen and returned by getStatus.
     */
    private int status = 0;
    /**
     * Used only as an extra for the detail screen.
     */
    private int titleId;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The calls below must run in this order: initView assigns listView before initData reads
        // its header count and attaches the adapter.
        View view = inflater.inflate(R.layout.fragment_item_xlist_8div, null, false);
        //获取上一个Activity传过来的参数
        initBase(savedInstanceState);
        //初始化控件
        initView(view);
        //第一次数据获取
        initData();
        //显示数据请求成功  内容视图
        showContent();
        return view;
    }

    /**
     * Without arguments, status and titleId both stay 0. savedInstanceState is not read.
     */
    private void initBase(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            status = args.getInt("status", 0);
            titleId = args.getInt("titleId", 0);
        }
        Log.d(TAG, "initBase.status = " + status);
    }

    private void initView(View view) {
        listView = (XListView) view.findViewById(R.id.list);
        // Both pull gestures start disabled. loadData enables load-more after a page with rows
        // arrives.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);

        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                showLoading();//加载面板
                PointsStoreAllOrderFragment.this.loadData(1);//刷新
            }

            @Override
            public void onLoadMore() {
                // Asks for the page after the last one that returned rows; for example, pageIdx 2
                // requests page 3.
                PointsStoreAllOrderFragment.this.loadData(pageIdx + 1);//加载更多
            }
        });
    }

    private void initData() {
        // 获取header头的数量
        final int listHeadSize = listView.getHeaderViewsCount();

        adapter = new UserPointsStoreGoodsOrderAdapter(context);
        listView.setAdapter(adapter);
        adapter.setDeleteOrderClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getPositionForView finds the list row that contains the tapped button.
                int position = listView.getPositionForView(v) - listHeadSize;
                Log.d(TAG, "delete.position = " + position);
                UserPointsGoodsOrderModel model = (UserPointsGoodsOrderModel) adapter.getItem(position);
                deleteOrder(model);
            }
        });
        adapter.setCommentOrderClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = listView.getPositionForView(v) - listHeadSize;
                UserPointsGoodsOrderModel model = (UserPointsGoodsOrderModel) adapter.getItem(position);
                Log.d(TAG, "comment.position = " + position);
                Intent intent = new Intent(context, CommentActivity.class);
                // Order type "6" is also the type used by deleteOrder. The adapter index goes
                // along so a row can be removed when the result comes back.
                intent.putExtra("orderType", "6");
                intent.putExtra("orderNo", model.getOrder_no());
                intent.putExtra("staffId", model.getStaff_id());
                intent.putExtra("position", position);
                startActivityForResult(intent, REQUEST_CODE_COMMENT);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "onItemClick.view = " + view);
                UserPointsGoodsOrderModel model = (UserPointsGoodsOrderModel) adapter.getItem(position - listHeadSize);
                Intent intent = new Intent(context, IntegralGoodsOrderDetailActivity.class);
                intent.putExtra("order_no", model.getOrder_no());
                intent.putExtra("status", status);
                intent.putExtra("titleId", titleId);
                // Sends the header-adjusted index, which onActivityResult later passes straight to
                // adapter.getItem.
                intent.putExtra("position", position - listHeadSize);
                startActivityForResult(intent, REQUEST_CODE_COMMENT);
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
        //用户积分换购 订单列表
        userApi.userPointsGoodsOrderList(page, pageSize, status, new ApiResult() {
            @Override
            public void onApiSuccess(String flag, org.json.JSONObject result) {
                // Stops whichever pull indicator started this request. Page 1 also switches back
                // to the content view, in case a loading or error view was showing.
                if (page > 1) {
                    listView.stopLoadMore();
                } else {
                    listView.stopRefresh();
                    showContent();
                }

                Type type = new TypeToken<List<UserPointsGoodsOrderModel>>() {
                }.getType();
                int max_page = result.optInt("max_page");//最大页码
                String data = result.optString("d");

                // The TypeToken carries the generic list type, so Gson parses the "d" array string
                // into order models.
                List<UserPointsGoodsOrderModel> tmpList = new Gson().fromJson(data, type);
                // A null or empty parse result counts as no rows.
                if (tmpList != null && tmpList.size() > 0) {
                    if (page > 1) {
                        adapter.addItems(tmpList);
                    } else {
                        adapter.setItems(tmpList);
                    }

                    // 更新当前页码
                    pageIdx = page;
                    // Load-more stays on after a full page or any page past the first. For
                    // example, page 1 with 20 rows enables it, page 1 with 7 rows disables it, and
                    // page 2 with 5 rows keeps it on.
                    listView.setPullLoadEnable(tmpList.size() == pageSize || pageIdx > 1);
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
                // The server's message is toasted for every failed page, first or later.
                CustomToast.showToast(context, error);
                // A failed later page keeps the rows already shown. A failed first page shows an
                // error view whose retry reloads page 1.
                if (page > 1) {
                    listView.stopLoadMore();
                } else {
                    listView.stopRefresh();
                    String btn = context.getResources().getString(R.string.btn_get_vcode_retry);
                    String errorTitle = context.getResources().getString(R.string.error_title_load_data);
                    String errorContent = context.getResources().getString(R.string.error_content_no_network);
                    showError(R.mipmap.ic_error_no_wifi, errorTitle, errorContent, btn, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showLoading();
                            PointsStoreAllOrderFragment.this.loadData(1);
                        }
                    });
                }
                Log.d(TAG, "onActionFailure.error = " + error);
            }
        });
    }

    /**
     * 删除订单
     */
    private void deleteOrder(final UserPointsGoodsOrderModel model) {
        // The dialog is hidden in both callbacks. The row is removed locally only after the server
        // confirms.
        showProgressDialog();
        UserApi userApi = UserApiImpl.getDefault();
        userApi.userDelOrder("6", model.getOrder_no(), new ApiResult() {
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
     * 移除订单
     */
    private void removeOrder(UserPointsGoodsOrderModel model) {
        // The matching item is taken out of the list that getItems returns, and then the adapter
        // is notified.
        List<UserPointsGoodsOrderModel> items = adapter.getItems();
        for (Object obj : items) {
            if (obj.equals(model)) {
                // The break right after remove ends the for-each loop before its iterator moves on
                // over the changed list. Matching uses the model's equals.
                items.remove(model);
                break;
            }
        }

        // When the last row is removed, the empty view replaces the list instead of a redraw.
        if (adapter.getCount() > 0) {
            adapter.notifyDataSetChanged();
        } else {
            showEmpty(R.mipmap.ic_error_empty, "没有相关内容", "");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from both the comment and detail screens arrive here because they share one
        // request code.
        if (requestCode == REQUEST_CODE_COMMENT && resultCode == Activity.RESULT_OK) {
            // Without a position extra the value is -1, and nothing is removed or refreshed.
            int position = data.getIntExtra("position", -1);
            if (position >= 0) {
                removeOrder(adapter.getItem(position));
                // 刷新状态
                refreshStatus(2);
            }
        }
        // Calls super for every result, including ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }
}

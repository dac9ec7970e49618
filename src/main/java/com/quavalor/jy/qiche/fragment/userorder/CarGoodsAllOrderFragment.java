/*
 * Shows one status's car-goods orders in a paged XListView and lets the user delete, pay for,
 * comment on or open each order. The status and titleId come from the fragment arguments. loadData
 * fetches 20 orders per page, replaces the list for page 1 and appends for later pages, and
 * pageIdx keeps the last page that returned rows. Three request codes tag the comment, confirm and
 * detail screens. A successful result from any of them removes the row, and the request code
 * decides which status's list is marked for refresh through the shared flags.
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
import com.quavalor.jy.qiche.activity.goodsshop.CarGoodsConfirmOrderActivity;
import com.quavalor.jy.qiche.activity.goodsshop.CarGoodsOrderDetailActivity;
import com.quavalor.jy.qiche.adapter.UserCarGoodsOrderAdapter;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.UserApi;
import com.quavalor.jy.qiche.core.api.UserApiImpl;
import com.quavalor.jy.qiche.models.UserCarGoodsOrderModel;
import com.quavalor.jy.qiche.utils.CustomToast;
import com.quavalor.jy.qiche.view.xlistview.XListView;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public class CarGoodsAllOrderFragment extends BaseMyOrderFragment {

    private final static String TAG = "CarGoodsOrderFragment";
    /**
     * Comment, confirm and detail results all remove the row, but onActivityResult uses these
     * codes to choose between refresh bit 3 and refresh bit 2.
     */
    private final static int REQUEST_CODE_COMMENT = 0x01;
    private final static int REQUEST_CODE_CAR_GOODS_CONFIRM_ORDER = 0x02;
    private final static int REQUEST_CODE_CAR_GOODS_ORDER_DETAIL = 0x03;
    /**
     * Last page that returned rows; onLoadMore asks for the page after it.
     */
    private int pageIdx = 1;
    private final int pageSize = 20;
    private XListView listView;
    private UserCarGoodsOrderAdapter adapter;
    private int status = 0, titleId;

    public CarGoodsAllOrderFragment() {
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_xlist_8div, null, false);
        initBase(savedInstanceState);
        // initView has to run before initData, which reads the header count of listView and sets
        // the adapter on it.
        initView(view);
        initData();
        // Starts in the content state; the first fetch comes from the base class's onUserVisible.
        showContent();
        return view;
    }

    private void initBase(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key gives 0, the same value status keeps when there are no arguments at
            // all.
            this.status = bundle.getInt("status", 0);
            this.titleId = bundle.getInt("titleId", 0);
        }
        Log.d(TAG, "initBase.status = " + this.status);
    }

    private void initView(View view) {
        listView = (XListView) view.findViewById(R.id.list);
        // Load-more starts off; loadData switches it on once a page of rows comes back.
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
                loadData(pageIdx + 1);
            }
        });
    }

    private void initData() {
        // Read once. Adapter positions are list positions minus this count: with one header, list
        // position 3 is adapter item 2.
        final int listHeadSize = listView.getHeaderViewsCount();
        adapter = new UserCarGoodsOrderAdapter(context);
        listView.setAdapter(adapter);
        adapter.setDeleteOrderClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getPositionForView finds the row holding the clicked button, then the header
                // rows are subtracted.
                int position = listView.getPositionForView(v) - listHeadSize;
                Log.d(TAG, "delete.position = " + position);
                final UserCarGoodsOrderModel model = adapter.getItem(position);
                deleteOrder(model);
            }
        });
        adapter.setPayOrderClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the confirm screen for this order. A confirm result comes back with
                // REQUEST_CODE_CAR_GOODS_CONFIRM_ORDER and sets refresh bit 2.
                final int position = listView.getPositionForView(v) - listHeadSize;

                Log.d(TAG, "pay.position = " + position);
                UserCarGoodsOrderModel model = adapter.getItem(position);
                Intent intent = new Intent(context, CarGoodsConfirmOrderActivity.class);
                intent.putExtra("order_no", model.getOrder_no());
                intent.putExtra("staffId", model.getStaff_id());
                intent.putExtra("position", position);
                startActivityForResult(intent, REQUEST_CODE_CAR_GOODS_CONFIRM_ORDER);
            }
        });
        adapter.setCommentOrderClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = listView.getPositionForView(v) - listHeadSize;
                UserCarGoodsOrderModel model = adapter.getItem(position);
                Log.d(TAG, "comment.position = " + position);

                Intent intent = new Intent(context, CommentActivity.class);
                // The order type "7" matches the code deleteOrder sends for this list.
                intent.putExtra("orderType", "7");
                intent.putExtra("orderNo", model.getOrder_no());
                intent.putExtra("staffId", model.getStaff_id());
                // Sent out so the result can say which row to remove; onActivityResult reads it
                // back.
                intent.putExtra("position", position);
                startActivityForResult(intent, REQUEST_CODE_COMMENT);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserCarGoodsOrderModel model = adapter.getItem(position - listHeadSize);
                Log.d(TAG, "comment.position = " + position);
                Intent intent;
                // The fragment's status picks the screen: 1 opens the confirm screen and any other
                // value opens the detail screen.
                if (status == 1) {
                    intent = new Intent(context, CarGoodsConfirmOrderActivity.class);
                } else {
                    intent = new Intent(context, CarGoodsOrderDetailActivity.class);
                }
                intent.putExtra("order_no", model.getOrder_no());
                intent.putExtra("status", status);
                intent.putExtra("titleId", titleId);
                intent.putExtra("position", position - listHeadSize);
                // The row's own status picks the request code, and the request code decides in
                // onActivityResult whether bit 2 or bit 3 is set.
                if (model.getStatus() == 1) {
                    startActivityForResult(intent, REQUEST_CODE_CAR_GOODS_CONFIRM_ORDER);
                } else {
                    startActivityForResult(intent, REQUEST_CODE_CAR_GOODS_ORDER_DETAIL);
                }
            }
        });
    }

    @Override
    public int getStatus() {
        return this.status;
    }

    @Override
    public void loadData(final int page) {
        UserApi userApi = UserApiImpl.getDefault();
        userApi.userCarGoodsOrderList(page, pageSize, status, new ApiResult() {
            @Override
            public void onApiSuccess(String flag, JSONObject result) {
                // A page above 1 came from onLoadMore, so only the footer stops. Page 1 also
                // leaves the loading screen.
                if (page > 1) {
                    listView.stopLoadMore();
                } else {
                    listView.stopRefresh();
                    showContent();
                }

                Type type = new TypeToken<List<UserCarGoodsOrderModel>>() {}.getType();
                int max_page = result.optInt("max_page");
                String data = result.optString("d");
                List<UserCarGoodsOrderModel> tmpList = new Gson().fromJson(data, type);
                // A null or empty list falls through to the no-more-content toast for later pages,
                // or to the empty screen for page 1.
                if (tmpList != null && tmpList.size() > 0) {
                    if (page > 1) {
                        adapter.addItems(tmpList);
                    } else {
                        adapter.setItems(tmpList);
                    }
                    // pageIdx moves only when rows arrive, so after an empty later page, load-more
                    // asks for the same page again.
                    pageIdx = page;
                    // Example: 20 rows on page 1 turn load-more on and 12 rows turn it off. Any
                    // later page that returns rows keeps it on.
                    listView.setPullLoadEnable(tmpList.size() == pageSize || pageIdx > 1);
                } else if (page > 1) {
                    showToast(context.getResources().getString(R.string.toast_no_more_content));
                } else {
                    showEmpty(R.mipmap.ic_error_empty, "没有相关内容", "");
                }
            }
            @Override
            public void onApiFailure(String flag, int code, String error) {
                CustomToast.showToast(context, error);
                // A failed later page only stops the footer and keeps the rows on screen. A failed
                // first page replaces the content with a retry screen.
                if (page > 1) {
                    listView.stopLoadMore();
                } else {
                    listView.stopRefresh();
                    String btn = context.getResources().getString(R.string.btn_get_vcode_retry);
                    String title = context.getResources().getString(R.string.error_title_load_data);
                    String content = context.getResources().getString(R.string.error_content_no_network);
                    showError(R.mipmap.ic_error_no_wifi, title, content, btn, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showLoading();
                            // Retries the first page, the only one whose failure shows this screen.
                            loadData(1);
                        }
                    });
                }
                Log.d(TAG, "onActionFailure.error = " + error);
            }
        });
    }

    private void deleteOrder(final UserCarGoodsOrderModel model) {
        showProgressDialog();
        UserApi userApi = UserApiImpl.getDefault();
        userApi.userDelOrder("7", model.getOrder_no(), new ApiResult() {
            @Override
            public void onApiSuccess(String flag, JSONObject result) {
                hideProgressDialog();
                // The row leaves the list only after the server confirms; on failure the list is
                // unchanged and the error is shown.
                removeOrder(model);
            }

            @Override
            public void onApiFailure(String flag, int code, String error) {
                hideProgressDialog();
                showToast(error);
            }
        });
    }

    private void removeOrder(UserCarGoodsOrderModel model) {
        List<UserCarGoodsOrderModel> listModel = adapter.getItems();
        // The loop only confirms the model is in the list before removing it, which relies on the
        // model's equals.
        for (UserCarGoodsOrderModel m : listModel) {
            if (m.equals(model)) {
                listModel.remove(model);
                break;
            }
        }
        // Once the last row is gone, the empty screen replaces the list.
        if (adapter.getCount() > 0) {
            adapter.notifyDataSetChanged();
        } else {
            showEmpty(R.mipmap.ic_error_empty, "没有相关内容", "");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from the three screens started above count only when the screen returns
        // RESULT_OK; any other request code goes straight to the superclass.
        if ((requestCode == REQUEST_CODE_COMMENT || requestCode == REQUEST_CODE_CAR_GOODS_ORDER_DETAIL || requestCode == REQUEST_CODE_CAR_GOODS_CONFIRM_ORDER) && resultCode == Activity.RESULT_OK) {
            // -1 stands for a result that carries no position, which is ignored.
            int position = data.getIntExtra("position", -1);
            if (position >= 0) {
                UserCarGoodsOrderModel model = adapter.getItem(position);
                removeOrder(model);
                // Comment and detail results set bit 3 and confirm results set bit 2, so the page
                // whose getStatus matches reloads the next time it becomes visible.
                if (requestCode == REQUEST_CODE_COMMENT || requestCode == REQUEST_CODE_CAR_GOODS_ORDER_DETAIL) {
                    refreshStatus(3);
                } else {
                    refreshStatus(2);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}

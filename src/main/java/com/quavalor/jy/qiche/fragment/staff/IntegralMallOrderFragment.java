/*
 * Shows the staff integral-mall order list and opens an order's detail screen on tap. The first
 * request is sent only the first time the fragment becomes visible, because loadData(int) does
 * nothing. Replies arrive in this fragment's own onApiSuccess, keyed by request path, and each
 * non-empty page is appended to the adapter. onLoadMore advances page and either requests it or,
 * once past maxPage, shows a toast and stops the footer a second later; status stays 0 for every
 * request.
 */
package com.quavalor.jy.qiche.fragment.staff;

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
import com.quavalor.jy.qiche.activity.scoreshop.IntegralGoodsOrderDetailActivity;
import com.quavalor.jy.qiche.adapter.StaffIntegralMallOrderAdapter;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.MallApiImpl;
import com.quavalor.jy.qiche.models.StaffNCOrderListItem;
import com.quavalor.jy.qiche.utils.CustomToast;
import com.quavalor.jy.qiche.view.xlistview.XListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegralMallOrderFragment extends StaffBaseFragment implements ApiResult, XListView.IXListViewListener {

    private static final String TAG = "CarGoodsUnpaidOrder";
    private XListView listView;
    private StaffIntegralMallOrderAdapter adapter;
    private TextView orderNumTv;
    /**
     * Set from max_page on each successful reply; it is 0 until the first reply arrives.
     */
    private int maxPage;
    /**
     * Page for the next request; it starts at 1 and only grows in onLoadMore, by one on each pull
     * even when no request is sent.
     */
    private int page=1;
    private final int REFRESH_ITEM=20;

    private int status = 0;

    private static IntegralMallOrderFragment mInstance;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_staff_order_item_xlist, null, false);
        listView = (XListView) view.findViewById(R.id.list);
        orderNumTv = (TextView) view.findViewById(R.id.order_num_tv);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setPullRefreshEnable(false);
        initData();
        return view;
    }

    private void initData() {
        adapter = new StaffIntegralMallOrderAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "onItemClick.view = " + view);
                // Subtracts the header rows so the click position becomes an adapter index.
                StaffNCOrderListItem model = (StaffNCOrderListItem) adapter.getItem(position - listView.getHeaderViewsCount());
                Intent intent = new Intent(context,
                        IntegralGoodsOrderDetailActivity.class);
                intent.putExtra("order_no", model.getOrder_no());
                startActivity(intent);
            }
        });
    }

    @Override
    public int getStatus() {
        // Always reports 0, whatever the status field holds.
        return 0;
    }

    @Override
    public void loadData(int page) {
        // 加载数据放到onUserVisible
    }

    @Override
    public void onUserVisible(boolean firstVisible) {
        super.onUserVisible(firstVisible);

        if (firstVisible) {
            loadData();
        }
    }

    private void loadData() {
        // The loading view appears only while the list is empty, so a retry after rows exist keeps
        // them visible.
        if(adapter.getCount()<=0){
            showLoading();
        }
        // Passes this fragment as the callback, so the reply lands in onApiSuccess or onApiFailure
        // below.
        MallApiImpl.getDefault().staffIntegralMallOrderList(page, REFRESH_ITEM, status, this);
    }

    @Override
    public void onApiSuccess(String flag, JSONObject result) {
        // Only the integral order list path is handled; replies for any other flag are ignored.
        switch (flag) {
            case "/api/integral/staff/order/list":
                try {
                    // getString and getInt throw when d, max_page or cnt is missing, and that
                    // exception is routed to onApiFailure with code 0.
                    String data = result.getString("d");
                    List<StaffNCOrderListItem> tmpList = new Gson().fromJson(data,new TypeToken<List<StaffNCOrderListItem>>(){}.getType());
                    maxPage = result.getInt("max_page");
                    orderNumTv.setText("您有" + result.getInt("cnt") + "条积分订单");
                    if(tmpList != null && tmpList.size() > 0) {
                        listView.stopLoadMore();
                        // Rows are always appended and nothing here clears the adapter, so page 1
                        // followed by page 2 shows both pages in order.
                        adapter.addItems(tmpList);
                        showContent();
                    } else {
                        listView.stopLoadMore();
                        // An empty page shows the empty view only while no rows exist; an empty
                        // later page just stops the footer.
                        if(adapter.getCount() <= 0) {
                            showEmpty(R.mipmap.ic_error_empty, "没有相关内容", "");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onApiFailure(flag, 0, e.getMessage());
                }

                break;

        }
    }

    @Override
    public void onApiFailure(String flag, int code, String error) {
        // Every failure, first page or later, replaces the screen with the error view, and its
        // retry resends the current page through loadData().
        String retry = context.getResources().getString(R.string.btn_get_vcode_retry);
        String errorTitle = context.getResources().getString(R.string.error_title_load_data);
        String errorContent = context.getResources().getString(R.string.error_content_no_network);
        showError(R.mipmap.ic_error_no_wifi, errorTitle, errorContent, retry, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        Log.d(TAG, "onActionFailure.error = " + error);
    }

    @Override
    public void onRefresh() {
        Log.d(TAG, "onRefresh: ");
    }

    @Override
    public void onLoadMore() {
        Log.d(TAG, "onLoadMore: ");
        page++;
        // With maxPage 3, the pull that moves page from 3 to 4 sends no request: it shows a toast
        // and stops the footer after 1000 ms.
        if(page>maxPage){
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.stopLoadMore();
                }
            },1000);
            CustomToast.showToast(getActivity(),"没有更多信息了！");
        }else{
            MallApiImpl.getDefault().staffIntegralMallOrderList(page, REFRESH_ITEM, status, this);
        }
    }
}

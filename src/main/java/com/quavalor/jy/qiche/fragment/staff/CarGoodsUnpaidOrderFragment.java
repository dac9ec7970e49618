/*
 * Shows one page at a time of staff goods orders for the status given in the fragment arguments,
 * fetched through MallApiImpl twenty at a time. The flow matches the booking order list: initData
 * reads the arguments and sets the adapter, pull-to-refresh loads page 1, pull-up loads pageIdx +
 * 1, and a successful load replaces or appends items and shows the "cnt" total in the header.
 * Tapping an order always opens a screen without waiting for a result; the screen depends on
 * whether UserManager reports a custom user and on the status.
 */
package com.quavalor.jy.qiche.fragment.staff;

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
import com.quavalor.jy.qiche.activity.goodsshop.CarGoodsConfirmOrderActivity;
import com.quavalor.jy.qiche.activity.goodsshop.CarGoodsOrderDetailActivity;
import com.quavalor.jy.qiche.adapter.StaffCarGoodsOrderAdapter;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.MallApiImpl;
import com.quavalor.jy.qiche.core.manager.UserManager;
import com.quavalor.jy.qiche.models.StaffNCOrderListItem;
import com.quavalor.jy.qiche.utils.CustomToast;
import com.quavalor.jy.qiche.view.xlistview.XListView;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public class CarGoodsUnpaidOrderFragment extends StaffBaseFragment implements XListView.IXListViewListener  {

    private static final String TAG = "CarGoodsUnpaidOrder";
    private static CarGoodsUnpaidOrderFragment mInstance;
    private XListView listView;
    private StaffCarGoodsOrderAdapter adapter;
    private Context context;
    /**
     * Last page that returned items; it starts at 1, so the first pull-up asks for page 2.
     */
    private int pageIdx = 1;
    /**
     * Page size sent to the API, and the size a first page must reach for pull-up loading to stay
     * on.
     */
    private final int REFRESH_ITEM = 20;
    private int status = 0;
    private TextView orderNumTv;
    private int titleId;
    private int maxPage;

    public CarGoodsUnpaidOrderFragment(){
    }

    /**
     * Lazily creates one instance kept in a static field and returns it on every later call;
     * newInstance instead builds a new fragment each time.
     */
    public static CarGoodsUnpaidOrderFragment getInstance(){
        if(mInstance == null){
            mInstance = new CarGoodsUnpaidOrderFragment();
        }
        return mInstance;
    }

    public static CarGoodsUnpaidOrderFragment newInstance() {
        CarGoodsUnpaidOrderFragment fragment = new CarGoodsUnpaidOrderFragment();
        return fragment;
    }

    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_staff_order_item_xlist, null, false);
        this.listView = ((XListView)view.findViewById(R.id.list));
        this.orderNumTv=(TextView)view.findViewById(R.id.order_num_tv);
        this.listView.setPullLoadEnable(true);
        this.listView.setXListViewListener(this);
        this.listView.setPullRefreshEnable(true);
        initData();

        return view;
    }

    private void initData(){
        context = getActivity();
        Bundle args = getArguments();
        if (args != null) {
            status = args.getInt("status", 0);
            // The title resource id is read under the key titleIds and passed on to the opened
            // screen under titleId.
            titleId=args.getInt("titleIds", 0);
        }
        Log.d(TAG, "initData.status = " + this.status);
        adapter = new StaffCarGoodsOrderAdapter(context);
        this.listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Log.d(TAG, "onItemClick.view = " + view);
                // The list position counts header rows, so the header count is subtracted to index
                // the adapter; with one header, tapped position 3 maps to item 2.
                StaffNCOrderListItem item = ((StaffNCOrderListItem) adapter.getItem(position - listView.getHeaderViewsCount()));

                Intent i;
                // A user who is not custom always gets the detail screen; a custom user gets the
                // confirm screen for status 1 and the detail screen for any other status.
                if(!UserManager.getInstance().isCustom(getActivity())){
                    i=new Intent(context, CarGoodsOrderDetailActivity.class);
                }else{
                    if(status==1){
                        i = new Intent(context, CarGoodsConfirmOrderActivity.class);
                    }else{
                        i = new Intent(context, CarGoodsOrderDetailActivity.class);
                    }
                }
                i.putExtra("status", status);
                i.putExtra("titleId",titleId);
                i.putExtra("order_no", item.getOrder_no());
                startActivity(i);
            }
        });
    }



    @Override
    public void loadData(final int page) {
        MallApiImpl.getDefault().staffGoodsOrderList(page, REFRESH_ITEM, status, new ApiResult() {
            @Override
            public void onApiSuccess(String action, JSONObject result) {
                if (page > 1) {
                    listView.stopLoadMore();
                } else {
                    listView.stopRefresh();
                    showContent();
                }

                Type chatType = new TypeToken<List<StaffNCOrderListItem>>() {}.getType();

                int max_page = result.optInt("max_page");
                // The header is set straight from "cnt" with the title string, and no count is
                // kept in a field because no order is removed here.
                orderNumTv.setText(context.getResources().getString(R.string.staff_order_num, result.optInt("cnt"), context.getResources().getString(titleId)));
                String data = result.optString("d");
                List<StaffNCOrderListItem> tmpList = new Gson().fromJson(data, chatType);
                if (tmpList != null && tmpList.size() > 0) {
                    if (page > 1) {
                        adapter.addItems(tmpList);
                    } else {
                        adapter.setItems(tmpList);
                    }
                    pageIdx = page;
                    // Pull-up stays on after a full page or once past page 1: page 1 with 12 items
                    // turns it off, page 1 with 20 keeps it on, and page 2 or later keeps it on
                    // until an empty page gives the no-more toast.
                    listView.setPullLoadEnable((tmpList.size() == REFRESH_ITEM || pageIdx > 1) ? true : false);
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
            public void onApiFailure(String action, int code, final String error) {

                // Every failure shows the error toast, but only a page 1 failure replaces the list
                // with the retry view; a failed later page keeps the items already loaded.
                CustomToast.showToast(context, error);

                if (page > 1) {
                    listView.stopLoadMore();
                } else {
                    listView.stopRefresh();
                    final String retry = context.getResources().getString(R.string.btn_get_vcode_retry);
                    final String errorTitle = context.getResources().getString(R.string.error_title_load_data);
                    final String errorContent = context.getResources().getString(R.string.error_content_no_network);

                    showError(R.mipmap.ic_error_no_wifi, errorTitle, errorContent, retry, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            showLoading();
                            // Reloads the first page, the one whose failure showed this view.
                            loadData(1);
                        }
                    });
                }
                Log.d(TAG, "onActionFailure.error = " + error);

            }
        });
    }

    @Override
    public int getStatus() {
        return status;
    }


    /**
     * Shows the loading view and reloads page 1, which replaces the adapter items on success.
     */
    @Override
    public void onRefresh() {
        showLoading();
        loadData(1);
    }

    /**
     * pageIdx advances only when a page returns items, so after an empty page the next pull-up
     * asks for that same page again.
     */
    @Override
    public void onLoadMore() {
        loadData(pageIdx + 1);
    }
}

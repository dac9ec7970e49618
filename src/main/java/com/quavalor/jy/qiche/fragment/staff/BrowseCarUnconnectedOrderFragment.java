/*
 * Shows one page at a time of staff booking orders for the status given in the fragment arguments,
 * fetched through NewCarApiImpl four at a time. onCreateContentView wires the XListView and calls
 * initData, which reads status and titleId and sets up the adapter and click handler.
 * Pull-to-refresh calls loadData(1) and pull-up calls loadData(pageIdx + 1); on success page 1
 * replaces the items, later pages append, and the header shows the "cnt" total. When status is 1,
 * tapping an order opens the detail screen for a result, and a RESULT_OK reply with a position
 * removes that order here and lowers the count.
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
import com.quavalor.jy.qiche.activity.newcar.NCBookingOrderDetailActivity;
import com.quavalor.jy.qiche.adapter.StaffBrowseCarOrderAdapter;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.NewCarApiImpl;
import com.quavalor.jy.qiche.models.StaffNCOrderListItem;
import com.quavalor.jy.qiche.utils.CustomToast;
import com.quavalor.jy.qiche.view.xlistview.XListView;

import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class BrowseCarUnconnectedOrderFragment extends StaffBaseFragment implements XListView.IXListViewListener  {

    private static final String TAG = "BrowseCarUnconnected";
    private static BrowseCarUnconnectedOrderFragment mInstance;
    private XListView listView;
    private StaffBrowseCarOrderAdapter adapter;
    private Context context;
    /**
     * Last page that returned items; it starts at 1, so the first pull-up asks for page 2.
     */
    private int pageIdx = 1;
    /**
     * Page size sent to the API, and the size a first page must reach for pull-up loading to stay
     * on.
     */
    private final int REFRESH_ITEM = 4;
    private static final int REQUEST_CONTACT = 1;
    private int status = 0;
    private TextView orderNumTv;
    private int titleId;
    private int maxPage;
    /**
     * Order count shown in the header; it is set from "cnt" on each successful load and lowered by
     * one in removeOrder.
     */
    private int orderSum;

    public BrowseCarUnconnectedOrderFragment(){
    }

    /**
     * Lazily creates one instance kept in a static field and returns it on every later call;
     * newInstance instead builds a new fragment each time.
     */
    public static BrowseCarUnconnectedOrderFragment getInstance(){
        if(mInstance == null){
            mInstance = new BrowseCarUnconnectedOrderFragment();
        }
        return mInstance;
    }

    public static BrowseCarUnconnectedOrderFragment newInstance() {
        BrowseCarUnconnectedOrderFragment fragment = new BrowseCarUnconnectedOrderFragment();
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
            titleId=args.getInt("titleId", 0);
        }
        Log.d(TAG, "initData.status = " + this.status);
        adapter = new StaffBrowseCarOrderAdapter(context);
        this.listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Log.d(TAG, "onItemClick.view = " + view);
                // The list position counts header rows, so the header count is subtracted to index
                // the adapter; with one header, tapped position 3 maps to item 2.
                StaffNCOrderListItem item = ((StaffNCOrderListItem) adapter.getItem(position - listView.getHeaderViewsCount()));
                Intent i = new Intent(context, NCBookingOrderDetailActivity.class);
                i.putExtra("status", status);
                i.putExtra("titleId",titleId);
                i.putExtra("order_no", item.getOrder_no());
                // Only status 1 waits for a result, so onActivityResult can drop the handled
                // order; other statuses just open the detail screen.
                if(status == 1){
                    // the list position is passed back so the handled order can be removed
                    i.putExtra("position", position - listView.getHeaderViewsCount());
                    startActivityForResult(i, REQUEST_CONTACT);
                }else{
                    startActivity(i);
                }
            }
        });
    }



    @Override
    public void loadData(final int page) {
        NewCarApiImpl.getDefault().ncStaffBookingOrderList(page, REFRESH_ITEM, status, new ApiResult() {
            @Override
            public void onApiSuccess(String action, JSONObject result) {
                // A later page only ends the load-more footer, while page 1 ends the refresh and
                // swaps a loading or error view back to the list.
                if (page > 1) {
                    listView.stopLoadMore();
                } else {
                    listView.stopRefresh();
                    showContent();
                }

                Type chatType = new TypeToken<List<StaffNCOrderListItem>>() {}.getType();

                int max_page = result.optInt("max_page");
                orderSum= result.optInt("cnt");
                // Header text is formatted from the total count and the string resource whose id
                // came in as titleId.
                orderNumTv.setText(context.getResources().getString(R.string.staff_order_num, orderSum, context.getResources().getString(titleId)));
                String data = result.optString("d");
                List<StaffNCOrderListItem> tmpList = new Gson().fromJson(data, chatType);
                if (tmpList != null && tmpList.size() > 0) {
                    if (page > 1) {
                        adapter.addItems(tmpList);
                    } else {
                        adapter.setItems(tmpList);
                    }
                    pageIdx = page;
                    // Pull-up stays on after a full page or once past page 1: page 1 with 3 items
                    // turns it off, page 1 with 4 keeps it on, and page 2 or later keeps it on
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
            StaffNCOrderListItem model = null;
            // -1 is the fallback when the reply carries no position, and the check below skips
            // removal in that case.
            int pos = data.getIntExtra("position", -1);
            if(pos >=0 ){
                model = (StaffNCOrderListItem)adapter.getItem(pos);
                removeOrder(model);
                refreshStatus(2);
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Removes the first entry equal to model from the list getItems returns, redraws the list and
     * lowers the header count by one; break leaves the loop right after list.remove, before the
     * iterator is advanced again.
     */
    private void removeOrder(StaffNCOrderListItem model) {
        List<StaffNCOrderListItem> list = (List<StaffNCOrderListItem>) adapter.getItems();
        StaffNCOrderListItem item = null;
        for(Iterator<StaffNCOrderListItem> it = list.iterator(); it.hasNext();){
            item = it.next();
            if(item.equals(model)){
                list.remove(item);
                break;
            }
        }
        adapter.notifyDataSetChanged();
        orderSum--;
        orderNumTv.setText(getResources().getString(R.string.staff_order_num, orderSum, getResources().getString(titleId)));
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

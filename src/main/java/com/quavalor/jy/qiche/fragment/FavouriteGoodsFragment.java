/*
 * Lists the user's favourite goods page by page and opens a detail screen chosen by each item's
 * type. When the fragment is first shown, loadData fetches page 1; later pages come from the
 * list's load-more callback, and pageIdx records the last page that returned rows. The success
 * callback replaces or appends adapter rows. A detail screen that finishes with RESULT_OK and a
 * "position" extra removes that row from the adapter's list.
 */
package com.quavalor.jy.qiche.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.ZZBaseFragment;
import com.quavalor.jy.qiche.activity.goodsshop.CarGoodsDetailActivity;
import com.quavalor.jy.qiche.activity.scoreshop.IntegralGoodsDetailActivity;
import com.quavalor.jy.qiche.adapter.FavouriteGoodsAdapter;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.UserApi;
import com.quavalor.jy.qiche.core.api.UserApiImpl;
import com.quavalor.jy.qiche.models.FavouriteGoodsModel;
import com.quavalor.jy.qiche.utils.CustomToast;
import com.quavalor.jy.qiche.view.xlistview.XListView;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public class FavouriteGoodsFragment extends ZZBaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Page number of the last load that produced rows, used to ask for pageIdx + 1 on load-more.
     */
    private int pageIdx;
    private final int pageSize;
    private final String type;
    private XListView listView;
    private FavouriteGoodsAdapter adapter;


    public FavouriteGoodsFragment(){
        pageIdx = 1;
        pageSize = 20;
        // Sent as userFavouriteList's type argument; the car list sends "2".
        type = "1";
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_xlist_8div, null, false);
        initView(view);
        initData();
        showContent();
        return view;
    }

    private void initView(View view){
        // The cast works because the layout's root view is the XListView.
        listView = (XListView)view;
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setOnItemClickListener(this);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always asks for page 1, which replaces the rows on success.
                loadData(1);
            }

            @Override
            public void onLoadMore() {
                loadData(pageIdx + 1);
            }
        });
    }

    private void initData(){
        adapter = new FavouriteGoodsAdapter(context);
        listView.setAdapter(adapter);
    }

    @Override
    public void onUserVisible(boolean isFirstVisible) {
        super.onUserVisible(isFirstVisible);
        if (isFirstVisible) {
            // Runs only on first visibility, so switching back to this page keeps its rows instead
            // of reloading them.
            showLoading();
            loadData(1);
        }
    }

    private void loadData(final int page){
        UserApi userApi = UserApiImpl.getDefault();
        userApi.userFavouriteList(String.valueOf(page), String.valueOf(pageSize), type, new ApiResult(){

            @Override
            public void onApiSuccess(String flag, JSONObject result) {
                // Whichever indicator started this request is stopped before the data is checked,
                // and a page-1 reply also restores the list from a loading or error view.
                if (page > 1){
                    listView.stopLoadMore();
                }else{
                    listView.stopRefresh();
                    showContent();
                }
                Type collectionType = new TypeToken<List<FavouriteGoodsModel>>(){}.getType();
                int max_page = result.optInt("max_page");
                String data = result.optString("d");
                Gson gson = new Gson();
                List<FavouriteGoodsModel> tmpList = gson.fromJson(data, collectionType);
                // A missing "d" gives an empty string from optString, which Gson parses to null,
                // so that case joins the empty-list branch.
                if (tmpList != null && tmpList.size() > 0){
                    if (page > 1){
                        adapter.addItems(tmpList);
                    }else{
                        adapter.setItems(tmpList);
                    }
                    // Updated only when rows arrive, so after an empty or failed page the next
                    // load-more asks for the same page again.
                    pageIdx = page;
                    // For example, with pageSize 20, 20 rows on page 1 keep load-more on and 12
                    // rows switch it off; any later page keeps it on.
                    listView.setPullLoadEnable((tmpList.size() == pageSize || pageIdx > 1));
                }else{
                    // An empty later page gives the no-more toast and keeps the loaded list; an
                    // empty first page shows the empty view.
                    if (page > 1){
                        showToast(context.getResources().getString(R.string.toast_no_more_content));
                    }else {
                        showEmpty(R.mipmap.ic_error_empty, "没有相关内容", "");
                    }
                }

            }

            @Override
            public void onApiFailure(String flag, int code, String error) {
                CustomToast.showToast(context,error);
                // Only a failure on page 1 replaces the list with the error view; its retry
                // reloads page 1.
                if (page > 1){
                    listView.stopLoadMore();
                }else{
                    listView.stopRefresh();
                    String btnText = context.getResources().getString(R.string.btn_get_vcode_retry);
                    String title = context.getResources().getString(R.string.error_title_load_data);
                    String desc = context.getResources().getString(R.string.error_content_no_network);
                    showError(R.mipmap.ic_error_no_wifi, title, desc, btnText, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showLoading();
                            loadData(1);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows come before the data rows in the list's positions, so they are subtracted to
        // get the adapter index.
        int pos = position - listView.getHeaderViewsCount();
        FavouriteGoodsModel model = adapter.getItem(pos);
        Intent intent;
        // Both detail screens receive the same goods_id and position extras, so only the target
        // class depends on the type.
        if (model.getType() == 1){
            intent = new Intent(context, CarGoodsDetailActivity.class);
        }else{
            intent = new Intent(context, IntegralGoodsDetailActivity.class);
        }
        intent.putExtra("goods_id", model.getId());
        // The row index is passed so that the screen's result can point back at the row to remove.
        intent.putExtra("position", pos);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case 1:
                if (resultCode == Activity.RESULT_OK){
                    // The -1 default covers a result without the extra, which then removes
                    // nothing.
                    int position = data.getIntExtra("position", -1);
                    if (position >= 0){
                        removeGoods(adapter.getItem(position));
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void removeGoods(FavouriteGoodsModel model){
        List<FavouriteGoodsModel> items = adapter.getItems();
        for (FavouriteGoodsModel item: items) {
            // Breaking immediately after remove avoids the ConcurrentModificationException that
            // the usual java.util lists raise when a for-each continues after a removal.
            if (item.equals(model)){
                items.remove(model);
                break;
            }
        }
        // When the removal empties the adapter, the empty view replaces the list instead of
        // refreshing it.
        if (adapter.getCount() > 0){
            adapter.notifyDataSetChanged();
        }else{
            showEmpty(R.mipmap.ic_error_empty, "没有相关内容", "");
        }
    }

}

/*
 * Shows the user's shopping cart as a paged list in which each store header row is followed by
 * that store's goods rows, loaded from the mall API and flattened by convertToTrolleyItem.
 * Changing the selection recomputes the total in the bottom price bar. The title action switches
 * between that bar and an edit bar whose buttons move the selected goods to favourites or delete
 * them. Deletes go through a shared queue of DeleteGoodsExecutor objects that sends one request at
 * a time; when the queue empties, the list is either reloaded from the server or pruned in place.
 * Tapping a goods row opens a detail screen chosen by its goods type.
 */
package com.quavalor.jy.qiche.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.ZZBaseActivity;
import com.quavalor.jy.qiche.activity.goodsshop.CarGoodsDetailActivity;
import com.quavalor.jy.qiche.activity.newcar.CarDetailActivity;
import com.quavalor.jy.qiche.adapter.TrolleyAdapter;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.MallApi;
import com.quavalor.jy.qiche.core.api.MallApiImpl;
import com.quavalor.jy.qiche.core.api.UserApi;
import com.quavalor.jy.qiche.core.api.UserApiImpl;
import com.quavalor.jy.qiche.models.TitleAction;
import com.quavalor.jy.qiche.models.TrolleyItemModel;
import com.quavalor.jy.qiche.models.TrolleyModel;
import com.quavalor.jy.qiche.utils.CustomToast;
import com.quavalor.jy.qiche.utils.Util;
import com.quavalor.jy.qiche.view.injectview.InjectView;
import com.quavalor.jy.qiche.view.injectview.Injector;
import com.quavalor.jy.qiche.view.xlistview.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * TrolleyActivity
 * <p>
 * 购物车页面
 */
public class TrolleyActivity extends ZZBaseActivity implements View.OnClickListener {
    @InjectView(R.id.rl_bottom_bar)
    private RelativeLayout rlBottomBar;
    @InjectView(R.id.action)
    private TextView action;
    @InjectView(R.id.lv_trolley)
    private XListView lvTrolley;
    private TrolleyAdapter trolleyAdapter;
    private View bottomBarTrolley;
    private View bottomBarTrolley2;
    private TextView tvPrice;
    /**
     * Page size sent to cartList. It counts stores, not goods rows, because it is compared with
     * the parsed store list.
     */
    private int pageSize = 20;
    /**
     * Last page that returned rows. onLoadMore asks for pageIdx + 1, and the index only advances
     * when a response holds rows, so an empty page does not skip ahead.
     */
    private int pageIdx = 1;
    /**
     * Queue of pending delete requests. The head is the request in flight, and each executor
     * removes itself when its callback arrives.
     */
    private List<DeleteGoodsExecutor> deleteGoodsExecutorList = new ArrayList<>();
    /**
     * Set by any failed delete in the current batch. It is cleared once the batch ends and decides
     * between a reload and local pruning.
     */
    private boolean deleteFailed = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_trolley;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before initView, which uses the injected action and lvTrolley fields.
        Injector.get(this).inject();
        initView();
        initData();
    }

    private void initTitle() {
        showTitleView(R.string.title_activity_trolley);
        showStatusView();
        showBackView();
    }

    private void initView() {
        initTitle();

        action.setOnClickListener(this);
        trolleyAdapter = new TrolleyAdapter(this);
        trolleyAdapter.setOnSelectChangeListener(new TrolleyAdapter.OnSelectChangeListener() {
            @Override
            public void onSelectChange() {
                double totalPrice = calculatePrice();
                setPrice(Util.formatDecimal("0.00", totalPrice));
            }
        });
        lvTrolley.setAdapter(trolleyAdapter);
        // Pull refresh and load-more both start disabled; loadData turns load-more on after a page
        // with rows arrives.
        lvTrolley.setPullRefreshEnable(false);
        lvTrolley.setPullLoadEnable(false);
        lvTrolley.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                loadData(1);
            }

            @Override
            public void onLoadMore() {
                loadData(pageIdx + 1);
            }
        });
        lvTrolley.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header views are subtracted so that the position indexes the adapter's own rows.
                int pos = position - lvTrolley.getHeaderViewsCount();
                int itemType = trolleyAdapter.getItemViewType(pos);
                // Only view type 1 rows are goods; store header rows ignore taps.
                if (itemType == 1) {
                    TrolleyItemModel.GoodsBean goodsBean = (TrolleyItemModel.GoodsBean) trolleyAdapter.getItem(pos);
                    int goodsType = goodsBean.getType();
                    // Goods type 1 opens goods detail, and types 2 and 3 open car detail with
                    // store_type 1 or 2. Any other type does nothing.
                    if (goodsType == 1) {
                        Intent intent = new Intent(TrolleyActivity.this, CarGoodsDetailActivity.class);
                        intent.putExtra("goods_id", goodsBean.getGoods_id());
                        startActivity(intent);
                    } else if (goodsType == 2) {
                        Intent intent = new Intent(TrolleyActivity.this, CarDetailActivity.class);
                        intent.putExtra("car_id", goodsBean.getGoods_id());
                        intent.putExtra("store_type", 1);
                        startActivity(intent);
                    } else if (goodsType == 3) {
                        Intent intent = new Intent(TrolleyActivity.this, CarDetailActivity.class);
                        intent.putExtra("car_id", goodsBean.getGoods_id());
                        intent.putExtra("store_type", 2);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * 计算总价
     */
    private double calculatePrice() {
        // Sums promote_price of the selected type-1 rows once each, with no quantity.
        // The total is shown with two decimals, so 1200 shows as "1200.00".
        double totalPrice = 0.0;
        int cnt = trolleyAdapter.getCount();
        for (int i = 0; i < cnt; i++) {
            // Header rows are skipped here because they are not GoodsBean and would fail the cast.
            if (1 == trolleyAdapter.getItemViewType(i)) {
                TrolleyItemModel.GoodsBean goodsBean = (TrolleyItemModel.GoodsBean) trolleyAdapter.getItem(i);
                if (goodsBean.isSelected()) {
                    totalPrice += goodsBean.getPromote_price();
                }
            }
        }
        return totalPrice;
    }

    private void initData() {
        // The loading view stays until the first page's callback calls showContent or an empty or
        // error view.
        showLoading();

        loadData(1);
    }

    /**
     * 加载购物车列表
     */
    private void loadData(final int page) {
        MallApi mallApi = MallApiImpl.getDefault();
        mallApi.cartList(page, pageSize, new ApiResult() {
            @Override
            public void onApiSuccess(String flag, JSONObject result) {
                // Page 1 ends the refresh and swaps the loading view for content; later pages only
                // stop the load-more footer.
                if (page > 1) {
                    lvTrolley.stopLoadMore();
                } else {
                    lvTrolley.stopRefresh();
                    showContent();
                }
                Type type = new TypeToken<List<TrolleyModel>>() {
                }.getType();
                int max_page = result.optInt("max_page");

                // The rows arrive as a JSON string under "d" and Gson parses it into TrolleyModel
                // objects. A null result is handled like an empty list.
                String data = result.optString("d");
                List<TrolleyModel> tmpList = new Gson().fromJson(data, type);
                if (tmpList != null && tmpList.size() > 0) {
                    if (page > 1) { // 更多
                        trolleyAdapter.addItems(convertToTrolleyItem(tmpList));
                    } else {    // 刷新
                        trolleyAdapter.setItems(convertToTrolleyItem(tmpList));
                        // A fresh first page resets the screen to the non-edit bar, which creates
                        // the price bar on the first call.
                        showBottomBar();
                    }
                    pageIdx = page;
                    // Load-more stays on when the page held pageSize stores, or once past page 1.
                    // A first page of 7 stores with pageSize 20 turns it off.
                    lvTrolley.setPullLoadEnable(
                            tmpList.size() == pageSize || pageIdx > 1
                    );
                } else {
                    // An empty later page gives the no-more toast and keeps the loaded list; an
                    // empty first page shows the empty view.
                    if (page > 1) {
                        showToast(getResources().getString(R.string.toast_no_more_content));
                    } else {
                        showEmpty(R.mipmap.ic_error_empty, "没有相关内容", "");
                    }
                }
            }

            @Override
            public void onApiFailure(String flag, int code, String error) {
                // Every failure shows the server error. A page 1 failure also replaces the content
                // with an error view whose retry button reloads page 1.
                CustomToast.showToast(context, error);
                if (page > 1) {
                    lvTrolley.stopLoadMore();
                } else {
                    lvTrolley.stopRefresh();

                    String retry = getResources().getString(R.string.btn_get_vcode_retry);
                    String errorTitle = getResources().getString(R.string.error_title_load_data);
                    String errorContent = getResources().getString(R.string.error_content_no_network);
                    showError(R.mipmap.ic_error_no_wifi, errorTitle, errorContent, retry, new View.OnClickListener() {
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

    /**
     * Each store becomes one StoreBean header row followed by a GoodsBean row per goods entry, and
     * each goods row carries the store_id. Stores with a null or empty goods list add no rows at
     * all, so stores with 2 and 0 goods give 3 rows.
     */
    private List<TrolleyItemModel.Base> convertToTrolleyItem(List<TrolleyModel> tmpList) {
        List<TrolleyItemModel.Base> itemList = new ArrayList<>();
        for (TrolleyModel m : tmpList) {
            List<TrolleyModel.ListBean> l = m.getList();
            if (l != null && l.size() > 0) {
                TrolleyItemModel.StoreBean storeBean = new TrolleyItemModel.StoreBean();
                storeBean.setStore_id(m.getStore_id());
                storeBean.setStore_name(m.getStore_name());
                storeBean.setAmount(m.getAmount());
                itemList.add(storeBean);

                for (TrolleyModel.ListBean g : l) {
                    TrolleyItemModel.GoodsBean goodsBean = new TrolleyItemModel.GoodsBean();
                    goodsBean.setStore_id(m.getStore_id());
                    goodsBean.setGoods_id(g.getGoods_id());
                    goodsBean.setType(g.getType());
                    goodsBean.setTitle(g.getTitle());
                    goodsBean.setPromote_word(g.getPromote_word());
                    goodsBean.setGuide_price(g.getGuide_price());
                    goodsBean.setPromote_price(g.getPromote_price());
                    goodsBean.setPay_money(g.getPay_money());
                    goodsBean.setBanner(g.getBanner());
                    goodsBean.setBanner_thumb(g.getBanner_thumb());
                    goodsBean.setOrder_no(g.getOrder_no());
                    itemList.add(goodsBean);
                }
            }
        }
        return itemList;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action:
                String s = action.getText().toString();
                // The action's current text decides the mode: the edit string enters edit mode,
                // and any other text returns to the normal bar.
                if (s.equals(getResources().getString(R.string.action_edit))) { // 编辑
                    showBottomBarEdit();
                } else {    // 完成
                    showBottomBar();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 显示底部栏
     */
    private void showBottomBar() {
        showAction(new TitleAction(5));

        // The price bar is inflated once and then reused. tvPrice is looked up only after the bar
        // is added, so setPrice does nothing before the first call here.
        if (bottomBarTrolley == null) {
            bottomBarTrolley = LayoutInflater.from(this).inflate(R.layout.bottom_bar_trolley, rlBottomBar, false);
            rlBottomBar.addView(bottomBarTrolley);
            tvPrice = (TextView) findViewById(R.id.tv_bottom_bar_trolley_price);
            setPrice(Util.formatDecimal("0.00", calculatePrice()));
        }
        // The edit bar is hidden rather than removed, so showBottomBarEdit can show it again
        // without inflating it.
        if (bottomBarTrolley2 != null) {
            bottomBarTrolley2.setVisibility(View.GONE);
        }

        trolleyAdapter.setEditMode(false);
    }

    /**
     * 显示编辑底部栏
     */
    private void showBottomBarEdit() {
        showAction(new TitleAction(6));
        trolleyAdapter.setEditMode(true);
        // The edit bar and its two click handlers are created on the first entry to edit mode;
        // later entries only make it visible again.
        if (bottomBarTrolley2 == null) {

            bottomBarTrolley2 = LayoutInflater.from(this).
                    inflate(R.layout.bottom_bar_trolley2, rlBottomBar, false);
            rlBottomBar.addView(bottomBarTrolley2);

            TextView tvRemove = (TextView) findViewById(R.id.tv_bottom_bar_trolley_remove);
            tvRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addAllSelectedToUserFavorite();
                }
            });
            TextView tvDelete = (TextView) findViewById(R.id.tv_bottom_bar_trolley_delete);
            tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteAllSelected();
                }
            });
        }
        bottomBarTrolley2.setVisibility(View.VISIBLE);
    }

    /**
     * 移入我的关注
     */
    private void addAllSelectedToUserFavorite() {
        // One favourite-add request is sent for each selected goods row. The loop does not wait
        // for the replies, and a failure only shows a toast.
        ArrayList<TrolleyItemModel.Base> selectedList = trolleyAdapter.getSelectedList();
        if (selectedList.size() <= 0) {
            showToast(getResources().getString(R.string.toast_no_select_goods));
        } else {
            UserApi userApi = UserApiImpl.getDefault();
            for (TrolleyItemModel.Base m : selectedList) {
                if (m.getItemType() == 1) {
                    TrolleyItemModel.GoodsBean goodsBean = (TrolleyItemModel.GoodsBean) m;
                    int type = goodsBean.getType();
                    // Both the goods type and the goods id are sent as strings.
                    userApi.userFavouriteAdd("" + type,
                            "" + goodsBean.getGoods_id(), new ApiResult() {
                                @Override
                                public void onApiSuccess(String flag, JSONObject result) {
                                }

                                @Override
                                public void onApiFailure(String flag, int code, String error) {
                                    showToast(error);
                                }
                            });
                }
            }

            // Deletion of the same selection starts at once, without waiting for the favourite
            // replies.
            deleteAllSelected();
        }
    }

    /**
     * 删除商品
     */
    private void deleteAllSelected() {
        ArrayList<TrolleyItemModel.Base> selectedList = trolleyAdapter.getSelectedList();
        if (selectedList.size() <= 0) {
            showToast(getResources().getString(R.string.toast_no_select_goods));
        } else {
            // Selected store header rows are skipped, so only goods rows are queued.
            for (TrolleyItemModel.Base m : selectedList) {
                if (m.getItemType() == 1) {
                    deleteGoodsExecutorList.add(new DeleteGoodsExecutor(m));
                }
            }
            // If the selection held only header rows, nothing is queued and the screen stays as it
            // is.
            if (deleteGoodsExecutorList.size() > 0) {
                // The screen leaves edit mode before the progress dialog covers the sequential
                // deletes.
                showBottomBar();
                showProgressDialog();
                deleteGoodsOneByOne();
            }
        }
    }

    /**
     * 依次删除队列中的商品，全部完成后刷新列表
     */
    private void deleteGoodsOneByOne() {
        // This sends only the head of the queue. That executor's callback removes it and calls
        // back here, so requests run strictly one after another: three selected goods make three
        // requests, then the empty branch runs once.
        if (deleteGoodsExecutorList.size() > 0) {
            deleteGoodsExecutorList.get(0).delete();
        } else {
            hideProgressDialog();
            // If any delete failed, the list is reloaded from the server. Otherwise the finished
            // deletes are removed from the adapter's rows without a reload. If no rows remain,
            // the edit button and both bottom bars are hidden.
            if (deleteFailed) {
                deleteFailed = false;
                loadData(1);
                return;
            }
            trolleyAdapter.removeAllSelected();
            if (trolleyAdapter.getCount() == 0) {
                action.setVisibility(View.GONE);
                if (bottomBarTrolley != null) {
                    bottomBarTrolley.setVisibility(View.GONE);
                }
                if (bottomBarTrolley2 != null) {
                    bottomBarTrolley2.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Deletes one goods row and serves as its own callback, so the reply can remove this exact
     * entry from the queue.
     */
    private class DeleteGoodsExecutor implements ApiResult {
        private final TrolleyItemModel.Base m;

        public DeleteGoodsExecutor(TrolleyItemModel.Base m) {
            this.m = m;
        }

        public void delete() {
            MallApi mallApi = MallApiImpl.getDefault();
            TrolleyItemModel.GoodsBean goodsBean = (TrolleyItemModel.GoodsBean) m;
            // The cart entry is deleted by its order number and goods type.
            mallApi.delGoodsCart(goodsBean.getOrder_no(), goodsBean.getType(), this);
        }

        @Override
        public void onApiSuccess(String flag, JSONObject result) {
            // The executor leaves the queue before the next call, so that call sends the next head
            // instead of this one again.
            deleteGoodsExecutorList.remove(this);
            deleteGoodsOneByOne();
        }

        @Override
        public void onApiFailure(String flag, int code, String error) {
            showToast(error);
            // A failure still dequeues the executor so the remaining deletes go on, and the flag
            // makes the batch end with a server reload.
            deleteFailed = true;
            deleteGoodsExecutorList.remove(this);
            deleteGoodsOneByOne();
        }
    }


    /**
     * Puts the already formatted total into the price format resource. It does nothing until
     * showBottomBar has found tvPrice.
     */
    private void setPrice(String sPrice) {
        if (tvPrice != null) {
            String priceFormat = getResources().getString(R.string.bottom_bar_trolley_price);
            String price = String.format(priceFormat, sPrice);
            tvPrice.setText(price);
        }
    }
}

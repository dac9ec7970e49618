/*
 * Shows the detail page for one car goods item, whose id and list position arrive in the launching
 * Intent. onCreate injects the annotated views, reads the extras, wires listeners, then fetches
 * the detail through MallApiImpl; the success callback parses the JSON with Gson into
 * carGoodsDetailModel and fills the image pager, prices, store card and FAQ list from it. The
 * shared fields carGoodsDetailModel, store, staff and isCollected link the load to the later click
 * handlers. The favourite toggle, chat, dial, add-to-cart and order actions read these fields, and
 * all but the favourite toggle require an adviser with a positive staff id, chosen through
 * AdviserActivity and copied back in onActivityResult. Leaving the page returns the list position
 * as a result only when the item is not marked as a favourite.
 */
package com.quavalor.jy.qiche.activity.goodsshop;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.ZZBaseActivity;
import com.quavalor.jy.qiche.activity.AdviserActivity;
import com.quavalor.jy.qiche.activity.session.ConsultantSessionActivity;
import com.quavalor.jy.qiche.adapter.FaqAdapter;
import com.quavalor.jy.qiche.adapter.SlideAdapter;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.MallApiImpl;
import com.quavalor.jy.qiche.core.api.UserApiImpl;
import com.quavalor.jy.qiche.models.CarGoodsDetailModel;
import com.quavalor.jy.qiche.models.ConfirmOrderModel;
import com.quavalor.jy.qiche.models.NewsDetail;
import com.quavalor.jy.qiche.models.StaffModel;
import com.quavalor.jy.qiche.models.StoreModel;
import com.quavalor.jy.qiche.models.TitleAction;
import com.quavalor.jy.qiche.view.MyListView;
import com.quavalor.jy.qiche.view.injectview.InjectView;
import com.quavalor.jy.qiche.view.injectview.Injector;
import com.quavalor.jy.qiche.view.uihelper.AdviserInfoUIHelper;
import com.quavalor.jy.qiche.view.uihelper.StoreInfoUIHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CarGoodsDetailActivity extends ZZBaseActivity implements View.OnClickListener{
    @InjectView(R.id.pager)
    private ViewPager pager;
    @InjectView(R.id.tv_image_num)
    private TextView tvImageNum;
    @InjectView(R.id.tv_goods_name)
    private TextView tvGoodsName;
    @InjectView(R.id.tv_discount1)
    private TextView tvDiscount1;
    @InjectView(R.id.tv_original_price)
    private TextView tvOriginalPrice;
    @InjectView(R.id.ll_store_info)
    private LinearLayout llStoreInfo;
    @InjectView(R.id.ll_adviser_info)
    private LinearLayout llAdviserInfo;
    @InjectView(R.id.ll_goods_summary)
    private LinearLayout llGoodsSummary;
    @InjectView(R.id.tv_goods_summary_arrow)
    private TextView tvGoodsSummaryArrow;
    @InjectView(R.id.tv_goods_summary)
    private TextView tvGoodsSummary;
    @InjectView(R.id.tv_buy_car_question)
    private TextView tvBuyCarQuestion;
    @InjectView(R.id.tv_buy_car_tip)
    private TextView tvBuyCarTip;
    @InjectView(R.id.tv_session)
    private TextView tvSession;
    @InjectView(R.id.tv_tel)
    private TextView tvTel;
    @InjectView(R.id.tv_collect)
    private TextView tvCollect;
    @InjectView(R.id.action)
    private TextView action;
    @InjectView(R.id.tv_add_cart)
    private TextView tvAddCart;
    @InjectView(R.id.tv_order_car)
    private TextView tvOrderCar;
    @InjectView(R.id.tv_commit_order)
    private TextView tvCommitOrder;
    @InjectView(R.id.lv_buy_car_questions)
    private MyListView lvBuyCarQuestions;
    @InjectView(R.id.ll_buy_car_flow)
    private LinearLayout llBuyCarFlow;
    @InjectView(R.id.tv_promote_price)
    private TextView tvPromotePrice;
    private StoreInfoUIHelper storeInfoUIHelper;
    private AdviserInfoUIHelper adviserInfoUIHelper;
    private FaqAdapter faqAdapter;
    private List<ConfirmOrderModel.FaqEntity> faqEntities;

    /**
     * Goods id sent to every API call on this page; 0 when the Intent has no "goods_id" extra.
     */
    private int carGoodsId;
    /**
     * Caller's list position, echoed back in the result on exit; -1 when not supplied.
     */
    private int position;
    /**
     * Favourite state: set from the loaded model, flipped only after a favourite add or delete
     * call succeeds, and read on exit to decide whether to return a result.
     */
    private boolean isCollected;
    private CarGoodsDetailModel carGoodsDetailModel;
    private StoreModel store;
    private StaffModel staff;
    private final static int REQUEST_CODE_CHANGE_STORE = 1;
    private final static int REQUEST_CODE_CHANGE_STAFF = 2;

    @Override
    public int getLayoutId() {
        return R.layout.activity_car_goods_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first, because every @InjectView field stays null until this call and initView
        // dereferences them at once.
        Injector.get(this).inject();
        initBase();
        // initBase must come before initView, since initView hands the faqEntities list created
        // there to FaqAdapter, and initPage later fills that same list.
        initView();
        initData();
    }

    private void initBase() {
        Intent intent = getIntent();
        if (intent != null){
            // Missing extras fall back to these defaults rather than failing, so a launch without
            // "goods_id" requests goods 0.
            carGoodsId = intent.getIntExtra("goods_id",0);
            position = intent.getIntExtra("position",-1);
        }
        faqEntities = new ArrayList<>();
    }

    private void initTitle(){
        // Same exit rule as onBackPressed: the position is returned only when the item is not
        // collected, otherwise the activity finishes with no explicit result.
        showBackView(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isCollected) {
                    setResult(RESULT_OK, new Intent().putExtra("position", position));
                }
                finish();
            }
        });
        showStatusView();
        showTitleView(getResources().getString(R.string.title_activity_integral_goods_detail));
        showAction(new TitleAction(8));
        // The title action view acts as the favourite toggle; onClick routes it to collectGoods.
        action.setOnClickListener(this);
    }

    private void initView(){
        initTitle();
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Reads the activity field, which is filled before setupImagePager gives the pager
                // an adapter, so no page can be selected before the model exists.
                CarGoodsDetailModel carGoodsDetailModel = CarGoodsDetailActivity.this.carGoodsDetailModel;
                // Shows a 1-based counter, e.g. selecting page index 2 of 5 images prints "3/5".
                tvImageNum.setText((position+1) + "/" + carGoodsDetailModel.getList_image().size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Placeholder counter until the detail loads and setupImagePager resets it.
        tvImageNum.setText("0/0");
        // ORs in the strike-through flag so the existing paint flags such as antialiasing are
        // kept, showing the guide price as crossed out.
        tvOriginalPrice.getPaint().setFlags(tvOriginalPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        storeInfoUIHelper = new StoreInfoUIHelper(this, llStoreInfo);
        storeInfoUIHelper.setTitle(getResources().getString(R.string.the_store_into));

        adviserInfoUIHelper = new AdviserInfoUIHelper(this, llAdviserInfo);
        adviserInfoUIHelper.setTitle(getResources().getString(R.string.recommend_adviser));
        // Opens the adviser picker for the current store; the pick comes back in onActivityResult
        // under REQUEST_CODE_CHANGE_STAFF. store is assigned in initPage, so this depends on the
        // detail having loaded.
        adviserInfoUIHelper.setOnClickChange(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CarGoodsDetailActivity.this, AdviserActivity.class);
                intent.putExtra("store_id", store.getId());
                intent.putExtra("staff_type", 7);
                startActivityForResult(intent, REQUEST_CODE_CHANGE_STAFF);
            }
        });

        // Tapping the summary header toggles the description text and swaps the arrow between
        // right (collapsed) and down (expanded).
        llGoodsSummary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tvGoodsSummary.getVisibility() == View.VISIBLE){
                    tvGoodsSummaryArrow.setCompoundDrawablesWithIntrinsicBounds(null, null
                            , getResources().getDrawable(R.mipmap.icon_right_arrow), null);
                    tvGoodsSummary.setVisibility(View.GONE);
                }else {
                    tvGoodsSummaryArrow.setCompoundDrawablesWithIntrinsicBounds(null, null
                            , getResources().getDrawable(R.mipmap.icon_down_arrow), null);
                    tvGoodsSummary.setVisibility(View.VISIBLE);
                }
            }
        });

        faqAdapter = new FaqAdapter(this, faqEntities);
        lvBuyCarQuestions.setAdapter(faqAdapter);

        tvBuyCarTip.setOnClickListener(this);
        tvBuyCarQuestion.setOnClickListener(this);
        tvSession.setOnClickListener(this);
        tvTel.setOnClickListener(this);
        tvCollect.setOnClickListener(this);
        tvAddCart.setOnClickListener(this);
        // The order-car button is hidden, so it gets no listener; ordering goes through
        // tvCommitOrder instead.
        tvOrderCar.setVisibility(View.GONE);
        tvCommitOrder.setOnClickListener(this);
    }

    private void initData(){
        showLoading();
        loadData();
    }

    private void loadData(){
        // Asynchronous fetch: on success the whole result object is mapped onto
        // CarGoodsDetailModel, then the page is filled and the loading view is swapped for
        // content.
        MallApiImpl.getDefault().getGoodsDesc(carGoodsId, new ApiResult() {
            @Override
            public void onApiSuccess(String flag, JSONObject result) {
                Gson gson = new Gson();
                carGoodsDetailModel = gson.fromJson(result.toString(), CarGoodsDetailModel.class);
                initPage();
                showContent();
            }

            @Override
            public void onApiFailure(String flag, int code, String errorMsg) {
                String retryText = getResources().getString(R.string.btn_get_vcode_retry);
                String title = getResources().getString(R.string.error_title_load_data);
                String content = getResources().getString(R.string.error_content_no_network);
                // The failure screen always shows the no-network message whatever the error code;
                // its retry button shows loading again and reruns this same method, so each tap
                // makes one more request.
                showError(R.mipmap.ic_error_no_wifi, title, content, retryText,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showLoading();
                                loadData();
                            }
                        });
            }
        });
    }

    /**
     * Turns the model's image list into slide items for the pager; a null or empty list leaves
     * dataList empty, so the adapter has no pages.
     */
    private void setupImagePager() {
        CarGoodsDetailModel carGoodsDetailModel = this.carGoodsDetailModel;
        ArrayList<NewsDetail> dataList = new ArrayList<>();
        List<CarGoodsDetailModel.ListImageBean> listImage = carGoodsDetailModel.getList_image();
        if (listImage != null && listImage.size() > 0){
            // Every slide gets the same full list of image URLs plus its own index, e.g. with 3
            // images each item holds all 3 URLs and an index of 0, 1 or 2.
            ArrayList<String> strUrl = new ArrayList<>();
            for (int i=0;i<listImage.size();i++){
                strUrl.add(listImage.get(i).getImg());
                NewsDetail newsDetail = new NewsDetail();
                newsDetail.setImg(listImage.get(i).getImg());
                newsDetail.setThumb(listImage.get(i).getImg_thumb());
                newsDetail.setShow(true);
                newsDetail.setIndex(i);
                dataList.add(newsDetail);
            }
            for (int i=0;i<dataList.size();i++){
                dataList.get(i).setStrUrl(strUrl);
            }
        }
        SlideAdapter slideAdapter = new SlideAdapter(getSupportFragmentManager(), dataList);
        pager.setAdapter(slideAdapter);
        // Resets the counter to the first page, e.g. "1/4" for four images.
        tvImageNum.setText("1/" + dataList.size());
    }

    /**
     * Fills the store card only when a store exists; the banner path is relative, so
     * Constant.DOMAIN is prefixed.
     */
    private void setupStoreInfo(){
        if (store != null) {
            storeInfoUIHelper.setName(store.getName());
            storeInfoUIHelper.setAddress(store.getAddress());
            storeInfoUIHelper.setTel(store.getPhone());
            storeInfoUIHelper.displayCover(this, Constant.DOMAIN + store.getBanner());
            storeInfoUIHelper.setContentVisible(View.VISIBLE);
            storeInfoUIHelper.setStore(store);
        }
    }

    /**
     * Fills the adviser card only when staff is set; the avatar path is prefixed with
     * Constant.DOMAIN just like the store banner.
     */
    private void setupStaffInfo(){
        if (staff != null) {
            adviserInfoUIHelper.setName(staff.getName());
            adviserInfoUIHelper.setScore(String.valueOf(staff.getScore()));
            adviserInfoUIHelper.setTel(staff.getPhone());
            adviserInfoUIHelper.displayAvatar(this, Constant.DOMAIN + staff.getAvatar());
            adviserInfoUIHelper.setAdviserContent(View.VISIBLE);
            adviserInfoUIHelper.setAdviser(staff);
        }
    }

    /**
     * Runs once per successful load and copies the parsed model into the views; a null model
     * leaves the page untouched.
     */
    private void initPage(){
        final CarGoodsDetailModel carGoodsDetailModel = this.carGoodsDetailModel;
        if (carGoodsDetailModel != null){
            setupImagePager();
            tvGoodsName.setText(carGoodsDetailModel.getName());
            tvDiscount1.setText(carGoodsDetailModel.getBrief());
            String guidePriceFormat = context.getResources().getString(R.string.format_guide_price);
            // The price is converted to a Double so it fits the numeric placeholder in the format
            // string resource.
            tvOriginalPrice.setText(String.format(guidePriceFormat, Double.valueOf(carGoodsDetailModel.getGuide_price())));
            String promotePriceFormat = context.getResources().getString(R.string.format_promote_price);
            tvPromotePrice.setText(String.format(promotePriceFormat, Double.valueOf(carGoodsDetailModel.getPromote_price())));

            // The server's favourite flag decides both the initial state and which icon the title
            // action shows.
            isCollected = carGoodsDetailModel.is_favorite();
            if (isCollected) {
                action.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_collected, 0, 0);
            } else {
                action.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_collect, 0, 0);
            }
            store = carGoodsDetailModel.getStore();
            // A missing store is replaced by an empty StoreModel so later code that reads or
            // updates store does not hit null.
            if (store == null) {
                store = new StoreModel();
            }
            setupStoreInfo();
            // staff is never taken from the model, only replaced by an empty StaffModel here; it
            // is filled only from the adviser picker result, so checkStaff refuses actions until
            // an adviser has been chosen with a positive id.
            if (staff == null) {
                staff = new StaffModel();
            }

            String goods_desc = carGoodsDetailModel.getDesc();
            // Falls back to a fixed string when the description is null or empty.
            if (TextUtils.isEmpty(goods_desc)) {
                goods_desc = getResources().getString(R.string.text_goods_no_desc);
            }
            tvGoodsSummary.setText(goods_desc);
            // FAQ entries are appended to the list shared with faqAdapter, and
            // notifyDataSetChanged makes the list view redraw them.
            if (carGoodsDetailModel.getFaq() != null && carGoodsDetailModel.getFaq().size() > 0) {
                faqEntities.addAll(carGoodsDetailModel.getFaq());
                faqAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches every click registered with this listener; ids not listed are ignored.
        switch (v.getId()){
            // Two tabs: the tip tab shows the buying-flow layout and the question tab shows the
            // FAQ list, and the active tab's text turns red.
            case R.id.tv_buy_car_tip:
                tvBuyCarTip.setTextColor(getResources().getColor(R.color.main_red));
                tvBuyCarQuestion.setTextColor(getResources().getColor(R.color.dark_text));
                lvBuyCarQuestions.setVisibility(View.GONE);
                llBuyCarFlow.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_buy_car_question:
                tvBuyCarQuestion.setTextColor(getResources().getColor(R.color.main_red));
                tvBuyCarTip.setTextColor(getResources().getColor(R.color.dark_text));
                llBuyCarFlow.setVisibility(View.GONE);
                lvBuyCarQuestions.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_session:
                onClickSession();
                break;
            case R.id.tv_tel:
                showToast("电话");
                onClickTel();
                break;
            case R.id.tv_add_cart:
                addGoodsCart();
                break;
            case R.id.tv_commit_order:
                commitOrder();
                break;
            case R.id.action:
                collectGoods();
                break;
        }
    }

    /**
     * Requires login; calls delete when currently collected and add otherwise, and changes
     * isCollected and the icon only after success, so a failed call keeps the previous state and
     * just shows the error text.
     */
    private void collectGoods() {
        if (checkLogin()) {
            showProgressDialog();
            if (isCollected) {
                UserApiImpl.getDefault().userFavouriteDel(String.valueOf(carGoodsId), "1", new ApiResult() {
                    @Override
                    public void onApiSuccess(String flag, JSONObject result) {
                        hideProgressDialog();
                        showToast("取消收藏");
                        isCollected = false;
                        // The flag was just set, so this always selects the uncollected icon; the
                        // branch mirrors the icon logic in initPage.
                        if (isCollected) {
                            action.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_collected, 0, 0);
                        } else {
                            action.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_collect, 0, 0);
                        }
                    }

                    @Override
                    public void onApiFailure(String flag, int code, String errorMsg) {
                        hideProgressDialog();
                        showToast(errorMsg);
                    }
                });
            } else {
                UserApiImpl.getDefault().userFavouriteAdd("1", String.valueOf(carGoodsId), new ApiResult() {
                    @Override
                    public void onApiSuccess(String flag, JSONObject result) {
                        hideProgressDialog();
                        showToast(getResources().getString(R.string.toast_collect_success));
                        isCollected = true;
                        if (isCollected) {
                            action.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_collected, 0, 0);
                        } else {
                            action.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_collect, 0, 0);
                        }
                    }

                    @Override
                    public void onApiFailure(String flag, int code, String errorMsg) {
                        hideProgressDialog();
                        showToast(errorMsg);
                    }
                });
            }
        }
    }

    /**
     * Opens a chat with the chosen adviser; needs both login and a valid adviser, and the
     * adviser's phone number is passed as the "fid" extra.
     */
    private void onClickSession() {
        if (checkLogin() && checkStaff()) {
            Intent intent = new Intent(this, ConsultantSessionActivity.class);
            intent.putExtra("fid", staff.getPhone());
            startActivity(intent);
        }
    }

    /**
     * Needs a valid adviser but not login. ACTION_DIAL only opens the dialer with the number
     * filled in and places no call; the new-task flag is set because the launch goes through
     * context.
     */
    private void onClickTel() {
        if (checkStaff()) {
            Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + staff.getPhone()));
            dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(dialIntent);
        }
    }

    /**
     * Requires login, then a chosen adviser: a missing staff or a staff id of 0 or less only shows
     * the choose-adviser toast and makes no request.
     */
    private void addGoodsCart() {
        if (checkLogin()) {
            int staffId = 0;
            if (staff != null) {
                staffId = staff.getStaff_id();
            }
            if (staffId <= 0) {
                showToast(getResources().getString(R.string.toast_choice_staff));
            } else {
                showProgressDialog();
                MallApiImpl.getDefault().addGoodsCart(carGoodsId, 1, staffId, 1,
                        new ApiResult() {
                            @Override
                            public void onApiSuccess(String flag, JSONObject result) {
                                hideProgressDialog();
                                showToast(getResources().getString(R.string.toast_add_cart_success));
                            }

                            @Override
                            public void onApiFailure(String flag, int code, String errorMsg) {
                                hideProgressDialog();
                                showToast(errorMsg);
                            }
                        });
            }
        }
    }

    /**
     * Same login and adviser checks as addGoodsCart, then submits an order for this goods item.
     */
    private void commitOrder() {
        if (checkLogin()) {
            int staffId = 0;
            if (staff != null) {
                staffId = staff.getStaff_id();
            }
            if (staffId <= 0) {
                showToast(getResources().getString(R.string.toast_choice_staff));
            } else {
                showProgressDialog();
                MallApiImpl.getDefault().submitGoodsOrder(carGoodsId, 1, staffId, new ApiResult() {
                    @Override
                    public void onApiSuccess(String flag, JSONObject result) {
                        hideProgressDialog();
                        // The confirmation screen opens only when the response has a non-empty
                        // "order_no"; otherwise the dialog closes and nothing else happens.
                        String order_no = result.optString("order_no");
                        if (!TextUtils.isEmpty(order_no)) {
                            Intent intent = new Intent(CarGoodsDetailActivity.this, CarGoodsConfirmOrderActivity.class);
                            intent.putExtra("order_no", order_no);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onApiFailure(String flag, int code, String errorMsg) {
                        hideProgressDialog();
                        showToast(errorMsg);
                    }
                });
            }
        }
    }

    /**
     * True only when staff exists and its id is greater than 0; otherwise shows the choose-adviser
     * toast and returns false, so callers need not show their own message.
     */
    private boolean checkStaff() {
        boolean result = false;
        int staffId = 0;
        if (staff != null) {
            staffId = staff.getStaff_id();
        }
        if (staffId <= 0) {
            showToast(getResources().getString(R.string.toast_choice_staff));
        } else {
            result = true;
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Picker results are written into the existing store or staff objects, which initPage
        // guarantees are non-null after a load, and the matching card is redrawn; cancelled
        // results or results without data change nothing.
        switch (requestCode) {
            case REQUEST_CODE_CHANGE_STORE:
                if (resultCode == RESULT_OK && data != null) {
                    store.setStoreId(data.getIntExtra("store_id", 0));
                    store.setName(data.getStringExtra("store_name"));
                    store.setAddress(data.getStringExtra("store_address"));
                    store.setPhone(data.getStringExtra("store_tel"));
                    setupStoreInfo();
                }
                break;
            case REQUEST_CODE_CHANGE_STAFF:
                if (resultCode == RESULT_OK && data != null) {
                    // A result without "staff_id" sets the id to 0, which checkStaff then treats
                    // as no adviser chosen.
                    staff.setStaff_id(data.getIntExtra("staff_id", 0));
                    staff.setName(data.getStringExtra("staff_name"));
                    staff.setScore(data.getStringExtra("staff_score"));
                    staff.setPhone(data.getStringExtra("staff_tel"));
                    staff.setAvatar(data.getStringExtra("staff_cover"));
                    setupStaffInfo();
                }
                break;
            default:
                break;
        }

        // Called after the local handling so the base class still receives every result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (!isCollected) {
            setResult(RESULT_OK, new Intent().putExtra("position", position));
        }
        finish();
    }
}

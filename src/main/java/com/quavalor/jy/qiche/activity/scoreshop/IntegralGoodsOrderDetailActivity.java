/*
 * Shows one points-exchange order fetched by its order number and lets the viewer contact the
 * other party or, as a customer with status 1, open the comment screen. onCreate reads the extras,
 * builds store and adviser panels only when UserManager reports a customer, and wires the bottom
 * bar. loadData then fetches the detail, and initPage fills the views and keeps staff and user for
 * later taps. Session and call buttons use the adviser's phone for customers, after checkStaff,
 * and the order user's phone otherwise. A successful comment result marks the order completed and,
 * when the screen was opened with a list position, hands the result back and finishes.
 */
package com.quavalor.jy.qiche.activity.scoreshop;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.ZZBaseActivity;
import com.quavalor.jy.qiche.activity.CommentActivity;
import com.quavalor.jy.qiche.activity.session.ConsultantSessionActivity;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.MallApi;
import com.quavalor.jy.qiche.core.api.MallApiImpl;
import com.quavalor.jy.qiche.core.manager.UserManager;
import com.quavalor.jy.qiche.models.IntegralGoodsOrderDetailModel;
import com.quavalor.jy.qiche.models.StaffModel;
import com.quavalor.jy.qiche.models.StoreModel;
import com.quavalor.jy.qiche.models.UserModel;
import com.quavalor.jy.qiche.view.injectview.InjectView;
import com.quavalor.jy.qiche.view.injectview.Injector;
import com.quavalor.jy.qiche.view.uihelper.AdviserInfoUIHelper;
import com.quavalor.jy.qiche.view.uihelper.StoreInfoUIHelper;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

/**
 * 兑换记录订单详情页面
 */
public class IntegralGoodsOrderDetailActivity extends ZZBaseActivity implements View.OnClickListener {
    /**
     * 评论请求码
     */
    private static final int REQUEST_CODE_COMMENT = 0x01;

    /**
     * 商品封面
     */
    @InjectView(R.id.iv_goods_cover)
    private ImageView ivGoodsCover;
    /**
     * 门店信息容器
     */
    @InjectView(R.id.ll_store_info)
    private LinearLayout llStoreInfo;
    /**
     * 顾问信息容器
     */
    @InjectView(R.id.ll_adviser_info)
    private LinearLayout llAdviserInfo;
    /**
     * 下单时间
     */
    @InjectView(R.id.tv_order_time)
    private TextView tvOrderTime;
    /**
     * 订单编号
     */
    @InjectView(R.id.tv_order_no)
    private TextView tvOrderNo;
    /**
     * 积分商品名称
     */
    @InjectView(R.id.tv_goods_name)
    private TextView tvGoodsName;
    /**
     * 积分商品积分
     */
    @InjectView(R.id.tv_goods_score)
    private TextView tvGoodsScore;
    /**
     * 积分消耗
     */
    @InjectView(R.id.tv_pay_integral)
    private TextView tvPayIntegral;
    /**
     * 咨询
     */
    @InjectView(R.id.tv_session)
    private TextView tvSession;
    /**
     * 打电话
     */
    @InjectView(R.id.tv_tel)
    private TextView tvTel;
    /**
     * 完成订单
     */
    @InjectView(R.id.tv_commit_order)
    private TextView tvCommitOrder;
    /**
     * 门店、顾问信息UIHelper
     */
    private StoreInfoUIHelper storeInfoUIHelper;
    /**
     * Created only for customers and null otherwise, which initPage checks before use.
     */
    private AdviserInfoUIHelper adviserInfoUIHelper;
    /**
     * 积分订单详情model
     */
    private IntegralGoodsOrderDetailModel integralGoodsOrderDetailModel;
    /**
     * 顾问信息
     */
    private StaffModel staff;
    /***
     * 用户信息
     */
    private UserModel user;
    /**
     * Order number from the intent, sent to both the detail request and the comment screen.
     */
    private String order_no;
    /**
     * A value of 1 is the only one that enables the comment action.
     */
    private int status;
    /**
     * String resource id for the title; 0 falls back to the completed title.
     */
    private int titleId;
    /**
     * 评论顾问
     */
    private int staffId = 1;
    /**
     * 订单在列表的位置
     */
    private int position;

    @Override
    public int getLayoutId() {
        return R.layout.activity_integral_goods_order_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initBase must precede initView because the title and bottom bar read titleId and status.
        Injector.get(this).inject();
        initBase();
        initView();
        initData();
    }

    private void initBase() {
        Intent intent = getIntent();
        // Without order_no every field keeps its Java default, so order_no is null, status 0 and
        // position 0.
        if (intent.hasExtra("order_no")) {
            order_no = intent.getStringExtra("order_no");
            titleId = intent.getIntExtra("titleId", 0);
            status = intent.getIntExtra("status", 0);
            // -1 when the extra is absent, which stops onActivityResult from finishing the screen.
            position = intent.getIntExtra("position", -1);
        }
    }

    private void initTitle() {
        showBackView();
        showStatusView();
        showTitleView(titleId > 0 ? titleId : R.string.text_completed);
    }

    private void initBottomBar() {
        tvSession.setOnClickListener(this);
        tvTel.setOnClickListener(this);
        // Non-customers always get the completed label with no listener; customers get the comment
        // action only when status is 1.
        if (!UserManager.getInstance().isCustom(this)) {
            tvCommitOrder.setText(R.string.order_completed);
        } else {
            if (status == 1) {
                tvCommitOrder.setText(R.string.comment_order);
                tvCommitOrder.setOnClickListener(this);
            } else {
                tvCommitOrder.setText(R.string.order_completed);
            }
        }
    }

    private void initView() {
        initTitle();
        // Panels exist only for customers, so initPage skips them for other users.
        if (UserManager.getInstance().isCustom(this)) {
            storeInfoUIHelper = new StoreInfoUIHelper(this, llStoreInfo);
            storeInfoUIHelper.setTitle(getResources().getString(R.string.current_store));
            adviserInfoUIHelper = new AdviserInfoUIHelper(this, llAdviserInfo);
            adviserInfoUIHelper.setTitle(getResources().getString(R.string.current_adviser));
        }
        initBottomBar();
    }

    private void initData() {
        showLoading();
        loadData();
    }

    private void loadData() {
        MallApi mallApi = MallApiImpl.getDefault();
        mallApi.integralOrderDetail(order_no, new ApiResult() {
            @Override
            public void onApiSuccess(String s, JSONObject result) {
                // The order lives under d and is mapped to the model by Gson.
                JSONObject data = result.optJSONObject("d");
                Gson gson = new Gson();
                integralGoodsOrderDetailModel = gson.fromJson(data.toString(), IntegralGoodsOrderDetailModel.class);
                // Views are filled before showContent replaces the loading state.
                initPage(integralGoodsOrderDetailModel);
                showContent();
            }

            @Override
            public void onApiFailure(String s, int i, String s1) {
                String retry = getResources().getString(R.string.btn_get_vcode_retry);
                String errorTitle = getResources().getString(R.string.error_title_load_data);
                String errorContent = getResources().getString(R.string.error_content_no_network);
                // Retry shows loading again and repeats the same request for the same order_no.
                showError(R.mipmap.ic_error_no_wifi, errorTitle, errorContent, retry, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadData();
                    }
                });
            }
        });
    }

    private void initPage(IntegralGoodsOrderDetailModel integralGoodsOrderDetailModel) {
        // The store is read unconditionally but used only when its panel exists.
        StoreModel store = integralGoodsOrderDetailModel.getStore();
        if (storeInfoUIHelper != null) {
            storeInfoUIHelper.setName(store.getName());
            storeInfoUIHelper.setAddress(store.getAddress());
            storeInfoUIHelper.setTel(store.getPhone());
            // Image paths from the server are relative and are prefixed with Constant.DOMAIN.
            storeInfoUIHelper.displayCover(this, Constant.DOMAIN + store.getBanner());
            storeInfoUIHelper.setStore(store);
        }
        staff = integralGoodsOrderDetailModel.getStaff();
        // staffId for the comment screen comes from getStaff_id, while checkStaff validates getId
        // instead; without staff, staffId keeps its default of 1.
        if (staff != null) {
            staffId = staff.getStaff_id();
        }
        if (adviserInfoUIHelper != null && staff != null) {
            adviserInfoUIHelper.setName(staff.getName());
            adviserInfoUIHelper.setScore(String.valueOf(staff.getScore()));
            adviserInfoUIHelper.setTel(staff.getPhone());
            adviserInfoUIHelper.displayAvatar(this, Constant.DOMAIN + staff.getAvatar());
            adviserInfoUIHelper.setAdviserContent(0);
            adviserInfoUIHelper.setAdviser(staff);
        }
        // Kept for the non-customer contact actions, which substitute an empty phone when it is
        // null.
        user = integralGoodsOrderDetailModel.getUser();
        String orderNoFormat = context.getResources().getString(R.string.format_order_no);
        tvOrderNo.setText(String.format(orderNoFormat, integralGoodsOrderDetailModel.getOrder_no()));
        String orderTimeFormat = getResources().getString(R.string.format_order_time);
        tvOrderTime.setText(String.format(orderTimeFormat, integralGoodsOrderDetailModel.getCreate_time()));
        IntegralGoodsOrderDetailModel.GoodsBean goods = integralGoodsOrderDetailModel.getGoods();
        Picasso.with(context).load(Constant.DOMAIN + goods.getBanner())
                .placeholder(R.mipmap.icon_loading).error(R.mipmap.icon_loading).into(ivGoodsCover);
        tvGoodsName.setText(goods.getTitle());
        String integralFormat = context.getResources().getString(R.string.format_integral);
        tvGoodsScore.setText(String.format(integralFormat, goods.getIntegral()));
        String payIntegralFormat = context.getResources().getString(R.string.format_pay_integral);
        tvPayIntegral.setText(String.format(payIntegralFormat, integralGoodsOrderDetailModel.getIntegral()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_session:
                onClickSession();
                break;
            case R.id.tv_tel:
                onClickTel();
                break;
            case R.id.tv_commit_order:
                // Status is checked again here, and after a comment the listener is removed
                // entirely.
                if (status == 1) {
                    Intent intent = new Intent(context, CommentActivity.class);
                    intent.putExtra("orderType", "6");
                    intent.putExtra("orderNo", order_no);
                    intent.putExtra("staffId", staffId);
                    intent.putExtra("position", position);
                    // The outcome comes back to onActivityResult under REQUEST_CODE_COMMENT.
                    startActivityForResult(intent, REQUEST_CODE_COMMENT);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed comment leaves the screen unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_COMMENT) {
                //评论完成更新顶部、底部工具栏
                showTitleView(R.string.text_completed);
                tvCommitOrder.setText(R.string.order_completed);
                // Removing the listener prevents starting a second comment from this screen.
                tvCommitOrder.setOnClickListener(null);
                if (position >= 0) {
                    // Forwards the comment screen's result data unchanged to the caller that
                    // supplied a position.
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        }
    }

    /**
     * 咨询
     */
    private void onClickSession() {
        // When checkLogin returns false nothing else happens here.
        if (checkLogin()) {
            Intent intent = new Intent(this, ConsultantSessionActivity.class);
            if (UserManager.getInstance().isCustom(this)) {
                // Customers need an adviser with a positive id; otherwise checkStaff has already
                // shown a toast.
                if (!checkStaff()) {
                    return;
                }
                intent.putExtra("fid", staff.getPhone());
            } else {
                intent.putExtra("fid", user != null ? user.getPhone() : "");
            }
            startActivity(intent);
        }
    }

    /**
     * 拨打电话
     */
    private void onClickTel() {
        String phone;
        if (UserManager.getInstance().isCustom(this)) {
            if (!checkStaff()) {
                return;
            }
            phone = staff.getPhone();
        } else {
            phone = user != null ? user.getPhone() : "";
        }
        // ACTION_DIAL opens the dialer with the number filled in without placing the call; a
        // missing phone gives a bare tel: URI.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 检查是否选择顾问信息
     */
    private boolean checkStaff() {
        // The local staffId shadows the field; a null staff or an id of 0 or less shows a toast
        // and returns false.
        boolean valid = false;
        int staffId = 0;
        if (staff != null) {
            staffId = staff.getId();
        }
        if (staffId <= 0) {
            showToast(getResources().getString(R.string.toast_choice_staff));
        } else {
            valid = true;
        }
        return valid;
    }
}

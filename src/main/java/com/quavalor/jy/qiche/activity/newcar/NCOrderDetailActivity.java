/*
 * Shows the details of one new-car order. onCreate reads the order number, a title string
 * resource, the order status and a list position from the launching intent, then starts the
 * ncOrderDetail request with this activity as the ApiResult callback before it binds the views.
 * onApiSuccess parses the response into a ConfirmOrderModel and fills the store, adviser, price
 * and car views. UserManager.isCustom decides whether the store and adviser panels exist, and
 * whose phone the chat and dial buttons use. A comment screen launched for status 2 returns
 * through onActivityResult, which hands its result to this screen's caller and closes.
 */
package com.quavalor.jy.qiche.activity.newcar;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.BaseActivity;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.activity.CommentActivity;
import com.quavalor.jy.qiche.activity.session.ConsultantSessionActivity;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.NewCarApiImpl;
import com.quavalor.jy.qiche.core.manager.UserManager;
import com.quavalor.jy.qiche.models.ConfirmOrderModel;
import com.quavalor.jy.qiche.models.StaffModel;
import com.quavalor.jy.qiche.models.StoreModel;
import com.quavalor.jy.qiche.models.UserModel;
import com.quavalor.jy.qiche.utils.CustomToast;
import com.quavalor.jy.qiche.view.uihelper.AdviserInfoUIHelper;
import com.quavalor.jy.qiche.view.uihelper.StoreInfoUIHelper;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

/**
 * 订单详情
 */
public class NCOrderDetailActivity extends BaseActivity implements View.OnClickListener , ApiResult {

    /**
     * Ties the CommentActivity launch in onClick to the check in onActivityResult; both must use
     * the same value.
     */
    private static final int REQUEST_CODE_COMMENT = 1;
    /** 订单信息 */
    private TextView tvOrderNo, tvOrderTime;
    /** 车型信息 */
    private ImageView ivCar;
    private TextView tvCarType, tvActivity, tvOldPrice, tvCurrentPrice;
    /** 交易信息 */
    private TextView tvCarPrice, tvCarBargain, tvEnvelope, tvRealPay, tvPayWay;
    /**
     * Red-packet row, made visible in onApiSuccess only when the bonus amount's whole part is
     * above zero.
     */
    private RelativeLayout rlLayoutEnvelope;
    /** 联系方式 */
    private TextView tvSession, tvTel, tvCommitOrder;
    /** 商家信息 */
    private LinearLayout llAdviserInfo, llStoreInfo;
    /**
     * Both helpers are created only for customers, in initStoreAdviser; otherwise they stay null,
     * which the setup methods test before use.
     */
    private AdviserInfoUIHelper adviserInfoUIHelper;
    private StoreInfoUIHelper storeInfoUIHelper;
    /**优惠信息*/
    private LinearLayout layoutOtherDiscount;
    private  TextView tvOtherDiscount;
    /** 数据 */
    private UserModel userModel;
    /**
     * The chat, dial and comment actions use this for customers; it is null until the response
     * arrives, so checkStaff guards every use.
     */
    private StaffModel staffModel;
    private StoreModel storeModel;
    private Intent intent;
    /** 订单参数 */
    private String order_no;

    /**
     * String resource id for the title; 0, the default, gives an empty title.
     */
    private int titleId;
    /**
     * Order status from the intent, default 0; it picks the bottom button's text and whether
     * commenting is allowed.
     */
    private int status;
    /**
     * List position from the caller, default -1, passed on to CommentActivity.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ncorder_detail);
        intent = getIntent();
        // Without an order_no extra, no request is sent and no progress dialog is shown, so the
        // views keep their layout contents.
        if (intent.hasExtra("order_no")) {
            showProgressDialog();
            order_no = intent.getStringExtra("order_no");
            titleId = intent.getIntExtra("titleId",0);
            status = intent.getIntExtra("status",0);
            position = intent.getIntExtra("position",-1);
            NewCarApiImpl.getDefault().ncOrderDetail(order_no, this);
        }
        // initView reads titleId and status, so the extras must be read before this call; the
        // request's reply arrives later and fills the bound views.
        initView();
    }

    private void initTitle() {
        showBackView();
        showTitleView(titleId > 0 ? getResources().getString(titleId):"");
    }

    private void initStoreAdviser() {
        llStoreInfo = (LinearLayout) findViewById(R.id.ll_store_info);
        llAdviserInfo = (LinearLayout) findViewById(R.id.ll_adviser_info);
        storeInfoUIHelper = new StoreInfoUIHelper(this, llStoreInfo);
        storeInfoUIHelper.setTitle(getResources().getString(R.string.current_store));
        adviserInfoUIHelper = new AdviserInfoUIHelper(this, llAdviserInfo);
        adviserInfoUIHelper.setTitle(getResources().getString(R.string.current_adviser));
    }

    private void initView() {
        initTitle();
        tvOrderNo = (TextView) findViewById(R.id.tv_order_no);
        tvOrderTime = (TextView) findViewById(R.id.tv_order_time);

        ivCar = (ImageView) findViewById(R.id.iv_car);
        tvCarType = (TextView) findViewById(R.id.tv_car_type);
        tvActivity = (TextView) findViewById(R.id.tv_activity);
        tvOldPrice = (TextView) findViewById(R.id.tv_old_price);
        tvCurrentPrice = (TextView) findViewById(R.id.tv_current_price);
        tvCarPrice = (TextView) findViewById(R.id.tv_car_price);
        tvCarBargain = (TextView) findViewById(R.id.tv_car_bargain);
        tvEnvelope = (TextView) findViewById(R.id.tv_envelope);
        tvRealPay = (TextView) findViewById(R.id.tv_real_pay);
        tvPayWay = (TextView) findViewById(R.id.tv_pay_way);
        rlLayoutEnvelope = (RelativeLayout) findViewById(R.id.rl_layout_envelope);
        tvSession = (TextView) findViewById(R.id.tv_session);
        tvTel = (TextView) findViewById(R.id.tv_tel);
        tvCommitOrder = (TextView) findViewById(R.id.tv_commit_order);
        layoutOtherDiscount = (LinearLayout) findViewById(R.id.layout_other_discount);
        tvOtherDiscount = (TextView) findViewById(R.id.tv_other_discount);

        tvSession.setOnClickListener(this);
        tvTel.setOnClickListener(this);

        // Customers get the store and adviser panels. Status 2 makes the button a clickable
        // comment entry, and status 3 only shows the completed text. For other users, only status
        // 5 changes the text: to titleId if it is positive, else to the completed string.
        if (UserManager.getInstance().isCustom(this)) {
            initStoreAdviser();
            if (status == 2) {
                tvCommitOrder.setText(R.string.comment_order);
                tvCommitOrder.setOnClickListener(this);
            }else if (status == 3) {
                tvCommitOrder.setText(R.string.order_completed);
            }
        } else {
            if (status == 5) {
                tvCommitOrder.setText(titleId > 0 ? titleId : R.string.order_completed);
            }
        }
    }

    /**
     * 初始化店铺信息
     */
    private void setupStoreInfo() {
        // Only customers have the helper. The banner path is relative, so Constant.DOMAIN is
        // prefixed to form the image URL.
        if (storeInfoUIHelper != null) {
            storeInfoUIHelper.setName(storeModel.getName());
            storeInfoUIHelper.setAddress(storeModel.getAddress());
            storeInfoUIHelper.setTel(storeModel.getPhone());
            storeInfoUIHelper.displayCover(this, Constant.DOMAIN + storeModel.getBanner());
            storeInfoUIHelper.setStore(storeModel);
        }
    }

    /**
     * 初始化顾问信息
     */
    private void setupStaffInfo() {
        // Skipped for non-customers and when the response had no staff.
        if (adviserInfoUIHelper != null && staffModel != null) {
            adviserInfoUIHelper.setName(staffModel.getName());
            adviserInfoUIHelper.setScore(String.valueOf(staffModel.getScore()));
            adviserInfoUIHelper.setTel(staffModel.getPhone());
            adviserInfoUIHelper.displayAvatar(this, Constant.DOMAIN + staffModel.getAvatar());
            adviserInfoUIHelper.setAdviserContent(0);
            adviserInfoUIHelper.setAdviser(staffModel);
        }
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
                // Acts only when status is 2 and a staff is present. staffModel is filled by onApiSuccess.
                if (status == 2 && checkStaff()) {
                    Intent intent = new        Intent(context, CommentActivity.class);
                    intent.putExtra("orderType", "1");
                    intent.putExtra("orderNo", order_no);
                    intent.putExtra("staffId", staffModel.getId());
                    intent.putExtra("position", position);
                    startActivityForResult(intent, REQUEST_CODE_COMMENT);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 与顾问聊天
     */
    private void onClickSession() {
        // Chat requires login, unlike dialing. A customer whose order has no valid staff gets a
        // toast from checkStaff and nothing opens. For a non-customer with no user model, phone
        // stays empty.
        if (checkLogin()) {
            String phone = "";
            if (UserManager.getInstance().isCustom(this)) {
                if (checkStaff()) {
                    phone = staffModel.getPhone();
                } else {
                    return;
                }
            } else {
                if (userModel != null) {
                    phone = userModel.getPhone();
                }
            }
            Intent intent = new Intent(this, ConsultantSessionActivity.class);
            intent.putExtra("fid", phone);
            startActivity(intent);
        }
    }

    /**
     * 打电话给顾问
     */
    private void onClickTel() {
        String phone = "";
        if (UserManager.getInstance().isCustom(this)) {
            if (checkStaff()) {
                phone = staffModel.getPhone();
            } else {
                return;
            }
        } else {
            if (userModel != null) {
                phone = userModel.getPhone();
            }
        }
        // Opens the dialer with the number filled in rather than placing the call. The new-task
        // flag lets it start from the context field.
        Intent intent = new Intent(Intent.ACTION_DIAL,
                Uri.parse("tel:" + phone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Returns true only when a staff model exists with an id above 0. Example: before the response
     * arrives, staffModel is null, staffId stays 0, the choose-staff toast shows and false is
     * returned.
     */
    private boolean checkStaff() {
        boolean isHasStaff = true;
        int staffId = 0;
        if (staffModel != null) {
            staffId = staffModel.getId();
        }
        if (staffId <= 0) {
            showToast(getResources().getString(R.string.toast_choice_staff));
            isHasStaff = false;
        }
        return isHasStaff;
    }

    @Override
    public void onApiSuccess(String flag, JSONObject result) {
        // The dialog is dismissed before parsing, so it closes even if building the views fails
        // later.
        hideProgressDialog();
        Gson gson = new Gson();
        // The order payload sits under the "d" key as a JSON string.
        ConfirmOrderModel bookCarOrderModel = gson.fromJson(result.optString("d"), ConfirmOrderModel.class);
        // Store and staff are stored before their setup methods run, because those methods read
        // the fields.
        storeModel = bookCarOrderModel.getStore();
        staffModel = bookCarOrderModel.getStaff();
        setupStoreInfo();
        setupStaffInfo();
        userModel = bookCarOrderModel.getUser();
        // Car price is shown in units of 万 and the deposit in 元, each prefixed with ￥.
        tvCarPrice.setText("￥" + bookCarOrderModel.getReal_price() + "万");
        tvCarBargain.setText("￥" + bookCarOrderModel.getEarnest() + "元");
        tvRealPay.setText("实付定金：￥" + bookCarOrderModel.getPay_money() + "元");
        tvPayWay.setText(bookCarOrderModel.getPay_method());
        // The bonus string is parsed as a double and truncated. "12.5" gives 12 and shows the row;
        // "0.5" and "0.00" give 0 and leave it hidden.
        if (!TextUtils.isEmpty(bookCarOrderModel.getBonus_money()) && Double.valueOf(bookCarOrderModel.getBonus_money()).intValue() > 0) {
            rlLayoutEnvelope.setVisibility(View.VISIBLE);
            tvEnvelope.setText("￥" + bookCarOrderModel.getBonus_money() + "元");
        }

        // Other discounts are shown only for approved orders with non-empty text.
        if (bookCarOrderModel.isApproved() && !TextUtils.isEmpty(bookCarOrderModel.getOther_info())) {
            layoutOtherDiscount.setVisibility(View.VISIBLE);
            tvOtherDiscount.setText(bookCarOrderModel.getOther_info());
        }

        tvOrderTime.setText(getResources().getString(R.string.format_order_time, bookCarOrderModel.getCreate_time()));
        tvOrderNo.setText(getResources().getString(R.string.format_order_no, bookCarOrderModel.getOrder_no()));
        tvCarType.setText(bookCarOrderModel.getCar().getTitle());
        tvActivity.setText(bookCarOrderModel.getCar().getPromote_word());
        // Strike-through is added to the existing paint flags.
        tvOldPrice.getPaint().setFlags(tvOldPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //中划线
        tvOldPrice.setText(getResources().getString(R.string.guide_price, bookCarOrderModel.getCar().getGuide_price()));
        tvCurrentPrice.setText(getResources().getString(R.string.discount_price, bookCarOrderModel.getReal_price()));
        // The loading icon serves as both placeholder and error image.
        Picasso.with(this).load(Constant.DOMAIN + bookCarOrderModel.getCar().getImg()).placeholder(R.mipmap.icon_loading).error(R.mipmap.icon_loading).into(ivCar);
    }

    @Override
    public void onApiFailure(String flag, int code, String error) {
        hideProgressDialog();
        CustomToast.showToast(this, error);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a comment screen that returns RESULT_OK forwards its data to this screen's caller
        // and finishes. Any other result leaves the screen open.
        if (requestCode == REQUEST_CODE_COMMENT) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}

/*
 * Shows one new-car order's prices for review and lets a manager approve or reject it. onCreate
 * reads the launch extras and, when an order number is given, requests the order detail.
 * onApiSuccess fills the views from the detail response. On the audit response it returns the tab
 * and list position to the caller and closes. onClick remembers which tab the caller should
 * refresh before it sends the decision, and onApiSuccess reads that same refreshTabIndex back.
 * Every response, success or failure, hides the progress dialog shown before the request.
 */
package com.quavalor.jy.qiche.activity.newcar;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.BaseActivity;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.NewCarApiImpl;
import com.quavalor.jy.qiche.models.ConfirmOrderModel;
import com.quavalor.jy.qiche.utils.CustomToast;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

/**
 * 审核车辆金额界面，不具有通用性
 */
public class ReviewPriceActivity extends BaseActivity implements View.OnClickListener, ApiResult {

    private TextView tvOrderNo;                      //订单号
    private TextView tvOrderTime;                    //下单时间
    private TextView tvStoreName;                    //4s店名
    private ImageView ivCar;                         //车图片
    private TextView tvCarType;                      //车类名
    private TextView tvActivity;                     //车辆活动名称
    private TextView tvOldPrice;                     //车辆原价
    private TextView tvCurrentPrice;                 //购车现价
    private TextView tvCarPrice;                     //车辆办卡市场价位
    private TextView tvModifiedPrice;                //销售员修改过后的价格
    private TextView tvDingGin;                      //车辆定金
    private TextView tvModifiedDingGin;              //销售员修改过后的定金
    private TextView tvOtherDiscount;                //其它优惠
    private TextView tvLeftBtn;
    private TextView tvRightBtn;
    private LinearLayout layoutOtherDiscount;        //其它优惠layout，用来隐藏
    /**
     * 是否为经理审核，0--否 ，1--是
     */
    private int isFromManager;
    /**
     * 列表数据状态
     */
    private int status;
    /**
     * Order number from the launch intent. It stays null when the "order_no" extra is absent, and
     * the detail request and both audit requests use it.
     */
    private String order_no;
    private Intent intent;
    /**
     * 标题文字
     */
    private int titleId;
    /**
     * 通过position来更新adapter,用来实现增量刷新
     */
    private int positon;
    /**
     * 经理审核后需要刷新的标签页
     * 3--通过，4--不通过
     */
    private int refreshTabIndex;


    /**
     * The detail request starts before initView runs. The extras are read before initView because
     * its title and button setup branch on titleId, isFromManager and status.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_price);
        intent = getIntent();
        if (intent.hasExtra("order_no")) {
            order_no = intent.getStringExtra("order_no");
            showProgressDialog();
            NewCarApiImpl.getDefault().ncOrderDetail(order_no, this);
        }
        status = intent.getIntExtra("status", 0);
        titleId = intent.getIntExtra("titleId", 0);
        // -1 when the caller passed no position; the value is only echoed back in the result
        // intent.
        positon = intent.getIntExtra("position", -1);
        isFromManager = intent.getIntExtra("isFromManager", 0);
        initView();
    }

    private void initView() {
        initTitle();

        tvOrderNo = (TextView) findViewById(R.id.tv_order_no);
        tvOrderTime = (TextView) findViewById(R.id.tv_order_time);
        tvStoreName = (TextView) findViewById(R.id.tv_store_name);
        ivCar = (ImageView) findViewById(R.id.iv_car);
        tvCarType = (TextView) findViewById(R.id.tv_car_type);
        tvActivity = (TextView) findViewById(R.id.tv_activity);
        tvOldPrice = (TextView) findViewById(R.id.tv_old_price);
        tvCurrentPrice = (TextView) findViewById(R.id.tv_current_price);
        tvCarPrice = (TextView) findViewById(R.id.tv_car_price);
        tvModifiedPrice = (TextView) findViewById(R.id.tv_modified_price);
        tvDingGin = (TextView) findViewById(R.id.tv_ding_gin);
        tvModifiedDingGin = (TextView) findViewById(R.id.tv_modified_ding_gin);
        tvOtherDiscount = (TextView) findViewById(R.id.tv_other_discount);
        tvLeftBtn = (TextView) findViewById(R.id.tv_left_btn);
        tvRightBtn = (TextView) findViewById(R.id.tv_right_btn);
        layoutOtherDiscount = (LinearLayout) findViewById(R.id.layout_other_discount);


        //是经理审核
        if (isFromManager == 1 && status == 2) {
            // Approve and reject buttons with click listeners appear only when a manager opens an
            // order whose status is 2. Otherwise the right button just gets the title text and no
            // listener is attached here.
            tvLeftBtn.setVisibility(View.VISIBLE);
            tvLeftBtn.setText(R.string.be_not_pass);
            tvRightBtn.setText(R.string.be_pass);
            tvLeftBtn.setOnClickListener(this);
            tvRightBtn.setOnClickListener(this);
        } else {//不是，直接就是销售提交的的按钮
            tvRightBtn.setText(titleId);
        }

    }

    private void initTitle() {

        showBackView();
        showTitleView(getResources().getString(titleId));
    }

    /**
     * Dispatches on the request flag. Any other flag falls through with no effect, though the
     * progress dialog is still hidden.
     */
    @Override
    public void onApiSuccess(String flag, JSONObject result) {
        hideProgressDialog();
        switch (flag) {
            case "/api/car/order/detail":
                Gson gson = new Gson();

                // The detail payload is a JSON string under the "d" key. The car sub-object
                // supplies the list, promotion and deposit figures, and the order itself carries
                // the sales-modified price and deposit.
                ConfirmOrderModel bookCarOrderModel = gson.fromJson(result.optString("d"), ConfirmOrderModel.class);
                tvCarType.setText(bookCarOrderModel.getCar().getTitle());
                tvActivity.setText(bookCarOrderModel.getCar().getPromote_word());
                // Strike-through is added to the paint's flags, so the list price is shown as
                // superseded.
                tvOldPrice.getPaint().setFlags(tvOldPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                tvOldPrice.setText(getResources().getString(R.string.guide_price, bookCarOrderModel.getCar().getGuide_price()));
                tvCurrentPrice.setText(getResources().getString(R.string.discount_price, bookCarOrderModel.getCar().getPromote_price()));
                // The promotional price is struck through beside the modified order price, so a
                // promote price of 12.5 and a real price of 12 show a crossed-out "￥12.5万" next to
                // "￥12万".
                tvCarPrice.getPaint().setFlags(tvCarPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                tvCarPrice.setText("￥" + bookCarOrderModel.getCar().getPromote_price() + "万");
                tvModifiedPrice.setText("￥" + bookCarOrderModel.getReal_price() + "万");
                // The car's standard deposit is crossed out the same way, with the order's own
                // deposit beside it in yuan.
                tvDingGin.getPaint().setFlags(tvDingGin.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                tvDingGin.setText("￥" + bookCarOrderModel.getCar().getEarnest() + "元");
                tvModifiedDingGin.setText("￥" + bookCarOrderModel.getEarnest() + "元");
                // The other-discount row is made visible only for non-empty text; otherwise it
                // keeps the visibility the layout gives it.
                if (!TextUtils.isEmpty(bookCarOrderModel.getOther_info())) {
                    layoutOtherDiscount.setVisibility(View.VISIBLE);
                    tvOtherDiscount.setText(bookCarOrderModel.getOther_info());
                }
                tvOrderTime.setText(getResources().getString(R.string.format_order_time, bookCarOrderModel.getCreate_time()));
                tvOrderNo.setText(getResources().getString(R.string.format_order_no, bookCarOrderModel.getOrder_no()));
                // The image path in the response is relative, so Constant.DOMAIN is prefixed. The
                // same loading icon serves as placeholder and error image.
                Picasso.with(this).load(Constant.DOMAIN + bookCarOrderModel.getCar().getImg()).placeholder(R.mipmap.icon_loading).error(R.mipmap.icon_loading).into(ivCar);
                break;
            // The caller receives the tab to refresh (3 or 4, set in onClick) and the list
            // position, so it can update just that row.
            case "/api/car/staff/order/audit":
                CustomToast.showToast(this, "提交成功！");
                Intent intent = new Intent();
                intent.putExtra("refreshTab", refreshTabIndex);
                intent.putExtra("position", positon);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }

    }

    /**
     * Any failure, from the detail or an audit request, hides the dialog and shows the error text
     * as a toast.
     */
    @Override
    public void onApiFailure(String flag, int code, String error) {
        hideProgressDialog();
        CustomToast.showToast(this, error);
    }

    /**
     * Reject sends audit value 2 and marks tab 4 for refresh; approve sends 1 and marks tab 3.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_left_btn:
                //不通过
                refreshTabIndex = 4;
                showProgressDialog();
                NewCarApiImpl.getDefault().ncManagerAudit(order_no, 2, this);
                break;
            case R.id.tv_right_btn:
                //通过
                refreshTabIndex = 3;
                showProgressDialog();
                NewCarApiImpl.getDefault().ncManagerAudit(order_no, 1, this);
                break;
        }
    }
}

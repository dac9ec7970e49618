/*
 * Shows an unpaid new-car order fetched by its order number, lets the user pick one of four
 * payment ways and any red-envelope bonuses, then requests payment parameters and starts the
 * matching payment. onCreate sends the detail request and binds the views; onApiSuccess fills the
 * screen for the detail response and, for the "/alipay" response, passes the parsed model to
 * realPay. The fields totalMoney, bonusMoney and selectedBonus are changed by the handler as
 * envelopes are toggled and are read when the order is committed. Successful payments reach
 * onPaySuccess through handler messages or onActivityResult, while ways 3 and 4 go straight to
 * createPaySuccessDialog.
 */
package com.quavalor.jy.qiche.activity.newcar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.BaseActivity;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.activity.MainActivity;
import com.quavalor.jy.qiche.adapter.EnvelopeAdapter;
import com.quavalor.jy.qiche.alipay.PayResult;
import com.quavalor.jy.qiche.alipay.PayUtils;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.NewCarApiImpl;
import com.quavalor.jy.qiche.core.api.SystemApiImpl;
import com.quavalor.jy.qiche.core.manager.UserManager;
import com.quavalor.jy.qiche.models.AlipayPayModel;
import com.quavalor.jy.qiche.models.ConfirmOrderModel;
import com.quavalor.jy.qiche.models.StaffModel;
import com.quavalor.jy.qiche.models.StoreModel;
import com.quavalor.jy.qiche.utils.CustomToast;
import com.quavalor.jy.qiche.utils.Logutil;
import com.quavalor.jy.qiche.utils.Util;
import com.quavalor.jy.qiche.view.MyListView;
import com.quavalor.jy.qiche.view.uihelper.AdviserInfoUIHelper;
import com.quavalor.jy.qiche.view.uihelper.StoreInfoUIHelper;
import com.squareup.picasso.Picasso;
import com.unionpay.UPPayAssistEx;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Gets network results through the ApiResult callbacks, which dispatch on the request path passed
 * as the flag.
 */
public class NCConfirmOrderActivity extends BaseActivity implements View.OnClickListener, ApiResult {

    /**
     * Message codes for mHandler; the payment result uses code 1, so these must stay distinct from
     * it.
     */
    private static final int MSG_GO_HOME = 1001;
    private static final int MSG_SELECTED_ENVELOP = 1002;

    private Intent intent;
    private Dialog dialog;

    /**
     * Passed back to the caller through setResult on success, so the caller can tell which row was
     * paid.
     */
    private int position;//支付成功后确认收车标识 -1：不从回调确认收车页面跳转过来
    private String order_no;//回调传入订单号
    private boolean isSelectPayWay;//是否选择支付方式
    private int payWay;//支付方式
    private StoreModel storeModel;
    private StaffModel staffModel;
    private LinearLayout llStoreInfo, llAdviserInfo, layoutEnvelope, layoutOtherDiscount;
    private StoreInfoUIHelper storeInfoUIHelper;
    private AdviserInfoUIHelper adviserInfoUIHelper;
    private ImageView ivCar;
    private TextView tvCarType, tvActivity, tvOldPrice, tvCurrentPrice, tvEarnest, tvRealPay, tvCommitOrder, tvOtherDiscount;
    private CheckBox cbAlipay, cbCard, cbYue, cbDaodian;
    private RelativeLayout rlPay1, rlPay2, rlPay3, rlPay4;
    private MyListView lvEnvelope;
    private List<ConfirmOrderModel.BonusEntity> bonusEntities;
    private EnvelopeAdapter envelopeAdapter;
    /**
     * Sum of the selected bonuses, sent with the payment request.
     */
    private double bonusMoney;//红包奖励金
    /**
     * Starts as the order's earnest and drops by each selected bonus; it can go below zero, and
     * only the display is clamped at zero.
     */
    private double totalMoney;//订单总金额
    /**
     * Holds the BonusEntity objects that are checked now; their ids are joined when the order is
     * committed.
     */
    private List<ConfirmOrderModel.BonusEntity> selectedBonus;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The payment SDK result arrives as a raw String in msg.obj and is parsed
                    // here.
                    PayResult payResult = new PayResult((String) msg.obj);

                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    payResult.getResult();

                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        onPaySuccess();
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            CustomToast.showToast(NCConfirmOrderActivity.this, "支付结果确认中");

                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误

                            CustomToast.showToast(NCConfirmOrderActivity.this, "支付失败");

                        }
                    }
                    break;
                case MSG_GO_HOME:
                    // The check makes the timed message do nothing once the user has already
                    // closed the success dialog with its button.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        Intent intent = new Intent(NCConfirmOrderActivity.this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                    break;
                case MSG_SELECTED_ENVELOP:
                    Logutil.i("totalMoney=" + totalMoney + " bonusMoney=" + bonusMoney);
                    // Each toggle moves that bonus's money between the two totals, so checking and
                    // unchecking cancel out. Example: earnest 500, check a 200 bonus gives total
                    // 300 and bonus 200; check a 400 bonus too gives total -100 and bonus 600,
                    // shown as 0.00.
                    boolean isChecked = (boolean) msg.obj;
                    if (isChecked) {
                        selectedBonus.add(bonusEntities.get(msg.arg1));
                        bonusMoney += Double.valueOf(bonusEntities.get(msg.arg1).getMoney());
                        totalMoney -= Double.valueOf(bonusEntities.get(msg.arg1).getMoney());
                    } else {
                        // remove works on object identity or equals, so it takes out the same
                        // entity that was added for this index.
                        selectedBonus.remove(bonusEntities.get(msg.arg1));
                        totalMoney += Double.valueOf(bonusEntities.get(msg.arg1).getMoney());
                        bonusMoney -= Double.valueOf(bonusEntities.get(msg.arg1).getMoney());
                    }
                    // Negative totals are shown as 0, but the unclamped value stays in totalMoney.
                    tvRealPay.setText(getResources().getString(R.string.order_sum, Util.formatDecimal("0.00", totalMoney < 0 ? 0 : totalMoney)));

                    Logutil.i("totalMoney=" + totalMoney + " bonusMoney=" + bonusMoney);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ncconfirm_order);
        bonusEntities = new ArrayList<>();
        selectedBonus = new ArrayList<>();

        intent = getIntent();
        // Defaults to -1 when the caller sends no position, so success then goes to the dialog
        // instead of returning a result.
        position = intent.getIntExtra("position", -1);
        // The detail request runs only when an order number is passed; otherwise order_no stays
        // null and the screen stays empty.
        if (intent.hasExtra("order_no")) {
            showProgressDialog();
            order_no = intent.getStringExtra("order_no");
            NewCarApiImpl.getDefault().ncOrderDetail(order_no, this);
        }

        // Binds every view that onApiSuccess writes to, and creates the adapter whose list the
        // detail response fills.
        initView();
    }

    /**
     * 初始化标题
     */
    private void initTitle() {
        showBackView();
        showStatusView();
        showTitleView(getResources().getString(R.string.text_unpaid));
    }

    /**
     * 初始化门店和车顾问
     */
    private void initStoreAdviser() {
        llStoreInfo = (LinearLayout) findViewById(R.id.ll_store_info);
        llAdviserInfo = (LinearLayout) findViewById(R.id.ll_adviser_info);

        storeInfoUIHelper = new StoreInfoUIHelper(this, llStoreInfo);
        storeInfoUIHelper.setTitle(getResources().getString(R.string.current_store));
        adviserInfoUIHelper = new AdviserInfoUIHelper(this, llAdviserInfo);
        adviserInfoUIHelper.setTitle(getResources().getString(R.string.current_adviser));
    }

    /**
     * 初始化控件
     */
    private void initView() {
        initTitle();
        //初始化门店、车顾问
        if (UserManager.getInstance().isCustom(this)) {
            initStoreAdviser();
        }

        ivCar = (ImageView) findViewById(R.id.iv_car);
        tvCarType = (TextView) findViewById(R.id.tv_car_type);
        tvActivity = (TextView) findViewById(R.id.tv_activity);
        tvOldPrice = (TextView) findViewById(R.id.tv_old_price);
        tvCurrentPrice = (TextView) findViewById(R.id.tv_current_price);

        layoutEnvelope = (LinearLayout) findViewById(R.id.layout_envelope);
        tvEarnest = (TextView) findViewById(R.id.tv_earnest);
        rlPay1 = (RelativeLayout) findViewById(R.id.rl_pay1);
        cbAlipay = (CheckBox) findViewById(R.id.cb_alipay);
        rlPay2 = (RelativeLayout) findViewById(R.id.rl_pay2);
        cbCard = (CheckBox) findViewById(R.id.cb_card);
        rlPay3 = (RelativeLayout) findViewById(R.id.rl_pay3);
        cbYue = (CheckBox) findViewById(R.id.cb_yue);
        rlPay4 = (RelativeLayout) findViewById(R.id.rl_pay4);
        cbDaodian = (CheckBox) findViewById(R.id.cb_daodian);

        layoutOtherDiscount = (LinearLayout) findViewById(R.id.layout_other_discount);
        tvOtherDiscount = (TextView) findViewById(R.id.tv_other_discount);
        lvEnvelope = (MyListView) findViewById(R.id.lv_envelope);
        tvRealPay = (TextView) findViewById(R.id.tv_real_pay);
        tvCommitOrder = (TextView) findViewById(R.id.tv_commit_order);

        rlPay1.setOnClickListener(this);
        rlPay2.setOnClickListener(this);
        rlPay3.setOnClickListener(this);
        rlPay4.setOnClickListener(this);
        tvCommitOrder.setOnClickListener(this);

        // The adapter gets mHandler, which is how envelope toggles reach the MSG_SELECTED_ENVELOP
        // case.
        envelopeAdapter = new EnvelopeAdapter(this, bonusEntities, mHandler);
        lvEnvelope.setAdapter(envelopeAdapter);
    }

    /**
     * Copies the order's store into the store card, with the banner path put after Constant.DOMAIN
     * to make a full image URL.
     */
    private void setupStoreInfo() {
        if (storeInfoUIHelper != null) {
            storeInfoUIHelper.setName(storeModel.getName());
            storeInfoUIHelper.setAddress(storeModel.getAddress());
            storeInfoUIHelper.setTel(storeModel.getPhone());
            storeInfoUIHelper.displayCover(this, Constant.DOMAIN + storeModel.getBanner());
            storeInfoUIHelper.setStore(storeModel);
        }
    }

    private void setupStaffInfo() {
        // Also skipped when the order has no staff.
        if (adviserInfoUIHelper != null && staffModel != null) {
            adviserInfoUIHelper.setName(staffModel.getName());
            adviserInfoUIHelper.setScore(String.valueOf(staffModel.getScore()));
            adviserInfoUIHelper.setTel(staffModel.getPhone());
            adviserInfoUIHelper.displayAvatar(this, Constant.DOMAIN + staffModel.getAvatar());
            adviserInfoUIHelper.setAdviserContent(0);
            adviserInfoUIHelper.setAdviser(staffModel);
        }
    }

    /**
     * Makes the four checkboxes act as a single choice that can be turned off: the tapped row
     * flips and the others clear. Example: tapping rl_pay1 twice checks and then unchecks Alipay,
     * leaving isSelectPayWay false, although payWay stays 1.
     */
    private void setCbState(int id) {
        isSelectPayWay = true;
        cbAlipay.setChecked(id == rlPay1.getId() ? !cbAlipay.isChecked() : false);
        cbCard.setChecked(id == rlPay2.getId() ? !cbCard.isChecked() : false);
        cbYue.setChecked(id == rlPay3.getId() ? !cbYue.isChecked() : false);
        cbDaodian.setChecked(id == rlPay4.getId() ? !cbDaodian.isChecked() : false);
        isSelectPayWay = cbAlipay.isChecked() || cbCard.isChecked() || cbYue.isChecked() || cbDaodian.isChecked();
    }

    /**
     * Shows a success dialog that can't be cancelled and also schedules MSG_GO_HOME three seconds
     * later, so the screen leaves on its own if the button isn't pressed.
     */
    private void createPaySuccessDialog() {
        // 成功
        CustomToast.showToast(NCConfirmOrderActivity.this, "支付成功");
        dialog = new AlertDialog.Builder(this)
                .setMessage("支付已完成，您可以去我的订单中查看订单。现在为您跳转到首页")
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                        // With a caller position the result goes back to the caller; otherwise
                        // MainActivity is brought up with the back stack above it cleared.
                        if (position != -1) {
                            setResult(Activity.RESULT_OK, new Intent().putExtra("position", position));
                            finish();
                        } else {
                            Intent intent = new Intent(NCConfirmOrderActivity.this, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }

                        finish();
                    }
                }).create();
        dialog.setCancelable(false);
        dialog.show();
        // Posted through mHandler so the go-home step runs on the main thread after 3000 ms.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mHandler.obtainMessage(MSG_GO_HOME).sendToTarget();
            }
        }, 3 * 1000);
    }

    /**
     * 支付
     * @param payWay 支付方式
     * @param alipayPayModel
     */
    private void realPay(int payWay, AlipayPayModel alipayPayModel) {
        // Way 1 starts Alipay with the seller, partner, key and serial number taken from the
        // server response and the amount as totalMoney text; its result comes back to mHandler as
        // message 1. Way 2 starts UnionPay with the transaction number from the same model.
        switch (payWay) {
            case 1:
                PayUtils payUtils = new PayUtils();
                payUtils.setSeller(alipayPayModel.getAlipay_accout());
                payUtils.setPartner(alipayPayModel.getAlipay_pid());
                payUtils.setRsa_private(alipayPayModel.getAlipay_rsa_key());
                payUtils.setSerial_no(alipayPayModel.getSerial_no());
                payUtils.pay(this, mHandler, totalMoney + "");
                break;
            case 2:
                UPPayAssistEx.startPay(this, null, null, alipayPayModel.getTn(), "00");
                break;
            case 3:
                // Ways 3 and 4 start no payment SDK here and show the success dialog as soon as
                // the server returns the payment info.
                createPaySuccessDialog();
                break;
            case 4:
                createPaySuccessDialog();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_commit_order:
                // Needs a checked payment way; payWay alone is not enough, since it keeps its last
                // value after a checkbox is cleared.
                if (isSelectPayWay) {
                    showProgressDialog();
                    // Builds the bonus id list with a trailing separator, e.g. ids 7 and 9 give
                    // "7;9;", and no selection gives an empty string.
                    StringBuffer sb = new StringBuffer();
                    if (selectedBonus.size() > 0) {
                        for (int i = 0; i < selectedBonus.size(); i++) {
                            sb.append(selectedBonus.get(i).getBonus_id()).append(";");
                        }
                    }
                    // Amounts are sent as Double strings, e.g. 300.0 becomes "300.0"; the response
                    // comes back under the "/alipay" flag.
                    SystemApiImpl.getDefault().getAlipayInfo(order_no, 1, payWay, totalMoney + "", sb.toString(), bonusMoney + "", this);
                } else {
                    CustomToast.showToast(this, "请先选择支付方式");
                }
                break;
            case R.id.rl_pay1:
                payWay = 1;
                setCbState(v.getId());
                break;
            case R.id.rl_pay2:
                payWay = 2;
                setCbState(v.getId());
                break;
            case R.id.rl_pay3:
                payWay = 3;
                setCbState(v.getId());
                break;
            case R.id.rl_pay4:
                payWay = 4;
                setCbState(v.getId());
                break;
        }
    }

    /**
     * Single success path for the payment SDK results; without a caller position it falls back to
     * the dialog.
     */
    private void onPaySuccess() {
        if (position != -1) {//修改标识不等于-1，跳转回列表确认收车
            setResult(Activity.RESULT_OK, new Intent().putExtra("position", position));
            finish();
        } else {
            createPaySuccessDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data or without a pay_result extra are ignored, so only intents carrying
        // that extra are treated as a payment outcome.
        if (data == null) {
            return;
        }
        String payResult = data.getStringExtra("pay_result");
        if (payResult == null) {
            return;
        }
        // Matched case-insensitively; any other value counts as a failure.
        if ("success".equalsIgnoreCase(payResult)) {
            onPaySuccess();
        } else {
            CustomToast.showToast(NCConfirmOrderActivity.this, "支付失败");
        }
    }

    @Override
    public void onApiSuccess(String flag, JSONObject result) {
        // The progress dialog is hidden before any flag is handled, including the ones this method
        // does nothing with.
        hideProgressDialog();
        Gson gson = new Gson();
        switch (flag) {
            case "/api/car/order/detail":
                // The order body sits under the "d" key as a JSON string and is parsed with Gson.
                ConfirmOrderModel bookCarOrderModel = gson.fromJson(result.optString("d"), ConfirmOrderModel.class);
                storeModel = bookCarOrderModel.getStore();
                staffModel = bookCarOrderModel.getStaff();
                setupStoreInfo();
                setupStaffInfo();

                // The envelope list and section are shown only when the order has bonuses;
                // otherwise the section keeps its layout visibility.
                if (bookCarOrderModel.getBonus() != null && bookCarOrderModel.getBonus().size() > 0) {
                    bonusEntities.clear();
                    layoutEnvelope.setVisibility(View.VISIBLE);
                    bonusEntities.addAll(bookCarOrderModel.getBonus());
                    envelopeAdapter.notifyDataSetChanged();
                }

                // The other-discount section appears only for staff_status 3 and a non-empty text.
                if (bookCarOrderModel.getStaff_status() == 3 && !TextUtils.isEmpty(bookCarOrderModel.getOther_info())) {
                    layoutOtherDiscount.setVisibility(View.VISIBLE);
                    tvOtherDiscount.setText(bookCarOrderModel.getOther_info());
                }

                tvEarnest.setText(getResources().getString(R.string.text_earnest, bookCarOrderModel.getEarnest()));
                // Resets the amount to pay to the earnest, and every bonus toggle later starts
                // from this value.
                totalMoney = Double.valueOf(bookCarOrderModel.getEarnest());
                tvRealPay.setText(getResources().getString(R.string.order_sum, Util.formatDecimal("0.00", totalMoney)));
                tvCarType.setText(bookCarOrderModel.getCar().getTitle());
                tvActivity.setText(bookCarOrderModel.getCar().getPromote_word());
                // Adds the strike-through flag to the existing paint flags, so the guide price is
                // drawn crossed out.
                tvOldPrice.getPaint().setFlags(tvOldPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线
                tvOldPrice.setText(getResources().getString(R.string.guide_price, bookCarOrderModel.getCar().getGuide_price()));
                tvCurrentPrice.setText(getResources().getString(R.string.discount_price, bookCarOrderModel.getReal_price()));
                Picasso.with(this).load(Constant.DOMAIN + bookCarOrderModel.getCar().getImg()).placeholder(R.mipmap.icon_loading).error(R.mipmap.icon_loading).into(ivCar);
                break;
            case "/alipay":
                // Unlike the detail response, the whole result object is parsed into the payment
                // model, and the payment starts with the payWay chosen at commit time.
                AlipayPayModel alipayPayModel = gson.fromJson(result.toString(), AlipayPayModel.class);
                if (alipayPayModel != null) {
                    realPay(payWay, alipayPayModel);
                }
                break;
            case "/alipay_notify":
                Logutil.i("alipay同步成功");
                break;
        }
    }

    @Override
    public void onApiFailure(String flag, int code, String error) {
        hideProgressDialog();
        CustomToast.showToast(this, error);
    }
}

/*
 * Shows an unpaid care order loaded by its order number, lets the user tick vouchers and pick
 * exactly one payment method, then asks the server for payment data and starts the chosen payment.
 * onCreate requests the order detail, and onApiSuccess fills the store, adviser, item, addition
 * and voucher views and sets totalMoney. Voucher toggles reach mHandler as MSG_SELECTED_ENVELOP
 * and shift totalMoney and bonusMoney. Submitting calls getAlipayInfo, whose "/alipay" reply goes
 * to realPay. Alipay results return as handler message 1, UnionPay results through
 * onActivityResult, and balance or in-store payment goes straight to the success dialog.
 */
package com.quavalor.jy.qiche.activity.takecare;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.BaseActivity;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.activity.MainActivity;
import com.quavalor.jy.qiche.adapter.EnvelopeAdapter;
import com.quavalor.jy.qiche.adapter.MaintainItemAdapter;
import com.quavalor.jy.qiche.alipay.PayResult;
import com.quavalor.jy.qiche.alipay.PayUtils;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.SystemApiImpl;
import com.quavalor.jy.qiche.core.api.TakeCareApiImpl;
import com.quavalor.jy.qiche.core.manager.UserManager;
import com.quavalor.jy.qiche.models.AlipayPayModel;
import com.quavalor.jy.qiche.models.ConfirmOrderModel;
import com.quavalor.jy.qiche.models.StaffModel;
import com.quavalor.jy.qiche.models.StoreModel;
import com.quavalor.jy.qiche.utils.CustomToast;
import com.quavalor.jy.qiche.utils.Logutil;
import com.quavalor.jy.qiche.utils.TimeRender;
import com.quavalor.jy.qiche.utils.Util;
import com.quavalor.jy.qiche.view.MyListView;
import com.quavalor.jy.qiche.view.uihelper.AdviserInfoUIHelper;
import com.quavalor.jy.qiche.view.uihelper.StoreInfoUIHelper;
import com.unionpay.UPPayAssistEx;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Both server calls report back through the ApiResult callbacks, which tell the calls apart by the
 * flag string, the request path.
 */
public class TCConfirmOrderActivity extends BaseActivity implements ApiResult, View.OnClickListener {

    /**
     * Posted 3000 ms after the success dialog appears, so the page leaves on its own if the user
     * does not press confirm.
     */
    private static final int MSG_GO_HOME = 1001;

    /**
     * The handler reads arg1 as an index into bonusEntities and obj as a Boolean that is true when
     * the voucher was checked.
     */
    private static final int MSG_SELECTED_ENVELOP = 1002;
    /**
     * UI代码块
     */
    private TextView tvArriveWay;   // 到店方式
    private TextView tvArriveTime;  // 到店时间

    private LinearLayout llStoreInfo;   // 门店信息布局
    private LinearLayout llAdviserInfo; // 顾问信息布局

    private TextView tvSum; // 金额总计

    private MyListView lvMaintainItems;     // 保养项目

    private LinearLayout llAddition;    // 加项
    private TextView tvAdditionName;    // 加项名称
    private TextView tvAdditionPrice;   // 价格

    private LinearLayout layoutEnvelope;    // 红包布局
    private MyListView lvEnvelope;          // 红包列表

    private RelativeLayout rlPay1;  // 支付宝区域
    private RelativeLayout rlPay2;  // 银联区域
    private RelativeLayout rlPay3;  // 余额区域
    private RelativeLayout rlPay4;  // 到店支付区域

    private CheckBox cbAlipay;   // 支付宝支付
    private CheckBox cbCard;     // 银联卡支付
    private CheckBox cbYue;      // 余额支付
    private CheckBox cbDaodian;  // 到店支付

    private TextView tvRealPay;     // 总计真实金额
    private TextView tvCommitOrder; // 提交订单

    /**
     * Data
     */
    private List<ConfirmOrderModel.ItemsEntity> maintainItems;
    private MaintainItemAdapter maintainItemAdapter;

    /**
     * Shared by instance with envelopeAdapter, so entries are appended and then the adapter is
     * notified.
     */
    private List<ConfirmOrderModel.BonusEntity> bonusEntities;          // 红包列表
    /**
     * Subset of bonusEntities; removal relies on equals of the entity taken from bonusEntities at
     * the same index.
     */
    private List<ConfirmOrderModel.BonusEntity> selectedBonus;   // 选中的红包列表

    /**
     * Recomputed by setCbState after every tap; it is true only when some checkbox is checked, and
     * it is the only guard on submit.
     */
    private boolean isSelectPayWay; // 是否选择了支付方式

    /**
     * 上一页获取数据
     */
    private String order_no; // 订单编号
    /**
     * Stays -1 when the caller passes no "position" extra; after success, -1 means go to
     * MainActivity, otherwise return RESULT_OK with this position.
     */
    private int position;    // 位置

    private StoreModel storeModel;
    private StaffModel staffModel;

    /**
     * Stays 0 until a row is tapped, and keeps the last tapped value even if that tap unchecked
     * the box.
     */
    private int payWay;     // 支付类型  1:支付宝支付 2:银联卡支付 3:余额支付 4:到店支付

    /**
     * 总金额
     */
    private double totalMoney;

    /**
     * 抵用券总金额
     */
    private double bonusMoney;

    /**
     * Created only for custom users in initStoreAdviser; otherwise both stay null and the setup
     * methods skip them.
     */
    private StoreInfoUIHelper storeInfoUIHelper;
    private AdviserInfoUIHelper adviserInfoUIHelper;

    private Intent intent;
    private EnvelopeAdapter envelopeAdapter;


    /**
     * The three lists are created before initView because the adapters built there wrap these
     * exact instances.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tcconfirm_order);

        maintainItems = new ArrayList<>();
        bonusEntities = new ArrayList<>();
        selectedBonus = new ArrayList<>();

        intent = getIntent();

        position = intent.getIntExtra("position", -1);

        // Without an order_no extra no request is sent, so the page stays empty and order_no stays
        // null.
        if (intent.hasExtra("order_no")) {
            showProgressDialog();
            order_no = intent.getStringExtra("order_no");
            TakeCareApiImpl.getDefault().tcOrderDetail(order_no, this);
        }
        initView();
    }

    /**
     * Shared by createPaySuccessDialog and the MSG_GO_HOME handler, which checks whether it is
     * still showing.
     */
    private Dialog dialog;

    private void initTitle() {
        showBackView();
        showStatusView();
        showTitleView(getResources().getString(R.string.text_unpaid));
    }


    private void initView() {
        initTitle();

        // Store and adviser panels are set up only for custom users.
        if (UserManager.getInstance().isCustom(this)) initStoreAdviser();

        tvArriveWay = (TextView) findViewById(R.id.tv_arrive_way);
        tvArriveTime = (TextView) findViewById(R.id.tv_arrive_time);

        tvSum = (TextView) findViewById(R.id.tv_sum);

        lvMaintainItems = (MyListView) findViewById(R.id.lv_maintain_items);

        layoutEnvelope = (LinearLayout) findViewById(R.id.layout_envelope);
        lvEnvelope = (MyListView) findViewById(R.id.lv_envelope);

        rlPay1 = (RelativeLayout) findViewById(R.id.rl_pay1);
        cbAlipay = (CheckBox) findViewById(R.id.cb_alipay);

        rlPay2 = (RelativeLayout) findViewById(R.id.rl_pay2);
        cbCard = (CheckBox) findViewById(R.id.cb_card);

        rlPay3 = (RelativeLayout) findViewById(R.id.rl_pay3);
        cbYue = (CheckBox) findViewById(R.id.cb_yue);

        rlPay4 = (RelativeLayout) findViewById(R.id.rl_pay4);
        cbDaodian = (CheckBox) findViewById(R.id.cb_daodian);

        tvRealPay = (TextView) findViewById(R.id.tv_real_pay);
        tvCommitOrder = (TextView) findViewById(R.id.tv_commit_order);

        llAddition = (LinearLayout) findViewById(R.id.ll_addition);
        tvAdditionName = (TextView) findViewById(R.id.tv_addition_name);
        tvAdditionPrice = (TextView) findViewById(R.id.tv_addition_price);

        rlPay1.setOnClickListener(this);
        rlPay2.setOnClickListener(this);
        rlPay3.setOnClickListener(this);
        rlPay4.setOnClickListener(this);
        tvCommitOrder.setOnClickListener(this);

        // The adapter gets mHandler so voucher check changes can be sent to the
        // MSG_SELECTED_ENVELOP case.
        envelopeAdapter = new EnvelopeAdapter(this, bonusEntities, mHandler);
        lvEnvelope.setAdapter(envelopeAdapter);

        maintainItemAdapter = new MaintainItemAdapter(this, maintainItems);
        lvMaintainItems.setAdapter(maintainItemAdapter);

    }

    // 门店和顾问
    private void initStoreAdviser() {
        // Binds both panels to helpers with fixed titles; their contents are filled later when the
        // detail response arrives.
        llStoreInfo = (LinearLayout) findViewById(R.id.ll_store_info);
        llAdviserInfo = (LinearLayout) findViewById(R.id.ll_adviser_info);

        storeInfoUIHelper = new StoreInfoUIHelper(this, llStoreInfo);
        storeInfoUIHelper.setTitle(getResources().getString(R.string.current_store));

        adviserInfoUIHelper = new AdviserInfoUIHelper(this, llAdviserInfo);
        adviserInfoUIHelper.setTitle(getResources().getString(R.string.current_adviser));
    }

    /**
     * 设置门店信息
     */
    private void setupStoreInfo() {
        // Does nothing for non-custom users; otherwise it uses storeModel from the detail response
        // and prefixes the banner path with Constant.DOMAIN to build the image address.
        if (storeInfoUIHelper != null) {
            storeInfoUIHelper.setName(storeModel.getName());
            storeInfoUIHelper.setAddress(storeModel.getAddress());
            storeInfoUIHelper.setTel(storeModel.getPhone());
            storeInfoUIHelper.displayCover(this, Constant.DOMAIN + storeModel.getBanner());
            storeInfoUIHelper.setStore(storeModel);
        }
    }

    /**
     * 设置顾问信息
     */
    private void setupStaffInfo() {
        // Same guard as the store panel; the score is shown as text and the avatar path gets the
        // Constant.DOMAIN prefix.
        if (adviserInfoUIHelper != null) {
            adviserInfoUIHelper.setName(staffModel.getName());
            adviserInfoUIHelper.setScore(String.valueOf(staffModel.getScore()));
            adviserInfoUIHelper.setTel(staffModel.getPhone());
            adviserInfoUIHelper.displayAvatar(this, Constant.DOMAIN + staffModel.getAvatar());
            adviserInfoUIHelper.setAdviserContent(0);
            adviserInfoUIHelper.setAdviser(staffModel);
        }
    }


    @Override
    public void onApiSuccess(String flag, JSONObject result) {
        hideProgressDialog();
        Gson gson = new Gson();
        switch (flag) {
            // 获取订单详情
            case "/api/care/order/detail":
                // The order payload sits in the "d" field of the response as a JSON string, parsed
                // with Gson.
                ConfirmOrderModel takeCarePageModel = gson.fromJson(result.optString("d"), ConfirmOrderModel.class);

                storeModel = takeCarePageModel.getStore();
                setupStoreInfo();

                staffModel = takeCarePageModel.getStaff();
                setupStaffInfo();

                // 总金额
                tvSum.setText(getResources().getString(R.string.text_amount, takeCarePageModel.getPay_money()));
                // Sets the baseline before any voucher changes; for example pay_money "120.5"
                // gives totalMoney 120.5, shown as 120.50.
                totalMoney = Double.valueOf(takeCarePageModel.getPay_money());

                // 显示真实支付金额
                tvRealPay.setText(getResources().getString(R.string.text_amount, Util.formatDecimal("0.00", totalMoney)));

                // 到店时间
                tvArriveTime.setText(takeCarePageModel.getDate() + " " + takeCarePageModel.getQuantum());

                // 到店方式
                String arrive;
                // Only arrive type 1 maps to way1; every other value, including 0, shows way2.
                if (takeCarePageModel.getArrive_type() == 1) {
                    arrive = getResources().getString(R.string.way1);
                } else {
                    arrive = getResources().getString(R.string.way2);
                }
                tvArriveWay.setText(arrive);

                // 保养项目
                if (takeCarePageModel.getItems() != null) {
                    maintainItems.addAll(takeCarePageModel.getItems());
                    maintainItemAdapter.notifyDataSetChanged();
                }

                // 套餐项目
                if (takeCarePageModel.getPackages() != null && takeCarePageModel.getPackages().size() > 0) {
                    // Each package becomes an ItemsEntity carrying only name and price, so it
                    // shows in the same list as the regular items.
                    ConfirmOrderModel.ItemsEntity item;
                    for (ConfirmOrderModel.PackagesEntity packagesEntity : takeCarePageModel.getPackages()) {
                        item = new ConfirmOrderModel.ItemsEntity();
                        item.setName(packagesEntity.getName());
                        item.setPrice(packagesEntity.getPrice());
                        maintainItems.add(item);
                    }

                    maintainItemAdapter.notifyDataSetChanged();
                }

                // 加项服务
                if (!TextUtils.isEmpty(takeCarePageModel.getAddition_name())) {
                    // The addition row stays hidden unless an addition name is present.
                    llAddition.setVisibility(View.VISIBLE);
                    tvAdditionName.setText(takeCarePageModel.getAddition_name());
                    tvAdditionPrice.setText(takeCarePageModel.getAdition_price());
                }

                // 红包
                if (takeCarePageModel.getBonus() != null && takeCarePageModel.getBonus().size() > 0) {
                    // The voucher section stays hidden when the order has no bonus entries.
                    layoutEnvelope.setVisibility(View.VISIBLE);
                    bonusEntities.addAll(takeCarePageModel.getBonus());
                    envelopeAdapter.notifyDataSetChanged();
                }
                break;
            // 获取支付信息
            case "/alipay":
                // Unlike the detail call, this reply is parsed from the whole result object, not
                // from "d".
                AlipayPayModel alipayPayModel = gson.fromJson(result.toString(), AlipayPayModel.class);
                // realPay reads the payWay chosen at submit time; a tap in the meantime would
                // change it.
                if (alipayPayModel != null) realPay(payWay, alipayPayModel);
                break;
            // 支付宝验证
            case "/alipay_notify":
                // Listed so this flag reaches the switch, but it takes no action.
                break;
        }
    }

    /**
     * 创建支付成功Dialog
     */
    private void createPaySuccessDialog() {
        // Builds a non-cancelable dialog so the user can leave only through confirm or the
        // 3-second timer.
        CustomToast.showToast(this, "支付成功");
        dialog = new AlertDialog.Builder(this).setMessage("支付已完成，您可以去我的订单中查看订单。现在为您跳转到首页").setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // With a caller position it returns RESULT_OK to the caller; otherwise it opens
                // MainActivity and clears the activities above it.
                if (position != -1) setResult(RESULT_OK, new Intent().putExtra("position", position));
                else {
                    Intent intent = new Intent(TCConfirmOrderActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                finish();
            }
        }).create();

        dialog.setCancelable(false);
        dialog.show();

        // After 3 s it sends MSG_GO_HOME, which acts only if the dialog is still open; if confirm
        // was pressed first, nothing more happens.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mHandler.obtainMessage(MSG_GO_HOME).sendToTarget();
            }
        }, 3000);
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 支付宝支付结果
                case 1: {
                    // msg.obj is the raw result string, and PayResult splits it so the status can
                    // be compared.
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();

                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        if (position != -1) {
                            // When opened for a list position, success returns straight to the
                            // caller without the dialog.
                            setResult(RESULT_OK, new Intent().putExtra("position", position));
                            finish();
                        } else {
                            CustomToast.showToast(TCConfirmOrderActivity.this, "支付成功");
                            createPaySuccessDialog();    // 创建支付成功Dialog
                        }
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            CustomToast.showToast(TCConfirmOrderActivity.this, "支付结果确认中");
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            CustomToast.showToast(TCConfirmOrderActivity.this, "支付失败");
                        }
                    }
                    break;
                }
                // 跳转首页
                case MSG_GO_HOME: {
                    // Guards against acting after confirm has already dismissed the dialog and
                    // finished the activity.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        Intent intent = new Intent(TCConfirmOrderActivity.this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                    break;
                }
                // 选中抵用券
                case MSG_SELECTED_ENVELOP: {
                    // 选中
                    if ((boolean) msg.obj) {
                        // Example: totalMoney 100 and a voucher with money "30" checked gives
                        // totalMoney 70 and bonusMoney 30; unchecking it restores 100 and 0.
                        selectedBonus.add(bonusEntities.get(msg.arg1));

                        // 抵用券总金额计算
                        bonusMoney += Double.valueOf(bonusEntities.get(msg.arg1).getMoney());
                        // 计算金额
                        totalMoney -= Double.valueOf(bonusEntities.get(msg.arg1).getMoney());
                    } else {
                        // Undoes the same amounts the check added, so the totals depend on checks
                        // and unchecks arriving in pairs for each index.
                        selectedBonus.remove(bonusEntities.get(msg.arg1));

                        // 计算金额
                        totalMoney += Double.valueOf(bonusEntities.get(msg.arg1).getMoney());
                        // 抵用券总金额计算
                        bonusMoney -= Double.valueOf(bonusEntities.get(msg.arg1).getMoney());
                    }

                    // Only the display is held at zero; totalMoney itself stays negative, e.g.
                    // total 20 with a 30 voucher keeps -10 but shows 0.00.
                    if (totalMoney < 0) {
                        tvRealPay.setText(getResources().getString(R.string.text_amount, 0.00));
                    } else {
                        tvRealPay.setText(getResources().getString(R.string.text_amount, Util.formatDecimal("0.00", totalMoney)));
                    }
                    break;
                }
            }
        }
    };

    /**
     * Called only from the "/alipay" reply, with the server's payment data for the chosen method.
     */
    private void realPay(int payWay, AlipayPayModel alipayPayModel) {
        switch (payWay) {
            // 支付宝支付
            case 1:
                // The seller, partner, key and serial number all come from the server reply; the
                // amount sent is totalMoney held at "0.00" when negative.
                PayUtils payUtils = new PayUtils();
                payUtils.setSeller(alipayPayModel.getAlipay_accout());
                payUtils.setPartner(alipayPayModel.getAlipay_pid());
                payUtils.setRsa_private(alipayPayModel.getAlipay_rsa_key());
                payUtils.setSerial_no(alipayPayModel.getSerial_no());

                // mHandler is passed in so the Alipay result can come back to the handler, whose
                // case 1 parses it.
                payUtils.pay(this, mHandler, totalMoney < 0 ? "0.00" : Util.formatDecimal("0.00", totalMoney));
                break;
            // 银联卡支付
            case 2:
                // 调用银联支付接口
                UPPayAssistEx.startPay(this, null, null, alipayPayModel.getTn(), "00");
                break;
            // 余额支付
            case 3:
                // Balance and in-store payment start no further payment step; the server reply
                // alone leads to the success dialog.
                createPaySuccessDialog();
                break;
            // 到店支付
            case 4:
                createPaySuccessDialog();
                break;
        }
    }

    @Override
    public void onApiFailure(String flag, int code, String error) {
        // Every failing call, detail or payment, just closes the progress dialog and shows the
        // error text.
        hideProgressDialog();
        CustomToast.showToast(this, error);
    }

    private String setNotifyContent() {
        // Builds a balance-spend notice from the current time and the unformatted double
        // totalMoney.
        return "您于" + TimeRender.getDate("yyyy年MM月dd日 hh:mm") + "使用余额消费" + totalMoney + "元。";
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 支付宝支付
            case R.id.rl_pay1:
                // payWay is set before setCbState, so it records the tapped method even when the
                // tap clears that checkbox.
                payWay = 1;
                setCbState(v.getId());
                break;
            // 银联支付
            case R.id.rl_pay2:
                payWay = 2;
                setCbState(v.getId());
                break;
            // 余额支付
            case R.id.rl_pay3:
                payWay = 3;
                setCbState(v.getId());
                break;
            // 到店支付
            case R.id.rl_pay4:
                payWay = 4;
                setCbState(v.getId());
                break;
            // 提交订单
            case R.id.tv_commit_order:
                // 判断是否选择了支付方式
                if (!isSelectPayWay) {
                    CustomToast.showToast(this, "请先选择支付方式");
                    return;
                }

                // Voucher ids are joined with a trailing ";", e.g. ids 12 and 15 give "12;15;";
                // with no voucher the string is empty.
                StringBuffer sb = new StringBuffer();
                // 判断是否有选中的红包
                if (selectedBonus.size() > 0) {
                    for (int i = 0; i < selectedBonus.size(); i++) {
                        sb.append(selectedBonus.get(i).getBonus_id()).append(";");
                    }
                }

                // Closed again in onApiSuccess or onApiFailure.
                showProgressDialog();

                // 当总金额小于0时, 按0提交支付金额
                if (totalMoney < 0) {
                    // A negative total is sent as "0.0"; otherwise, e.g. 70, it is sent as
                    // "70.00". bonusMoney is always sent formatted with two decimals.
                    SystemApiImpl.getDefault().getAlipayInfo(order_no, 3, payWay, "0.0", sb.toString(), Util.formatDecimal("0.00", bonusMoney), this);
                } else {
                    SystemApiImpl.getDefault().getAlipayInfo(order_no, 3, payWay, Util.formatDecimal("0.00", totalMoney), sb.toString(), Util.formatDecimal("0.00", bonusMoney), this);
                }
                break;
        }
    }


    /**
     * The tapped row's box toggles and every other box is cleared, so at most one is ever checked;
     * e.g. with Alipay checked, tapping rl_pay2 clears Alipay and checks the card box.
     */
    private void setCbState(int id) {
        cbAlipay.setChecked(id == rlPay1.getId() ? !cbAlipay.isChecked() : false);
        cbCard.setChecked(id == rlPay2.getId() ? !cbCard.isChecked() : false);
        cbYue.setChecked(id == rlPay3.getId() ? !cbYue.isChecked() : false);
        cbDaodian.setChecked(id == rlPay4.getId() ? !cbDaodian.isChecked() : false);
        isSelectPayWay = cbAlipay.isChecked() || cbCard.isChecked() || cbYue.isChecked() || cbDaodian.isChecked();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null Intent returns early, so no message is shown.
        if (data == null) {
            return;
        }
        // 处理银联手机支付控件返回的支付结果
        String str = data.getExtras().getString("pay_result");
        // Only "success", "fail" and "cancel" (any case) give feedback; any other value is ignored
        // silently.
        if (str.equalsIgnoreCase("success")) {
            CustomToast.showToast(this, "支付成功");
            // The dialog method shows its own success toast, so this path shows it twice.
            createPaySuccessDialog();

            // 支付成功后，extra中如果存在result_data，取出并记录
            if (data.hasExtra("result_data")) {
                // The extra result_data returned on success is only written to the log.
                String result = data.getExtras().getString("result_data");
                Logutil.i("sign" + result);
            }
        } else if (str.equalsIgnoreCase("fail")) {
            CustomToast.showToast(this, "支付失败");
        } else if (str.equalsIgnoreCase("cancel")) {
            CustomToast.showToast(this, "用户取消了支付");
        }
    }
}

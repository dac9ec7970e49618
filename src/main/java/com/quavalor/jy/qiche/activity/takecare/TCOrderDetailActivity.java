/*
 * Shows the details of one care order and lets the signed-in customer or staff member act on it.
 * onCreate takes the order number, a title string resource, a status and a list position from the
 * launching intent, requests the detail from TakeCareApiImpl, and then builds the views. The
 * detail response fills the store, adviser, arrival, payment, bonus and item rows.
 * UserManager.isCustom and status decide which sections show and what the bottom button does: a
 * customer with status 2 opens CommentActivity, and a staff member with status 1 submits an extra
 * item and price. Both paths return the list position through setResult so the caller can update
 * that row.
 */
package com.quavalor.jy.qiche.activity.takecare;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.BaseActivity;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.activity.CommentActivity;
import com.quavalor.jy.qiche.activity.session.ConsultantSessionActivity;
import com.quavalor.jy.qiche.activity.user.ShowCarInfoActivity;
import com.quavalor.jy.qiche.adapter.MaintainItemAdapter;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.TakeCareApiImpl;
import com.quavalor.jy.qiche.core.manager.UserManager;
import com.quavalor.jy.qiche.models.CarItemModel;
import com.quavalor.jy.qiche.models.ConfirmOrderModel;
import com.quavalor.jy.qiche.models.StaffModel;
import com.quavalor.jy.qiche.models.StoreModel;
import com.quavalor.jy.qiche.models.TitleAction;
import com.quavalor.jy.qiche.models.UserModel;
import com.quavalor.jy.qiche.utils.CustomToast;
import com.quavalor.jy.qiche.view.ClearEditText;
import com.quavalor.jy.qiche.view.MyListView;
import com.quavalor.jy.qiche.view.uihelper.AdviserInfoUIHelper;
import com.quavalor.jy.qiche.view.uihelper.StoreInfoUIHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TCOrderDetailActivity extends BaseActivity implements View.OnClickListener, ApiResult {

    /**
     * Request code for CommentActivity, checked again in onActivityResult.
     */
    private static int request_for_comment = 1000;

    private Intent intent;
    private TextView tvArriveWay;
    private TextView tvArriveTime;
    private TextView tvOrderNo;
    private TextView tvOrderTime;
    private MyListView lvMaintainItems;
    private LinearLayout llAddItem;
    private LinearLayout llPayWay;
    private LinearLayout llAdditionInfo;
    private LinearLayout llInfo;
    private ClearEditText etAddItem;
    private ClearEditText etFillPrice;
    private TextView tvTakecareName;
    private TextView tvTakecarePrice;
    private RelativeLayout rlLayoutEnvelope;
    private TextView tvEnvelope;
    private TextView tvRealPay;
    private TextView tvPayWay;
    private TextView tvSession;
    private TextView tvTel;
    private TextView tvCommitOrder;

    private String order_no;
    /**
     * Order status from the intent, 0 when absent; initView reads it to choose the layout and the
     * bottom button's role.
     */
    private int status;
    /**
     * String resource id for the title and the button text, where 0 means none was passed.
     */
    private int titleId;
    private MaintainItemAdapter maintainItemAdapter;
    /**
     * Backing list shared with maintainItemAdapter; detail items and converted packages are
     * appended here, then the adapter is notified.
     */
    private List<ConfirmOrderModel.ItemsEntity> maintainItems;
    private StoreModel storeModel;
    private StaffModel staffModel;
    private UserModel userModel;
    private StoreInfoUIHelper storeInfoUIHelper;
    private AdviserInfoUIHelper adviserInfoUIHelper;
    private LinearLayout llStoreInfo;
    private LinearLayout llAdviserInfo;
    private int carId;
    /**
     * Row index in the calling list, -1 when not passed; onActivityResult closes the screen only
     * when it is 0 or more.
     */
    private int position;
    private CarItemModel carItemModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tcorder_detail);
        maintainItems = new ArrayList<>();
        intent = getIntent();
        // Without an order_no extra, no request is sent and no progress dialog is shown, and
        // status and titleId stay 0, so the button gets the fallback text or the layout's own
        // text.
        if (intent.hasExtra("order_no")) {
            showProgressDialog();
            order_no = intent.getStringExtra("order_no");
            titleId = intent.getIntExtra("titleId", 0);
            status = intent.getIntExtra("status", 0);
            // Defaults to -1 so a launch without a list row can be told apart from row 0.
            position = intent.getIntExtra("position", -1);
            TakeCareApiImpl.getDefault().tcOrderDetail(order_no, this);
        }
        initView();
    }

    private void initTitle() {
        showBackView();
        // A titleId of 0 gives an empty title rather than a resource lookup.
        showTitleView(titleId > 0 ? getResources().getString(titleId) : "");
        // Only non-customers get the title action; onClick handles it in the R.id.action case,
        // opening the car info for carId.
        if (!UserManager.getInstance().isCustom(this)) {
            TextView action = showAction(new TitleAction(9));
            action.setOnClickListener(this);
        }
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
        tvArriveWay = (TextView) findViewById(R.id.tv_arrive_way);
        tvArriveTime = (TextView) findViewById(R.id.tv_arrive_time);
        tvOrderNo = (TextView) findViewById(R.id.tv_order_no);
        tvOrderTime = (TextView) findViewById(R.id.tv_order_time);
        lvMaintainItems = (MyListView) findViewById(R.id.lv_maintain_items);
        llAddItem = (LinearLayout) findViewById(R.id.ll_add_item);
        llAdditionInfo = (LinearLayout) findViewById(R.id.ll_addition_info);
        etAddItem = (ClearEditText) findViewById(R.id.et_add_item);
        etFillPrice = (ClearEditText) findViewById(R.id.et_fill_price);
        tvTakecareName = (TextView) findViewById(R.id.tv_takecare_name);
        tvTakecarePrice = (TextView) findViewById(R.id.tv_takecare_price);
        rlLayoutEnvelope = (RelativeLayout) findViewById(R.id.rl_layout_envelope);
        tvEnvelope = (TextView) findViewById(R.id.tv_envelope);
        tvRealPay = (TextView) findViewById(R.id.tv_real_pay);
        llPayWay = (LinearLayout) findViewById(R.id.ll_pay_way);
        llInfo = (LinearLayout) findViewById(R.id.ll_info);
        tvPayWay = (TextView) findViewById(R.id.tv_pay_way);
        tvSession = (TextView) findViewById(R.id.tv_session);
        tvTel = (TextView) findViewById(R.id.tv_tel);
        tvCommitOrder = (TextView) findViewById(R.id.tv_commit_order);
        tvSession.setOnClickListener(this);
        tvTel.setOnClickListener(this);

        // The store and adviser helpers are created only for customers, so setupStoreInfo and
        // setupStaffInfo do nothing for staff. A status other than 2 or 3 leaves the button with
        // its layout text and no listener.
        if (UserManager.getInstance().isCustom(this)) {
            initStoreAdviser();
            // Only status 2 makes the button clickable for a customer; status 3 shows completed
            // text with no listener.
            if (status == 2) {
                tvCommitOrder.setText(R.string.comment_order);
                tvCommitOrder.setOnClickListener(this);
            } else if (status == 3) {
                tvCommitOrder.setText(R.string.order_completed);
            }
        } else {
            // For staff, status 1 hides the info and payment sections, shows the add-item inputs
            // and makes the button submit them. Every other status only sets the text and attaches
            // no listener.
            if (status == 1) {
                llInfo.setVisibility(View.GONE);
                llPayWay.setVisibility(View.GONE);
                llAddItem.setVisibility(View.VISIBLE);
                tvCommitOrder.setText(R.string.confirm_add_item);
                tvCommitOrder.setOnClickListener(this);
            } else if (status == 2) {
                llPayWay.setVisibility(View.GONE);
                // titleId is used as a string resource here, falling back to order_completed when
                // it is 0.
                tvCommitOrder.setText(titleId > 0 ? titleId : R.string.order_completed);
            } else {
                tvCommitOrder.setText(titleId > 0 ? titleId : R.string.order_completed);
            }
        }

        // The adapter gets the same list object, so the later addAll and add calls followed by
        // notifyDataSetChanged refresh the rows.
        maintainItemAdapter = new MaintainItemAdapter(this, maintainItems);
        lvMaintainItems.setAdapter(maintainItemAdapter);
    }

    /**
     * 设置门店信息到UI
     */
    private void setupStoreInfo() {
        // The helper is null for staff; storeModel is read without a null check.
        if (storeInfoUIHelper != null) {
            storeInfoUIHelper.setName(storeModel.getName());
            storeInfoUIHelper.setAddress(storeModel.getAddress());
            storeInfoUIHelper.setTel(storeModel.getPhone());
            storeInfoUIHelper.displayCover(this, Constant.DOMAIN + storeModel.getBanner());
            storeInfoUIHelper.setStore(storeModel);
        }
    }

    /**
     * 设置员工信息到UI
     */
    private void setupStaffInfo() {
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
    public void onApiSuccess(final String flag, final JSONObject result) {
        // The dialog is hidden for every flag, including flags that no case below handles.
        hideProgressDialog();
        switch (flag) {
            case "/api/care/order/detail":
                Gson gson = new Gson();
                // The order body sits under the "d" key as a JSON string and is mapped onto
                // ConfirmOrderModel by Gson.
                ConfirmOrderModel confirmOrderModel = gson.fromJson(result.optString("d"), ConfirmOrderModel.class);

                storeModel = confirmOrderModel.getStore();
                setupStoreInfo();
                staffModel = confirmOrderModel.getStaff();
                setupStaffInfo();

                userModel = confirmOrderModel.getUser();

                carId = confirmOrderModel.getCar_id();
                carItemModel = confirmOrderModel.getCar();

                tvArriveTime.setText(confirmOrderModel.getDate() + " " + confirmOrderModel.getQuantum());
                String arrive = "";
                // Only arrive_type 1 maps to way1; every other value, including 0, shows way2.
                if (confirmOrderModel.getArrive_type() == 1) {
                    arrive = getResources().getString(R.string.way1);
                } else {
                    arrive = getResources().getString(R.string.way2);
                }
                tvArriveWay.setText(arrive);
                tvRealPay.setText(getResources().getString(R.string.order_sum3, confirmOrderModel.getPay_money()));
                tvPayWay.setText(confirmOrderModel.getPay_method());
                // The addition row stays at its layout visibility unless a non-empty addition name
                // arrives.
                if (!TextUtils.isEmpty(confirmOrderModel.getAddition_name())) {
                    llAdditionInfo.setVisibility(View.VISIBLE);
                    tvTakecareName.setText(confirmOrderModel.getAddition_name());
                    tvTakecarePrice.setText(confirmOrderModel.getAdition_price() + "元");
                }

                //显示红包
                if (!TextUtils.isEmpty(confirmOrderModel.getBonus_money())
                        && Double.valueOf(confirmOrderModel.getBonus_money()).intValue() > 0) {
                    rlLayoutEnvelope.setVisibility(View.VISIBLE);
                    tvEnvelope.setText(confirmOrderModel.getBonus_money() + "元");
                }

                tvOrderTime.setText(getResources().getString(R.string.format_order_time, confirmOrderModel.getCreate_time()));
                tvOrderNo.setText(getResources().getString(R.string.format_order_no, confirmOrderModel.getOrder_no()));

                // Items are appended; the list is not cleared first, so each detail response adds
                // its rows to the ones already shown.
                if (confirmOrderModel.getItems() != null) {
                    this.maintainItems.addAll(confirmOrderModel.getItems());
                    maintainItemAdapter.notifyDataSetChanged();
                }
                // Each package becomes an ItemsEntity carrying only its name and price and is
                // placed after the items. For example, 2 items and 1 package give 3 rows.
                if (null != confirmOrderModel.getPackages()
                        && confirmOrderModel.getPackages().size() > 0) {
                    for (ConfirmOrderModel.PackagesEntity packagesEntity : confirmOrderModel.getPackages()) {
                        ConfirmOrderModel.ItemsEntity itemsEntity = new ConfirmOrderModel.ItemsEntity();
                        itemsEntity.setName(packagesEntity.getName());
                        itemsEntity.setPrice(packagesEntity.getPrice());
                        maintainItems.add(itemsEntity);
                    }
                    maintainItemAdapter.notifyDataSetChanged();
                }
                break;
            // After staff submit, the caller gets back the row position, and the screen closes.
            case "/api/care/staff/confirm":
                CustomToast.showToast(this, "提交成功");
                setResult(RESULT_OK, new Intent().putExtra("position", position));
                finish();
                break;
        }
    }

    @Override
    public void onApiFailure(final String flag, final int code, final String error) {
        // Any failure clears the dialog and shows the server's error text as a toast.
        hideProgressDialog();
        CustomToast.showToast(this, error);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.tv_session:   //在线沟通
                onClickSession();
                break;
            case R.id.tv_tel:   //电话联系
                onClickTel();
                break;
            case R.id.tv_commit_order:  //确认提交按键
                if (UserManager.getInstance().isCustom(this)) {
                    //会员去评论
                    Intent intent = new Intent(context, CommentActivity.class);
                    // The order type is sent as the string "3", and staffModel supplies the staff
                    // id to be commented on.
                    intent.putExtra("orderType", "3");
                    intent.putExtra("orderNo", order_no);
                    intent.putExtra("staffId", staffModel.getId());
                    intent.putExtra("position", position);
                    startActivityForResult(intent, request_for_comment);
                } else {
                    //员工确认提交
                    if (TextUtils.isEmpty(etAddItem.getText().toString())) {
                        CustomToast.showToast(this, "请添加增项！");
                        break;
                    }
                    if (TextUtils.isEmpty(etFillPrice.getText().toString())) {
                        CustomToast.showToast(this, "请填写增项价格！");
                        break;
                    }
                    // The item text and the price text are sent exactly as typed, with no numeric
                    // parsing here.
                    TakeCareApiImpl.getDefault().tcStaffAddition(order_no, etAddItem.getText().toString(), etFillPrice.getText().toString(), this);
                }
                break;
            case R.id.action:   //查看车辆信息
                Intent intent = new Intent(context, ShowCarInfoActivity.class);
                Log.d("TAG", "onClick.action = " + carId);
                intent.putExtra("car_id", carId);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only a RESULT_OK reply to the comment request counts. The screen then shows completed
        // and detaches the button's listener so the order cannot be commented on twice.
        if (resultCode == RESULT_OK) {
            if (requestCode == request_for_comment) {
                showTitleView(R.string.text_completed);
                tvCommitOrder.setText(R.string.order_completed);
                tvCommitOrder.setOnClickListener(null);
                // With a list position, the comment screen's data intent is passed back unchanged
                // and this screen closes; otherwise it stays open in the completed state.
                if (position >= 0) {
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        }
    }

    private void onClickSession() {
        if (checkLogin()) {
            String phone = "";
            // A customer can chat only once a staff member with a positive id is assigned, and
            // talks to that staff member's phone. Staff talk to the order's user, with an empty id
            // if the user model has not loaded.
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
            // The peer's phone number is the only key passed to the session screen, as "fid".
            intent.putExtra("fid", phone);
            startActivity(intent);
        }
    }

    /**
     * 拨打电话
     */
    private void onClickTel() {
        // checkStaff gates both roles, so staff cannot dial the customer until the order has an
        // assigned staff member either.
        if (checkStaff()) {
            String phone = "";
            if (UserManager.getInstance().isCustom(this)) {
                phone = staffModel.getPhone();
            } else {
                if (userModel != null) {
                    phone = userModel.getPhone();
                }
            }
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_DIAL);
            // An empty phone gives the bare "tel:" URI, so the dialer opens with no number.
            intent.setData(Uri.parse("tel:" + phone));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * 检测是否有员工
     */
    private boolean checkStaff() {
        // A missing model and any id of 0 or below are treated the same: toast asking to choose a
        // staff member, then false.
        int staffId = staffModel != null ? staffModel.getId() : 0;
        if (staffId <= 0) {
            showToast(getResources().getString(R.string.toast_choice_staff));
            return false;
        }
        return true;
    }

}

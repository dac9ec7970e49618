/*
 * Shows one repair order's details and lets the user act on it. onCreate reads the order number,
 * title resource, status and list position from the launching intent and builds the views. Only
 * when an order number was passed does it request the order detail; the success callback then
 * fills the text fields and the photo grid, and for customer users the store and adviser panels.
 * All clicks go through one onClick: chat and dial use the staff phone for customers and the
 * customer's phone for others. The comment button opens CommentActivity for a result. The
 * contact-report success hands the list position back to the caller and closes the screen.
 */
package com.quavalor.jy.qiche.activity.repair;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.BaseActivity;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.activity.CommentActivity;
import com.quavalor.jy.qiche.activity.session.ConsultantSessionActivity;
import com.quavalor.jy.qiche.activity.user.ShowCarInfoActivity;
import com.quavalor.jy.qiche.adapter.ShowPicAdapter;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.RepairApiImpl;
import com.quavalor.jy.qiche.core.api.SystemApiImpl;
import com.quavalor.jy.qiche.core.manager.UserManager;
import com.quavalor.jy.qiche.models.CarItemModel;
import com.quavalor.jy.qiche.models.ConfirmOrderModel;
import com.quavalor.jy.qiche.models.StaffModel;
import com.quavalor.jy.qiche.models.StoreModel;
import com.quavalor.jy.qiche.models.TitleAction;
import com.quavalor.jy.qiche.models.UserModel;
import com.quavalor.jy.qiche.utils.CustomToast;
import com.quavalor.jy.qiche.view.MyGridView;
import com.quavalor.jy.qiche.view.uihelper.AdviserInfoUIHelper;
import com.quavalor.jy.qiche.view.uihelper.StoreInfoUIHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 维修订单详情
 */
public class RepairOrderDetailActivity extends BaseActivity implements ApiResult, View.OnClickListener {

    /**
     * String resource id taken from the intent, 0 when absent (then an empty title); for
     * non-customer users it also becomes the bottom button text.
     */
    private int titleId;
    private TextView tvOrderTime;

    private TextView tvOrderNo;

    private TextView tvCustomName;

    private TextView tvCustomPhone;

    private TextView tvBookTime;

    private TextView tvMileage;

    private TextView tvRepairDesc;

    /**
     * Request code for CommentActivity, matched again in onActivityResult.
     */
    private static int request_for_comment = 1000;

    private MyGridView gvAddPic;

    private ShowPicAdapter showPicAdapter;

    /**
     * Backing list handed to showPicAdapter; it is filled in place, so the grid shows new images
     * only after notifyDataSetChanged.
     */
    private List<ConfirmOrderModel.ListImgEntity> imgUrls;

    private TextView tvSession;

    private TextView tvTel;

    private TextView tvCommitOrder;

    private String order_no;

    private CarItemModel carItemModel;

    private Intent intent;

    private LinearLayout llStoreInfo;
    private StoreInfoUIHelper storeInfoUIHelper;

    private LinearLayout llAdviserInfo;
    private AdviserInfoUIHelper adviserInfoUIHelper;

    private UserModel userModel;
    private StoreModel storeModel;
    private StaffModel staffModel;

    /**
     * Index of this order in the caller's list, -1 when not passed; it is sent back with
     * RESULT_OK.
     */
    private int position;
    /**
     * Only meaningful for customers: 1 makes the bottom button a comment button, 3 labels it
     * completed, and any other value leaves its layout text.
     */
    private int status = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_order_detail);
        intent = getIntent();
        imgUrls = new ArrayList<>();

        // Without an order number no request is made and the detail fields stay empty.
        if (intent.hasExtra("order_no")) {
            order_no = intent.getStringExtra("order_no");
            titleId = intent.getIntExtra("titleId", 0);
            status = intent.getIntExtra("status", 0);
            position = intent.getIntExtra("position", -1);
            // The reply arrives in onApiSuccess under the flag "/api/repair/order/detail", or in
            // onApiFailure.
            RepairApiImpl.getDefault().
                    repairOrderDetail(order_no, this);
        }
        initView();
    }

    private void initTitle() {
        showBackView();
        showStatusView();
        showTitleView(titleId > 0 ? getResources().getString(titleId) : "");
        // The title action is added only for non-customer users; its click is handled by this
        // activity's onClick.
        if (!UserManager.getInstance().isCustom(this)) {
            TextView action = showAction(new TitleAction(9));
            action.setOnClickListener(this);
        }
    }

    private void initView() {
        initTitle();
        tvOrderNo = (TextView) findViewById(R.id.tv_order_no);

        tvOrderTime = (TextView) findViewById(R.id.tv_order_time);

        tvCustomName = (TextView) findViewById(R.id.tv_custom_name);

        tvCustomPhone = (TextView) findViewById(R.id.tv_custom_phone);

        tvBookTime = (TextView) findViewById(R.id.tv_book_time);

        tvMileage = (TextView) findViewById(R.id.tv_mileage);

        tvRepairDesc = (TextView) findViewById(R.id.tv_repair_desc);

        tvSession = (TextView) findViewById(R.id.tv_session);

        tvTel = (TextView) findViewById(R.id.tv_tel);

        tvCommitOrder = (TextView) findViewById(R.id.tv_commit_order);

        gvAddPic = (MyGridView) findViewById(R.id.gv_add_pic);
        showPicAdapter = new ShowPicAdapter(this, imgUrls);
        gvAddPic.setAdapter(showPicAdapter);

        tvSession.setOnClickListener(this);
        tvTel.setOnClickListener(this);

        // The store and adviser helpers exist only for customers; for others they stay null, so
        // setupStoreInfo and setupStaffInfo do nothing.
        if (UserManager.getInstance().isCustom(this)) {
            initStoreAdviser();
            if (status == 1) {
                tvCommitOrder.setText(R.string.comment_order);
                tvCommitOrder.setOnClickListener(this);
            } else if (status == 3) {
                tvCommitOrder.setText(R.string.order_completed);
            }
        } else {
            // Non-customers see the title text on the bottom button, and no click listener is
            // attached to it.
            tvCommitOrder.setText(titleId > 0 ? getResources().getString(titleId) : "");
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

    private void setupStoreInfo() {
        if(storeInfoUIHelper != null) {
            // The store content is hidden when no store is known or its id is not positive, e.g.
            // storeId 0.
            if (storeModel == null || storeModel.getStoreId() <= 0) {
                storeInfoUIHelper.setContentVisible(View.GONE);
            } else {
                storeInfoUIHelper.setName(storeModel.getName());
                storeInfoUIHelper.setAddress(storeModel.getAddress());
                storeInfoUIHelper.setTel(storeModel.getPhone());
                // The cover URL is Constant.DOMAIN followed by the banner path from the response.
                storeInfoUIHelper.displayCover(this, Constant.DOMAIN + storeModel.getBanner());
                storeInfoUIHelper.setStore(storeModel);
            }
        }
    }

    private void setupStaffInfo() {
        if(adviserInfoUIHelper != null) {
            // Visibility here depends on getStaff_id, whereas checkStaff and the comment intent
            // use getId.
            if (staffModel == null || staffModel.getStaff_id() <= 0) {
                adviserInfoUIHelper.setAdviserContent(View.GONE);
            } else {
                adviserInfoUIHelper.setName(staffModel.getName());
                adviserInfoUIHelper.setScore(String.valueOf(staffModel.getScore()));
                adviserInfoUIHelper.setTel(staffModel.getPhone());
                adviserInfoUIHelper.displayAvatar(this, Constant.DOMAIN + staffModel.getAvatar());
                adviserInfoUIHelper.setAdviserContent(View.VISIBLE);
                adviserInfoUIHelper.setAdviser(staffModel);
            }
        }
    }


    @Override
    public void onApiSuccess(String flag, JSONObject result) {
        if (flag.equals("/api/repair/order/detail")) {
            Gson gson = new Gson();
            ConfirmOrderModel bookCarOrderModel = gson
                    .fromJson(result.optString("d"), ConfirmOrderModel.class);

            // A null store in the response keeps any earlier value, and setupStoreInfo still runs,
            // so the panel is hidden only when no store was ever set.
            StoreModel storeModel = bookCarOrderModel.getStore();
            if (storeModel != null) {
                this.storeModel = storeModel;
            }
            setupStoreInfo();

            StaffModel staffModel = bookCarOrderModel.getStaff();
            if (staffModel != null) {
                this.staffModel = staffModel;
            }
            setupStaffInfo();

            // These are overwritten even with null; the phone lookups then fall back to an empty
            // string, and the title action does nothing.
            userModel = bookCarOrderModel.getUser();
            carItemModel = bookCarOrderModel.getCar();

            tvOrderTime.setText(getResources().getString(
                    R.string.format_order_time, bookCarOrderModel.getCreate_time()));

            tvOrderNo.setText(getResources().getString(
                    R.string.format_order_no, bookCarOrderModel.getOrder_no()));

            tvCustomName.setText(bookCarOrderModel.getContact_name());

            tvCustomPhone.setText(bookCarOrderModel.getContact_phone());

            // The booking time is shown as the date and the time slot joined by one space.
            tvBookTime.setText(bookCarOrderModel.getDate() + " "
                    + bookCarOrderModel.getQuantum());

            tvRepairDesc.setText(bookCarOrderModel.getDesc());

            // Images are appended to whatever imgUrls already holds rather than replacing it.
            if (bookCarOrderModel.getList_img() != null
                    && bookCarOrderModel.getList_img().size() > 0) {
                imgUrls.addAll(bookCarOrderModel.getList_img());
                showPicAdapter.notifyDataSetChanged();
            }
        } else if ("/api/order/contact".equals(flag)) {
            Intent intent = new Intent();
            intent.putExtra("position", position);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onApiFailure(String flag, int code, String error) {
        // Every failure, including a failed contact report, only shows the error text.
        CustomToast.showToast(this, error);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_session:
                onClickSession();
                break;
            case R.id.tv_tel:
                // A staff with a positive id is required; the contact report (type 4) is sent and
                // the dialer opened at once, without waiting for the reply.
                if (checkStaff()) {
                    SystemApiImpl.getDefault().orderContact(order_no, 4, this);
                    onClickTel();
                }
                break;
            case R.id.tv_commit_order:
                // Commenting needs a staff; its getId value is sent as staffId, together with
                // order type "4".
                if (!checkStaff()) {
                    break;
                }
                Intent intent = new Intent(context, CommentActivity.class);
                intent.putExtra("orderType", "4");
                intent.putExtra("orderNo", order_no);
                intent.putExtra("staffId", staffModel.getId());
                intent.putExtra("position", position);
                startActivityForResult(intent, request_for_comment);
                break;
            case R.id.action:
                // Car details can only open once the order detail has supplied a car.
                if (carItemModel == null) {
                    break;
                }
                intent = new Intent(context, ShowCarInfoActivity.class);
                Log.d("TAG", "onClick.carItemModel = " + carItemModel);
                intent.putExtra("car_id", carItemModel.getCar_id());
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a successful comment the button is disabled and the title changes. If a list
        // position was passed, CommentActivity's result data is forwarded and the screen closes;
        // otherwise it stays open.
        if (resultCode == RESULT_OK && requestCode == request_for_comment) {
            showTitleView(R.string.text_completed);
            tvCommitOrder.setText(R.string.order_completed);
            tvCommitOrder.setOnClickListener(null);
            if (position >= 0) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    private void onClickSession() {
        if (checkLogin()) {
            String phone;
            // Customers chat with the staff phone, which needs a valid staff; others chat with the
            // customer's phone, or "" while the user is unknown.
            if(UserManager.getInstance().isCustom(this)) {
                if(checkStaff()) {
                    phone = staffModel.getPhone();
                } else {
                    return;
                }
            } else {
                phone = userModel != null ? userModel.getPhone() : "";
            }
            Intent intent = new Intent(this, ConsultantSessionActivity.class);
            intent.putExtra("fid", phone);
            startActivity(intent);
        }
    }

    private void onClickTel() {
        // The staff check applies even to non-customers, although the number dialed for them is
        // the customer's.
        if(checkStaff()) {
            String s = UserManager.getInstance().isCustom(this)
                    ? staffModel.getPhone()
                    :(userModel != null ? userModel.getPhone() : "");
            // ACTION_DIAL only opens the dialer with the number filled in; nothing is dialed
            // automatically.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + s));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private boolean checkStaff() {
        // A null staff counts as id 0, so both cases show the choose-staff toast and return false.
        int staffId = staffModel != null ? staffModel.getId() : 0;
        if(staffId <= 0) {
            showToast(getResources().getString(R.string.toast_choice_staff));
            return false;
        }
        return true;
    }
}

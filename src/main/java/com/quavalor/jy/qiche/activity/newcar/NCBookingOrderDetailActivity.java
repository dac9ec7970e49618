/*
 * Shows one new-car booking order, fetched by the order number passed in the launching intent, and
 * lets the user chat, call or leave a comment. onCreate sends the detail request before initView
 * binds the views, so the reply must arrive after onCreate returns. onApiSuccess fills the views
 * and caches the store, staff and user models that the click handlers read later. Customers get
 * store and adviser panels and, for status 1, a comment button. A finished comment or contact
 * report hands position back to the caller and closes the screen.
 */
package com.quavalor.jy.qiche.activity.newcar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.BaseActivity;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.activity.CommentActivity;
import com.quavalor.jy.qiche.activity.session.ConsultantSessionActivity;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.NewCarApiImpl;
import com.quavalor.jy.qiche.core.api.SystemApiImpl;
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
 * 新车预约订单详情
 */
public class NCBookingOrderDetailActivity extends BaseActivity implements ApiResult, View.OnClickListener {
    private Intent intent;

    private ImageView ivCar;

    private TextView tvCarType;
    private TextView tvActivity;
    private TextView tvOldPrice;
    private TextView tvCurrentPrice;
    private TextView tvCommitOrder;
    private TextView tvSession;
    private TextView tvTel;
    private TextView tvName;
    private TextView tvPhone;
    private TextView tvBookTime;
    private TextView tvOrderTime;
    private TextView tvOrderNo;
    private LinearLayout llAdviserInfo;
    private LinearLayout llStoreInfo;

    /**
     * Created only for customers in initStoreAdviser and null otherwise, which is why the setup
     * methods check for null first.
     */
    private StoreInfoUIHelper storeInfoUIHelper;
    private AdviserInfoUIHelper adviserInfoUIHelper;

    /**
     * Filled from the detail response and null until it arrives. The click handlers read
     * staffModel and userModel, so taps made before the reply find no adviser or user.
     */
    private StoreModel storeModel;
    private StaffModel staffModel;
    private UserModel userModel;
    /**
     * Stays null when the intent has no "order_no" extra, and then no detail request is sent.
     */
    private String order_no;

    private static final int REQUEST_CODE_COMMENT = 1;
    /**
     * Read only for customers: 1 makes the bottom button open the comment screen, 2 labels it
     * completed, and any other value leaves the layout's text.
     */
    private int status = 0;
    /**
     * String resource id for the title, where 0 means no title.
     */
    private int titleId;
    /**
     * Defaults to -1 when absent and is sent back to the caller in every result this screen sets.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ncbooking_order_detail);
        intent = getIntent();
        // The status, title and position extras are read only when an order number is present;
        // otherwise they keep their field defaults.
        if (intent.hasExtra("order_no")) {
            order_no = intent.getStringExtra("order_no");
            NewCarApiImpl.getDefault().bookCarOrderDetail(order_no, this);
            status = intent.getIntExtra("status", 0);
            titleId = intent.getIntExtra("titleId", 0);
            position = intent.getIntExtra("position", -1);
        }
        initView();
    }

    private void initTitle() {
        showBackView();
        showStatusView();
        // titleId 0 is not a valid resource, so an empty title is shown instead of calling
        // getString.
        showTitleView(titleId > 0 ? getResources().getString(titleId) : "");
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
        ivCar = (ImageView) findViewById(R.id.iv_car);
        tvCarType = (TextView) findViewById(R.id.tv_car_type);
        tvActivity = (TextView) findViewById(R.id.tv_activity);
        tvOldPrice = (TextView) findViewById(R.id.tv_old_price);
        tvCurrentPrice = (TextView) findViewById(R.id.tv_current_price);
        tvCommitOrder = (TextView) findViewById(R.id.tv_commit_order);
        tvSession = (TextView) findViewById(R.id.tv_session);
        tvTel = (TextView) findViewById(R.id.tv_tel);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvBookTime = (TextView) findViewById(R.id.tv_book_time);
        tvOrderTime = (TextView) findViewById(R.id.tv_order_time);
        tvOrderNo = (TextView) findViewById(R.id.tv_order_no);

        // The store and adviser panels and the comment action exist only for customers; for others
        // the button just repeats the title text.
        if (UserManager.getInstance().isCustom(NCBookingOrderDetailActivity.this)) {
            initStoreAdviser();

            if (status == 1) {
                tvCommitOrder.setText(R.string.comment_order);
                tvCommitOrder.setOnClickListener(this);
            } else if (status == 2) {
                tvCommitOrder.setText(R.string.order_completed);
            }
        } else if (titleId > 0) {
            tvCommitOrder.setText(getResources().getString(titleId));
        }

        tvSession.setOnClickListener(this);
        tvTel.setOnClickListener(this);
    }

    private void setupStoreInfo() {
        // Runs only when the customer-only helper exists. It reads storeModel, so it must come
        // after that field is set from the response.
        if (storeInfoUIHelper != null) {
            storeInfoUIHelper.setName(storeModel.getName());
            storeInfoUIHelper.setAddress(storeModel.getAddress());
            storeInfoUIHelper.setTel(storeModel.getPhone());
            storeInfoUIHelper.displayCover(this, Constant.DOMAIN + storeModel.getBanner());
            storeInfoUIHelper.setStore(storeModel);
        }
    }

    private void setupStaffInfo() {
        // The staff may be missing when no adviser is linked to the order, and then the adviser
        // panel keeps its layout defaults.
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
    public void onApiSuccess(String action, JSONObject jsonObject) {
        // The order sits under key "d", read as a string and parsed by Gson into
        // ConfirmOrderModel.
        if (action.equals("/api/look/order/detail")) {
            Gson gson = new Gson();
            ConfirmOrderModel bookCarOrderModel = gson.fromJson(jsonObject.optString("d"), ConfirmOrderModel.class);
            // Each model is stored before its setup method runs, because that method reads the
            // field and not the local result.
            storeModel = bookCarOrderModel.getStore();
            setupStoreInfo();
            staffModel = bookCarOrderModel.getStaff();
            setupStaffInfo();
            userModel = bookCarOrderModel.getUser();
            tvCarType.setText(bookCarOrderModel.getCar().getTitle());
            tvActivity.setText(bookCarOrderModel.getCar().getPromote_word());
            // Crosses out the guide price next to the discount price. The strike-through flag is
            // added to the paint's existing flags.
            tvOldPrice.getPaint().setFlags(tvOldPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            // The guide and promote prices are put into format strings. With a guide price of
            // 150000, the crossed-out text is the guide_price format with 150000 inserted.
            tvOldPrice.setText(getResources().getString(R.string.guide_price, bookCarOrderModel.getCar().getGuide_price()));
            tvCurrentPrice.setText(getResources().getString(R.string.discount_price, bookCarOrderModel.getCar().getPromote_price()));
            tvOrderTime.setText(getResources().getString(R.string.format_order_time, bookCarOrderModel.getCreate_time()));
            tvOrderNo.setText(getResources().getString(R.string.format_order_no, bookCarOrderModel.getOrder_no()));
            tvName.setText(bookCarOrderModel.getContact_name());
            tvPhone.setText(bookCarOrderModel.getContact_phone());
            tvBookTime.setText(bookCarOrderModel.getArrive_time());
            Picasso.with(this).load(Constant.DOMAIN + bookCarOrderModel.getCar().getImg()).placeholder(R.mipmap.icon_loading).error(R.mipmap.icon_loading).into(ivCar);
        } else if ("/api/order/contact".equals(action)) {
            Intent intent = new Intent();
            intent.putExtra("position", position);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onApiFailure(String action, int errorCode, String message) {
        // Every failed request, the detail fetch and the contact report alike, only shows the
        // server message; the dialer may already be open.
        CustomToast.showToast(this, message);
    }

    @Override
    public void onClick(View v) {
        // This local variable hides the field of the same name.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.tv_session:
                onClickSession();
                break;
            case R.id.tv_tel:
                // Reports contact type 2 for this order before the dialer opens. The dialer starts
                // without waiting for this request to finish. A customer needs an adviser first.
                if (UserManager.getInstance().isCustom(this) && !checkStaff()) {
                    break;
                }
                SystemApiImpl.getDefault().orderContact(order_no, 2, this);
                onClickTel();
                break;
            case R.id.tv_commit_order:
                // The click listener is set only for customers with status 1. A comment needs a
                // staff id, so without an adviser the user sees a toast instead.
                if (staffModel == null) {
                    showToast(getResources().getString(R.string.toast_choice_staff));
                    break;
                }
                // The comment screen gets the order, the adviser id and the list position, and its
                // result comes back in onActivityResult under REQUEST_CODE_COMMENT.
                intent = new Intent(context, CommentActivity.class);
                intent.putExtra("orderType", "2");
                intent.putExtra("orderNo", order_no);
                intent.putExtra("staffId", staffModel.getId());
                intent.putExtra("position", position);
                startActivityForResult(intent, REQUEST_CODE_COMMENT);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a successful comment, the title and button switch to completed and the listener is
        // removed, so the comment screen cannot be opened again.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_COMMENT) {
            showTitleView(R.string.text_completed);
            tvCommitOrder.setText(R.string.order_completed);
            tvCommitOrder.setOnClickListener(null);
            // Only a screen opened with a list position forwards the comment result and closes.
            // With -1, it stays open showing completed.
            if (position >= 0) {
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }
    }

    private void onClickSession() {
        // Stays empty for a non-customer when the order has no user, and the session screen is
        // still opened with it.
        String fid = "";
        // Nothing happens unless the login check passes.
        if (checkLogin()) {
            if (UserManager.getInstance().isCustom(this)) {
                if (checkStaff()) {
                    // A customer chats with the adviser's phone; any other role chats with the
                    // ordering user's phone.
                    fid = staffModel.getPhone();
                } else {
                    return;
                }
            } else if (userModel != null) {
                fid =userModel.getPhone();
            }
            Intent intent = new Intent(this, ConsultantSessionActivity.class);
            intent.putExtra("fid", fid);
            startActivity(intent);
        }
    }

    private void onClickTel() {
        // With no user on the order, the dialer opens with the bare URI "tel:".
        String tel = "";

        if (UserManager.getInstance().isCustom(this)) {
            if (checkStaff()) {
                tel = staffModel.getPhone();
            } else {
                return;
            }
        } else if (userModel != null) {
            tel = userModel.getPhone();
        }

        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
        // Needed because the activity is started through the context field rather than this
        // activity directly.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * 判断是否选择了员工
     */
    private boolean checkStaff() {
        // A missing staff and a staff with id 0 or less are treated the same. Either way the
        // method shows the choose-staff toast itself and returns false, so callers only need to
        // return.
        int staff_id = 0;
        boolean result = false;

        if (staffModel != null) {
            staff_id = staffModel.getId();
        }
        if (staff_id <= 0) {
            showToast(getResources().getString(R.string.toast_choice_staff));
        } else {
            result = true;
        }

        return result;
    }
}

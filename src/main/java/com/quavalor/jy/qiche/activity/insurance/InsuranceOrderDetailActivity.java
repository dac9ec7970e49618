/*
 * Shows one insurance order and lets the user act on it according to its status and role. onCreate
 * reads the intent extras (order number, list position, title resource, status, staff flag) and
 * builds the views. It chooses the bottom button's text and listener from UserManager.isCustom and
 * status, then requests the order detail. onApiSuccess fills the store, adviser, car rows and
 * selected items from the response. The bottom button sends a quote, confirms the order or opens
 * the comment screen; a successful quote, confirm or comment returns RESULT_OK to the caller.
 * storeModel, staffModel, userModel and carItemModel stay null until the detail response arrives,
 * which is why the click handlers check them.
 */
package com.quavalor.jy.qiche.activity.insurance;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.quavalor.jy.qiche.adapter.CarInfoAdapter;
import com.quavalor.jy.qiche.adapter.InsuranceSelectedAdapter;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.InsuranceApiImpl;
import com.quavalor.jy.qiche.core.manager.UserManager;
import com.quavalor.jy.qiche.models.CarInfoItemModel;
import com.quavalor.jy.qiche.models.CarItemModel;
import com.quavalor.jy.qiche.models.ConfirmOrderModel;
import com.quavalor.jy.qiche.models.StaffModel;
import com.quavalor.jy.qiche.models.StoreModel;
import com.quavalor.jy.qiche.models.TitleAction;
import com.quavalor.jy.qiche.models.UserModel;
import com.quavalor.jy.qiche.utils.CustomToast;
import com.quavalor.jy.qiche.view.ClearEditText;
import com.quavalor.jy.qiche.view.MyListView;
import com.quavalor.jy.qiche.view.injectview.Injector;
import com.quavalor.jy.qiche.view.uihelper.AdviserInfoUIHelper;
import com.quavalor.jy.qiche.view.uihelper.StoreInfoUIHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class InsuranceOrderDetailActivity extends BaseActivity
        implements View.OnClickListener, ApiResult {

    /**
     * Request code for CommentActivity, matched again in onActivityResult; it is static and not
     * final, so every instance shares the one value.
     */
    private static int request_for_comment = 1000;

    /**
     * 门店信息模块
     */
    private LinearLayout llStoreInfo;
    /**
     * Created only in initStoreAdviser, which runs only on the isCustom path, so on the other path
     * it stays null and setupStoreInfo does nothing.
     */
    private StoreInfoUIHelper storeInfoUIHelper;

    private LinearLayout llAdviserInfo;
    private AdviserInfoUIHelper adviserInfoUIHelper;

    private CarInfoAdapter carInfoAdapter;
    private List<CarInfoItemModel> carInfoItems;

    /**
     * view
     */
    private TextView tvOrderNo;
    private TextView tvOrderTime;
    private MyListView lvCarInfo;
    private TextView tvDetailAddress;
    private TextView tvInsuranceCompany;
    private MyListView lvInsuranceItem;
    private LinearLayout llLayoutShow;
    private TextView tvInsurancePrice;
    private LinearLayout llLayoutFill;
    private ClearEditText etFillPrice;
    private TextView tvSession;
    private TextView tvTel;
    private TextView tvCommitOrder;

    private StoreModel storeModel;
    private StaffModel staffModel;
    private UserModel userModel;

    /**
     * Filled from the detail response; until then the title action's click does nothing.
     */
    private CarItemModel carItemModel;

    /**
     * Read from the intent with a default of 0; in onClick a value of 1 makes the bottom button
     * send a quote, whatever UserManager.isCustom returns.
     */
    private int isFromStaff;
    private String order_no;

    private InsuranceSelectedAdapter insuranceSelectedAdapter;

    /**
     * The caller's list position, or -1 when the extra is absent; it is echoed back in results so
     * the caller can update that row.
     */
    private int position;
    /**
     * A string resource id; 0 when absent, and then the title falls back to
     * R.string.order_completed.
     */
    private int titleId;
    private int status;
    /*
      0：初次下单，1：待顾问报价，2：待用户确认报价，3：待用户评价，4：完成订单
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: injection and the findViewById calls need the layout set first,
        // initView reads status and titleId set by initBase, and initData runs last because its
        // response writes into adapters that initView creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_order_detail);
        Injector.get(this).inject();
        initBase();
        initView();
        initData();
    }

    private void initBase() {
        Intent intent = getIntent();
        if (intent != null) {
            // The default of -1 marks "not opened from a list": onActivityResult then keeps the
            // screen open, and confirm returns no position.
            position = intent.getIntExtra("position", -1);
            order_no = intent.getStringExtra("order_no");
            titleId = intent.getIntExtra("titleId", 0);
            status = intent.getIntExtra("status", 0);
            isFromStaff = intent.getIntExtra("isFromStaff", 0);
        }
        carInfoItems = new ArrayList<>();
    }

    private void initTitle() {
        showBackView();
        showStatusView();

        showTitleView(titleId > 0 ? titleId : R.string.order_completed);

        // The title action is added only when isCustom is false; its clicks reach onClick, whose
        // R.id.action branch opens the car info screen.
        if (!UserManager.getInstance().isCustom(this)) {
            TextView action = showAction(new TitleAction(9));
            action.setOnClickListener(this);
        }
    }

    /**
     * init storeModule
     */
    private void initStoreAdviser() {
        // Looks up the store and adviser containers, so it must run after setContentView.
        llStoreInfo = (LinearLayout) findViewById(R.id.ll_store_info);
        llAdviserInfo = (LinearLayout) findViewById(R.id.ll_adviser_info);
        storeInfoUIHelper = new StoreInfoUIHelper(this, llStoreInfo);
        storeInfoUIHelper.setTitle(getResources().getString(R.string.current_store));
        adviserInfoUIHelper = new AdviserInfoUIHelper(this, llAdviserInfo);
        adviserInfoUIHelper.setTitle(getResources().getString(R.string.current_adviser1));
    }


    private void initView() {
        initTitle();

        tvOrderNo = (TextView) findViewById(R.id.tv_order_no);
        tvOrderTime = (TextView) findViewById(R.id.tv_order_time);

        lvCarInfo = (MyListView) findViewById(R.id.lv_car_info);

        tvDetailAddress = (TextView) findViewById(R.id.tv_detail_address);
        tvInsuranceCompany = (TextView) findViewById(R.id.tv_insurance_company);

        lvInsuranceItem = (MyListView) findViewById(R.id.lv_insurance_item);

        llLayoutShow = (LinearLayout) findViewById(R.id.ll_layout_show);
        tvInsurancePrice = (TextView) findViewById(R.id.tv_insurance_price);

        llLayoutFill = (LinearLayout) findViewById(R.id.ll_layout_fill);
        etFillPrice = (ClearEditText) findViewById(R.id.et_fill_price);

        tvSession = (TextView) findViewById(R.id.tv_session);
        tvTel = (TextView) findViewById(R.id.tv_tel);
        tvCommitOrder = (TextView) findViewById(R.id.tv_commit_order);

        tvSession.setOnClickListener(this);
        tvTel.setOnClickListener(this);


        // On the isCustom path, statuses 2 and 3 attach the click listener (confirm and comment),
        // and statuses 1 and 4 only set text, so tapping does nothing. Status 0 or any unlisted
        // value changes nothing and leaves the price hidden.
        if (UserManager.getInstance().isCustom(this)) {
            initStoreAdviser();
            if (status == 1) {
                if (titleId > 0) tvCommitOrder.setText(titleId);
            } else if (status == 2) {
                llLayoutShow.setVisibility(View.VISIBLE);
                if (titleId > 0) tvCommitOrder.setText(titleId);
                tvCommitOrder.setText(R.string.bottom_bar_confirm_order);
                tvCommitOrder.setOnClickListener(this);
            } else if (status == 3) {
                llLayoutShow.setVisibility(View.VISIBLE);
                if (titleId > 0) tvCommitOrder.setText(titleId);
                tvCommitOrder.setText(R.string.comment_order);
                tvCommitOrder.setOnClickListener(this);
            } else if (status == 4) {
                llLayoutShow.setVisibility(View.VISIBLE);
                if (titleId > 0) tvCommitOrder.setText(titleId);
                tvCommitOrder.setText(R.string.order_completed);
            }

        } else {
            // On the other path, only status 1 gets a listener: it shows the price input for
            // quoting. Status 2 disables the input and shows the quoted price, and status 3 shows
            // the completed text.
            if (status == 1) {
                llLayoutFill.setVisibility(View.VISIBLE);
                tvCommitOrder.setText(R.string.confirm_price);
                tvCommitOrder.setOnClickListener(this);
            } else if (status == 2) {
                etFillPrice.setEnabled(false);
                llLayoutShow.setVisibility(View.VISIBLE);
                if (titleId > 0) tvCommitOrder.setText(titleId);
            } else if (status == 3) {
                llLayoutShow.setVisibility(View.VISIBLE);
                tvCommitOrder.setText(R.string.order_completed);
            }
        }
        // Both adapters exist before initData runs, so the detail response always has a target to
        // fill.
        carInfoAdapter = new CarInfoAdapter(this);
        lvCarInfo.setAdapter(carInfoAdapter);

        insuranceSelectedAdapter = new InsuranceSelectedAdapter(this);
        lvInsuranceItem.setAdapter(insuranceSelectedAdapter);
    }

    private void setupStoreInfo() {
        // Runs only when the helper was created. The cover URL is Constant.DOMAIN followed by the
        // banner path from the response.
        if (storeInfoUIHelper != null) {
            storeInfoUIHelper.setName(storeModel.getName());
            storeInfoUIHelper.setAddress(storeModel.getAddress());
            storeInfoUIHelper.setTel(storeModel.getPhone());
            storeInfoUIHelper.displayCover(this, Constant.DOMAIN + storeModel.getBanner());
            storeInfoUIHelper.setStore(storeModel);

            storeInfoUIHelper.setContentVisible(View.VISIBLE);
        }
    }

    private void setupStaffInfo() {
        // The adviser block is filled only when both the helper and the staff from the response
        // are present.
        if (adviserInfoUIHelper != null && staffModel != null) {
            adviserInfoUIHelper.setName(staffModel.getName());
            adviserInfoUIHelper.setScore(String.valueOf(staffModel.getScore()));
            adviserInfoUIHelper.setTel(staffModel.getPhone());
            adviserInfoUIHelper.displayAvatar(this, Constant.DOMAIN + staffModel.getAvatar());
            adviserInfoUIHelper.setAdviserContent(View.VISIBLE);
            adviserInfoUIHelper.setAdviser(staffModel);
        }
    }

    private void initData() {
        // The result returns through onApiSuccess or onApiFailure with the flag
        // "/api/insurance/order/detail".
        InsuranceApiImpl.getDefault().insuranceOrderDetail(order_no, this);
    }

    @Override
    public void onClick(View v) {
        Log.d("TAG", "onClick.v = " + v);
        switch (v.getId()) {
            case R.id.tv_session:
                onClickSession();
                break;

            case R.id.tv_tel:
                onClickTel();
                break;
            case R.id.tv_commit_order:
                // The quote sends the raw text of etFillPrice; an empty field only shows a toast
                // and sends nothing.
                if (isFromStaff == 1) {
                    if (TextUtils.isEmpty(etFillPrice.getText().toString())) {
                        CustomToast.showToast(this, "请先进行报价！");
                    } else {
                        InsuranceApiImpl.getDefault().insuranceStaffQuote(order_no, etFillPrice.getText().toString(), this);
                    }
                } else {
                    // Status 2 confirms the quote. Status 3 opens the comment screen, which needs
                    // the staff from the response for its staff id. A missing staff shows a toast,
                    // and the break leaves the switch without starting anything.
                    if (status == 2) {
                        InsuranceApiImpl.getDefault().insuranceConfirmOrder(order_no, this);
                    } else if (status == 3) {
                        if (staffModel == null) {
                            showToast(getResources().getString(R.string.toast_choice_staff));
                            break;
                        }
                        Intent intent = new Intent(context, CommentActivity.class);
                        intent.putExtra("orderType", "5");
                        intent.putExtra("orderNo", order_no);
                        intent.putExtra("staffId", staffModel.getStaff_id());
                        intent.putExtra("position", position);
                        startActivityForResult(intent, request_for_comment);
                    }
                }

                break;

            case R.id.action:
                // carItemModel is null before the detail arrives, so an early tap is ignored.
                if (carItemModel == null) {
                    break;
                }
                Intent intent = new Intent(context, ShowCarInfoActivity.class);
                Log.d("TAG", "onClick.carItemModel = " + carItemModel);
                intent.putExtra("car_id", carItemModel.getCar_id());
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a successful comment, the button shows "completed" and loses its listener so it
        // cannot be tapped again. With a valid position, the comment screen's data is passed on
        // and this screen closes; otherwise it stays open in the completed state.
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
        // On the isCustom path, the chat partner id ("fid") is the staff phone, and checkStaff
        // aborts with a toast when there is no valid staff. On the other path it is the user's
        // phone, or an empty string when no user has arrived yet.
        if (checkLogin()) {
            Intent intent = new Intent(this, ConsultantSessionActivity.class);
            if (UserManager.getInstance().isCustom(this)) {
                if (checkStaff()) {
                    intent.putExtra("fid", staffModel.getPhone());
                } else {
                    return;
                }
            } else {
                intent.putExtra("fid", userModel != null ? userModel.getPhone() : "");
            }
            startActivity(intent);
        }
    }

    /**
     * The phone number is chosen the same way as in onClickSession, and the same checkStaff check
     * can abort the call.
     */
    private void onClickTel() {
        String phone;
        if (UserManager.getInstance().isCustom(this)) {
            if (checkStaff()) {
                phone = staffModel.getPhone();
            } else {
                return;
            }
        } else {
            phone = userModel != null ? userModel.getPhone() : "";
        }

        // ACTION_DIAL only opens the dialer with the number filled in. An empty phone gives the
        // URI "tel:", which opens the dialer with no number.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * A staff member is valid only if one is loaded and its getId() is above 0. For example, a
     * null staffModel or an id of 0 shows the toast and returns false.
     */
    private boolean checkStaff() {
        int staffId = 0;
        boolean result = false;
        if (staffModel != null)
            staffId = staffModel.getId();
        if (staffId <= 0) {
            showToast(getResources().getString(R.string.toast_choice_staff));
        } else {
            result = true;
        }
        return result;
    }


    @Override
    public void onApiSuccess(String flag, JSONObject result) {
        switch (flag) {
            case "/api/insurance/order/detail": {
                // The order body is the string field "d" of the response, parsed by Gson into
                // ConfirmOrderModel.
                Gson gson = new Gson();
                ConfirmOrderModel bookCarOrderModel = gson.fromJson(result.optString("d"),
                        ConfirmOrderModel.class);

                storeModel = bookCarOrderModel.getStore();
                setupStoreInfo();

                staffModel = bookCarOrderModel.getStaff();
                setupStaffInfo();

                userModel = bookCarOrderModel.getUser();

                carItemModel = bookCarOrderModel.getCar();

                tvOrderTime.setText(getResources().getString(R.string.format_order_time, bookCarOrderModel.getCreate_time()));
                tvOrderNo.setText(getResources().getString(R.string.format_order_no, bookCarOrderModel.getOrder_no()));
                tvDetailAddress.setText(bookCarOrderModel.getAddress());
                tvInsuranceCompany.setText(bookCarOrderModel.getCompany());
                // The price is written only when initView made the price row visible, which
                // happens only for statuses that have a quote; the amount is prefixed with "￥".
                if (llLayoutShow.getVisibility() == View.VISIBLE) {
                    tvInsurancePrice.setText("￥" + bookCarOrderModel.getQuote());
                }
                // Rows are built in a fixed order of labels from the car object, and each response
                // replaces the adapter's whole list.
                ArrayList<CarInfoItemModel> carInfoItems = new ArrayList<>();
                carInfoItems.add(new CarInfoItemModel("车型", bookCarOrderModel.getCar().getModel()));
                carInfoItems.add(new CarInfoItemModel("车牌号码", bookCarOrderModel.getCar().getLicense_no()));
                carInfoItems.add(new CarInfoItemModel("车架号", bookCarOrderModel.getCar().getVin()));
                carInfoItems.add(new CarInfoItemModel("车主姓名", bookCarOrderModel.getCar().getOwner_name()));
                carInfoItems.add(new CarInfoItemModel("车主联系方式", bookCarOrderModel.getCar().getOwner_phone()));
                carInfoItems.add(new CarInfoItemModel("投保城市", bookCarOrderModel.getCar().getCity()));
                carInfoItems.add(new CarInfoItemModel("商业险到期时间", bookCarOrderModel.getCar().getExpire_date()));
                carInfoItems.add(new CarInfoItemModel("现使用保险公司名称", bookCarOrderModel.getCar().getCompany()));
                carInfoAdapter.setItems(carInfoItems);
                insuranceSelectedAdapter.setItems(bookCarOrderModel.getItems());
                break;
            }
            // A successful quote always returns the position, even -1, and closes the screen.
            case "/api/insurance/order/quote": {
                CustomToast.showToast(this, "报价成功！");
                Intent intent = new Intent();
                intent.putExtra("position", position);
                setResult(RESULT_OK, intent);
                finish();
                break;

            }
            // Confirm adds the position to the result only when it is not -1, so a screen opened
            // without a list position returns a bare RESULT_OK.
            case "/api/insurance/order/confirm":
                CustomToast.showToast(this, "提交成功！");
                if (position != -1) {
                    setResult(RESULT_OK, new Intent().putExtra("position", position));
                } else {
                    setResult(RESULT_OK);
                }
                finish();
                break;
        }
    }


    @Override
    public void onApiFailure(String flag, int code, String error) {
        // Any failure, whatever the flag, only shows the error text and leaves the screen as it
        // was.
        CustomToast.showToast(this, error);
    }
}

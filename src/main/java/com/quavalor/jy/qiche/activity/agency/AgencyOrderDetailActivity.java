/*
 * Shows one agency service order fetched by its order number. initBase reads the intent extras.
 * initView sets up the title, the store and adviser panels (customers only), the car list and the
 * bottom buttons. loadData then fetches the detail and fills the page through initPage. The fields
 * staff, user and carId are set only in initPage, so the chat, call, comment and car-info actions
 * depend on a successful load. Completing a comment (when a list position was passed) or a contact
 * request returns RESULT_OK with the position to the caller and closes the screen.
 */
package com.quavalor.jy.qiche.activity.agency;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.ZZBaseActivity;
import com.quavalor.jy.qiche.activity.CommentActivity;
import com.quavalor.jy.qiche.activity.session.ConsultantSessionActivity;
import com.quavalor.jy.qiche.activity.user.ShowCarInfoActivity;
import com.quavalor.jy.qiche.adapter.CarInfoAdapter;
import com.quavalor.jy.qiche.core.api.AgencyApi;
import com.quavalor.jy.qiche.core.api.AgencyApiImpl;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.SystemApiImpl;
import com.quavalor.jy.qiche.core.manager.UserManager;
import com.quavalor.jy.qiche.models.AgencyOrderDetail;
import com.quavalor.jy.qiche.models.CarInfoItemModel;
import com.quavalor.jy.qiche.models.StaffModel;
import com.quavalor.jy.qiche.models.StoreModel;
import com.quavalor.jy.qiche.models.TitleAction;
import com.quavalor.jy.qiche.models.UserModel;
import com.quavalor.jy.qiche.utils.CustomToast;
import com.quavalor.jy.qiche.view.MyListView;
import com.quavalor.jy.qiche.view.injectview.InjectView;
import com.quavalor.jy.qiche.view.injectview.Injector;
import com.quavalor.jy.qiche.view.uihelper.AdviserInfoUIHelper;
import com.quavalor.jy.qiche.view.uihelper.StoreInfoUIHelper;

import java.util.ArrayList;

import org.json.JSONObject;

public class AgencyOrderDetailActivity extends ZZBaseActivity implements View.OnClickListener {

    /**
     * Request code passed to CommentActivity and matched again in onActivityResult.
     */
    private static int request_for_comment = 1000;
    private String order_no = "";
    private int status;
    private int carId;
    /**
     * String resource id for the title. A value of 0 or less falls back to the service_agent title
     * in initTitle.
     */
    private int titleId;
    /**
     * -1 means no list position was passed. In that case onActivityResult does not forward a
     * result or finish after a comment.
     */
    private int position;
    private UserModel user;
    private StaffModel staff;

    private CarInfoAdapter carInfoAdapter;
    private StoreInfoUIHelper storeInfoUIHelper;
    private AdviserInfoUIHelper adviserInfoUIHelper;

    @InjectView(R.id.tv_order_no)
    private TextView tvOrderNo;
    @InjectView(R.id.tv_order_time)
    private TextView tvOrderTime;
    @InjectView(R.id.tv_agency_item)
    private TextView tvAgencyItem;
    @InjectView(R.id.ll_store_info)
    private LinearLayout llStoreInfo;
    @InjectView(R.id.ll_adviser_info)
    private LinearLayout llAdviserInfo;
    @InjectView(R.id.lv_car_info)
    private MyListView lvCarInfo;
    @InjectView(R.id.sv_business_agent)
    private ScrollView svBusinessAgent;

    @InjectView(R.id.tv_session)
    private TextView tvSession;
    @InjectView(R.id.tv_tel)
    private TextView tvTel;
    @InjectView(R.id.tv_commit_order)
    private TextView tvCommitOrder;

    @Override
    public int getLayoutId() {
        return R.layout.activity_agency_order_detail;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before initView, because initView uses the @InjectView fields
        // straight away.
        Injector.get(this).inject();
        initBase();
        initView();
        initData();
    }

    private void initBase() {
        Intent intent = getIntent();
        if (intent != null) {
            order_no = intent.getStringExtra("order_no");
            status = intent.getIntExtra("status", 0);
            titleId = intent.getIntExtra("titleId", 0);
            // Missing extras default to status 0, titleId 0 and position -1.
            position = intent.getIntExtra("position", -1);
        }
    }

    private void initTitle() {
        showBackView();
        showStatusView();
        showTitleView(titleId > 0 ? titleId : R.string.service_agent);
        // Only non-customer users get the extra title action, which opens ShowCarInfoActivity for
        // carId. Until initPage has run, carId is still 0.
        if (!UserManager.getInstance().isCustom(this)) {
            TextView action = showAction(new TitleAction(9));
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ShowCarInfoActivity.class);
                    intent.putExtra("car_id", carId);
                    startActivity(intent);
                }
            });
        }
    }

    private void initView() {
        initTitle();

        // The store and adviser helpers exist only for customers. initPage checks them for null,
        // so the other role simply skips filling those panels.
        if (UserManager.getInstance().isCustom(this)) {
            storeInfoUIHelper = new StoreInfoUIHelper(this, llStoreInfo);
            storeInfoUIHelper.setTitle(getResources().getString(R.string.current_store));
            adviserInfoUIHelper = new AdviserInfoUIHelper(this, llAdviserInfo);
            adviserInfoUIHelper.setTitle(getResources().getString(R.string.current_adviser));
        }

        carInfoAdapter = new CarInfoAdapter(this);
        // The list starts empty. initPage later replaces it with the five car rows.
        ArrayList<CarInfoItemModel> carInfoItems = new ArrayList<>();
        carInfoAdapter.setItems(carInfoItems);
        lvCarInfo.setAdapter(carInfoAdapter);
        // Scrolls the page back to the top once the list adapter is attached.
        svBusinessAgent.smoothScrollTo(0, 0);

        tvSession.setOnClickListener(this);
        tvTel.setOnClickListener(this);
        // Only status 1 gets the comment action. Any other status shows the completed text with no
        // click handler.
        if (status == 1) {
            tvCommitOrder.setText(R.string.comment_order);
            tvCommitOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // checkStaff needs the staff set by initPage, and it shows a toast instead of
                    // opening the comment screen when none is present. The order type is sent here
                    // as the string "8", while orderContact below receives the int 8.
                    if (checkStaff()) {
                        Intent intent = new Intent(context, CommentActivity.class);
                        intent.putExtra("orderType", "8");
                        intent.putExtra("orderNo", order_no);
                        intent.putExtra("staffId", staff.getStaff_id());
                        intent.putExtra("position", position);
                        startActivityForResult(intent, request_for_comment);
                    }
                }
            });
        } else {
            tvCommitOrder.setText(R.string.order_completed);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a comment, the title and button switch to completed and the button stops
        // responding. When a list position was passed in, CommentActivity's result data is
        // forwarded to this screen's caller and the screen closes.
        if (resultCode == Activity.RESULT_OK && requestCode == request_for_comment) {
            showTitleView(R.string.text_completed);
            tvCommitOrder.setText(R.string.order_completed);
            tvCommitOrder.setOnClickListener(null);
            if (position >= 0) {
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }
    }

    private void initData() {
        showLoading();
        loadData();
    }

    private void loadData() {
        AgencyApi api = AgencyApiImpl.getDefault();
        api.orderDetail(order_no, new ApiResult() {
            @Override
            public void onApiSuccess(String flag, JSONObject result) {
                // The detail JSON arrives as a string under "d". An empty or absent value shows
                // the empty state instead of the page.
                String data = result.optString("d");
                if (!TextUtils.isEmpty(data)) {
                    Gson gson = new Gson();
                    AgencyOrderDetail model = gson.fromJson(data, AgencyOrderDetail.class);
                    initPage(model);
                    showContent();
                } else {
                    showEmpty(R.mipmap.ic_error_empty, "没有相关内容", "");
                }
            }

            @Override
            public void onApiFailure(String flag, int errorCode, String errorMsg) {
                String btnText = getResources().getString(R.string.btn_get_vcode_retry);
                String title = getResources().getString(R.string.error_title_load_data);
                String content = getResources().getString(R.string.error_content_no_network);
                // The retry button shows loading and calls loadData again. Each further failure
                // brings back this same error view.
                showError(R.mipmap.ic_error_no_wifi, title, content, btnText,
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

    private void initPage(AgencyOrderDetail model) {
        // The store's fields are read only when the customer store panel exists. Its banner and
        // the staff avatar are loaded from paths prefixed with Constant.DOMAIN.
        StoreModel store = model.getStore();
        if (storeInfoUIHelper != null) {
            storeInfoUIHelper.setName(store.getName());
            storeInfoUIHelper.setAddress(store.getAddress());
            storeInfoUIHelper.setTel(store.getPhone());
            storeInfoUIHelper.displayCover(this, Constant.DOMAIN + store.getBanner());
            storeInfoUIHelper.setStore(store);
        }

        // staff is stored even when absent. checkStaff then reports it on every customer action
        // that needs it.
        staff = model.getStaff();
        if (adviserInfoUIHelper != null && staff != null) {
            adviserInfoUIHelper.setName(staff.getName());
            adviserInfoUIHelper.setScore(String.valueOf(staff.getScore()));
            adviserInfoUIHelper.setTel(staff.getPhone());
            adviserInfoUIHelper.displayAvatar(this, Constant.DOMAIN + staff.getAvatar());
            // setAdviserContent and setAdviser run only in the same branch, so the adviser panel
            // is untouched when no staff is assigned.
            adviserInfoUIHelper.setAdviserContent(0);
            adviserInfoUIHelper.setAdviser(staff);
        }

        user = model.getUser();
        // The format resources are filled with the order number and the creation time returned by
        // the server.
        String format = getResources().getString(R.string.format_order_no);
        tvOrderNo.setText(String.format(format, model.getOrder_no()));

        format = getResources().getString(R.string.format_order_time);
        tvOrderTime.setText(String.format(format, model.getCreate_time()));

        String item = model.getItem();
        tvAgencyItem.setText(item);

        AgencyOrderDetail.CarBean car = model.getCar();
        ArrayList<CarInfoItemModel> carInfoItems = new ArrayList<>();
        // The five rows are model, licence number, VIN, owner name and owner phone, shown in that
        // order by CarInfoAdapter.
        carInfoItems.add(new CarInfoItemModel("车型", car.getModel()));
        carInfoItems.add(new CarInfoItemModel("车牌号码", car.getLicense_no()));
        carInfoItems.add(new CarInfoItemModel("车架号", car.getVin()));
        carInfoItems.add(new CarInfoItemModel("车主姓名", car.getOwner_name()));
        carInfoItems.add(new CarInfoItemModel("车主联系方式", car.getOwner_phone()));
        carInfoAdapter.setItems(carInfoItems);
        // carId is kept for the non-customer title action, which opens the car info screen.
        carId = car.getCar_id();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_session:
                onClickSession();
                break;
            case R.id.tv_tel:
                // A customer with no staff gets the toast and nothing else. Otherwise the contact
                // request is sent. When it succeeds with the "/api/order/contact" flag, the screen
                // returns RESULT_OK with the position and finishes.
                if (UserManager.getInstance().isCustom(this) && !checkStaff()) {
                    break;
                }
                SystemApiImpl.getDefault().orderContact(order_no, 8, new ApiResult() {
                    @Override
                    public void onApiSuccess(String flag, JSONObject result) {
                        if ("/api/order/contact".equals(flag)) {
                            Intent intent = new Intent();
                            intent.putExtra("position",position);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    }

                    @Override
                    public void onApiFailure(String flag, int errorCode, String errorMsg) {
                        CustomToast.showToast(AgencyOrderDetailActivity.this, errorMsg);
                    }
                });
                // The dialer opens as soon as the request is sent, not in its callback, so it
                // appears whether or not the contact request succeeds.
                onClickTel();
                break;
        }
    }

    private void onClickSession() {
        // The chat opens only when checkLogin passes.
        if (checkLogin()) {
            Intent intent = new Intent(this, ConsultantSessionActivity.class);
            if (UserManager.getInstance().isCustom(this)) {
                if (!checkStaff()) {
                    return;
                }
                // Customers chat with the staff member's phone as fid. Other users chat with the
                // order user's phone, or an empty fid if the detail has not loaded.
                intent.putExtra("fid", staff.getPhone());
            } else {
                intent.putExtra("fid", user != null ? user.getPhone() : "");
            }
            startActivity(intent);
        }
    }

    private void onClickTel() {
        String tel;
        // Same choice as onClickSession: the staff phone for customers, otherwise the order user's
        // phone or an empty number.
        if (UserManager.getInstance().isCustom(this)) {
            if (!checkStaff()) {
                return;
            }
            tel = staff.getPhone();
        } else {
            tel = user != null ? user.getPhone() : "";
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
        // NEW_TASK is set because the dial intent is started from context rather than directly
        // from this activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private boolean checkStaff() {
        boolean result = false;
        // A missing staff member or a staff id of 0 or less counts as no staff and shows the
        // toast_choice_staff message. Example: staff.getId() == 0 returns false, while 12 returns
        // true.
        int staff_id = staff != null ? staff.getId() : 0;
        if (staff_id <= 0) {
            showToast(getResources().getString(R.string.toast_choice_staff));
        } else {
            result = true;
        }
        return result;
    }

}

/*
 * Shows a service-agency ordering page. On creation it reads an optional store id from the
 * launching intent and calls AgencyApiImpl.orderPage with the last known location. It then fills
 * the store, adviser, agency-item and car sections from the parsed AgencyPage. The store, staff,
 * car and selected-item fields are shared state: the page response replaces them, the store,
 * adviser and car pickers update them through onActivityResult, and submitAgency reads them to
 * build an AgencyOrder. After a successful order a dialog appears, and the user returns to
 * MainActivity either through its button or through a message the handler receives after a delay.
 */
package com.quavalor.jy.qiche.activity.agency;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.ZZBaseActivity;
import com.quavalor.jy.qiche.activity.AdviserActivity;
import com.quavalor.jy.qiche.activity.MainActivity;
import com.quavalor.jy.qiche.activity.ServerStorectivity;
import com.quavalor.jy.qiche.activity.session.ConsultantSessionActivity;
import com.quavalor.jy.qiche.activity.user.ChooseCarActivity;
import com.quavalor.jy.qiche.adapter.CarInfoAdapter;
import com.quavalor.jy.qiche.core.api.AgencyApiImpl;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.models.AgencyOrder;
import com.quavalor.jy.qiche.models.AgencyPage;
import com.quavalor.jy.qiche.models.CarInfoItemModel;
import com.quavalor.jy.qiche.models.StaffModel;
import com.quavalor.jy.qiche.models.StoreModel;
import com.quavalor.jy.qiche.models.TitleAction;
import com.quavalor.jy.qiche.utils.LocationUtils;
import com.quavalor.jy.qiche.utils.Logutil;
import com.quavalor.jy.qiche.view.MyListView;
import com.quavalor.jy.qiche.view.dialog.DialogUtils;
import com.quavalor.jy.qiche.view.injectview.InjectView;
import com.quavalor.jy.qiche.view.injectview.Injector;
import com.quavalor.jy.qiche.view.uihelper.AdviserInfoUIHelper;
import com.quavalor.jy.qiche.view.uihelper.StoreInfoUIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 业务代办
 */
public class BusinessAgentActivity extends ZZBaseActivity implements View.OnClickListener {

    private static final String TAG = "BusinessAgentActivity";
    /**
     * Request codes for the three pickers. onActivityResult switches on them, so they must stay
     * distinct from each other.
     */
    private static final int REQUEST_CODE_CHANGE_STORE = 1;
    private static final int REQUEST_CODE_CHANGE_STAFF = 2;
    private static final int REQUEST_CODE_CHANGE_CAR = 2001;

    /**
     * Message code posted to mHandler 3000 ms after a successful order. It is acted on only while
     * the completion dialog is still showing.
     */
    private static final int MSG_GO_HOME = 1001;

    /**
     * Completion dialog from the last successful order. mHandler checks whether it is still
     * showing, so the delayed message does nothing once the user has dismissed it with its button.
     */
    private Dialog dialog;
    @InjectView(R.id.sv_business_agent)
    private ScrollView svBusinessAgent;
    @InjectView(R.id.ll_store_info)
    private LinearLayout llStoreInfo;
    @InjectView(R.id.ll_adviser_info)
    private LinearLayout llAdviserInfo;
    @InjectView(R.id.rg_select_item)
    private RadioGroup rgSelectItem;
    @InjectView(R.id.lv_car_info)
    private MyListView lvCarInfo;
    @InjectView(R.id.tv_session)
    private TextView tvSession;
    @InjectView(R.id.tv_tel)
    private TextView tvTel;
    @InjectView(R.id.action)
    private TextView action;
    @InjectView(R.id.tv_commit_order)
    private TextView tvCommitOrder;
    private StoreInfoUIHelper storeInfoUIHelper;
    private AdviserInfoUIHelper adviserInfoUIHelper;

    /**
     * Agency items shown as radio buttons. The list starts with the two built-in entries (ids 1
     * and 2) added in initView, and initPage appends each server item whose id is not yet present.
     */
    private ArrayList<AgencyPage.ItemsBean> agencyItems = new ArrayList<>();
    /**
     * Maps a radio button's view id to its item, so the checked-change listener can turn checkedId
     * into the selected item.
     */
    private Map<Integer, AgencyPage.ItemsBean> mapRadioAgency = new HashMap<>();

    /**
     * Default instances let the id checks and setup methods read them before any page data
     * arrives. initPage replaces them only when the response carries a non-null store or staff.
     */
    private StaffModel staff = new StaffModel();
    private StoreModel store = new StoreModel();
    /**
     * Currently selected agency item. It is null until initPage checks the first radio button or
     * the user picks one, and submitAgency refuses to order while it is null.
     */
    private AgencyPage.ItemsBean item;
    /**
     * Starts empty so the first orderPage call can read car.getId(). initPage replaces it with the
     * response's car, and a car-picker result updates its id.
     */
    private AgencyPage.CarBean car = new AgencyPage.CarBean();
    private CarInfoAdapter carInfoAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_business_agent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be injected before initView runs, because it uses the annotated fields.
        Injector.get(this).inject();

        // initBase runs first so initView can decide from the store id whether the store section
        // is fixed or changeable.
        initBase();

        initView();

        initData();

    }

    /**
     * Copies the launch intent's store_id into the store. A missing extra gives 0, which the rest
     * of the page treats as no store chosen. This also reruns after a car change, resetting the id
     * to the launch value before the reload.
     */
    private void initBase() {
        Intent intent = getIntent();
        if (intent != null) {
            int storeId = intent.getIntExtra("store_id", 0);
            store.setStoreId(storeId);
        }
    }

    private void initTitle() {
        showBackView();
        showStatusView();
        showTitleView(getResources().getString(R.string.service_agent));
        showAction(new TitleAction(3));

        action.setOnClickListener(this);
    }

    private void initView() {

        initTitle();

        storeInfoUIHelper = new StoreInfoUIHelper(this, llStoreInfo);
        // With a store id from the launch intent, the store is shown as current and gets no change
        // handler. Otherwise it is shown as a recommendation, and its change button opens the
        // store list with the current car's brand id.
        if (store.getStoreId() > 0){
            storeInfoUIHelper.setTitle(getResources().getString(R.string.current_store));
        }else {

            storeInfoUIHelper.setTitle(getResources().getString(R.string.recommend_store));
            storeInfoUIHelper.setOnClickChange(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BusinessAgentActivity.this,ServerStorectivity.class);
                    intent.putExtra("brand_id", car.getBrand_id());
                    startActivityForResult(intent,REQUEST_CODE_CHANGE_STORE);
                }
            });
        }

        adviserInfoUIHelper = new AdviserInfoUIHelper(this, llAdviserInfo);
        adviserInfoUIHelper.setTitle(getResources().getString(R.string.recommend_adviser));
        // The adviser picker receives the current store id and staff_type 7. Its result comes back
        // under REQUEST_CODE_CHANGE_STAFF.
        adviserInfoUIHelper.setOnClickChange(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BusinessAgentActivity.this, AdviserActivity.class);
                intent.putExtra("store_id", store.getStoreId());
                intent.putExtra("staff_type", 7);
                startActivityForResult(intent, REQUEST_CODE_CHANGE_STAFF);
            }
        });

        // Built-in items carry drawable icons. Because initPage skips server items with the same
        // id, these entries stay and render as image buttons.
        agencyItems.add(new AgencyPage.ItemsBean("代办车辆年检", R.drawable.ic_agency_item1, 1));
        agencyItems.add(new AgencyPage.ItemsBean("代缴桥牌", R.drawable.ic_agency_item2, 2));

        // Selection is resolved through mapRadioAgency, which initPage fills as it builds the
        // buttons. An id missing from the map sets item to null.
        rgSelectItem.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Logutil.i("checkedId=" + checkedId);
                item = mapRadioAgency.get(checkedId);
            }
        });

        carInfoAdapter = new CarInfoAdapter(this);
        lvCarInfo.setAdapter(carInfoAdapter);

        svBusinessAgent.smoothScrollTo(0, 0);

        tvSession.setOnClickListener(this);
        tvTel.setOnClickListener(this);
        tvCommitOrder.setText(R.string.bottom_bar_submit_agency);
        tvCommitOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAgency();
            }
        });
    }

    private void submitAgency() {
        // An order needs a chosen adviser. The staff id is set from the page's recommended
        // adviser or an AdviserActivity result, so the toast appears until one is present.
        int staffId = staff != null ? staff.getStaff_id() : 0;
        // The adviser is checked before the item, so with neither chosen only the adviser toast
        // shows.
        if (staffId <= 0) {
            showToast(getResources().getString(R.string.toast_choice_staff));
        } else if (item == null) {
            showToast("请选择代办项目");
        } else {
            showProgressDialog();

            // Every field comes from the shared store, staff, item and car state as it stands when
            // the button is tapped, and all ids are sent as strings.
            AgencyOrder agencyOrder = new AgencyOrder();
            agencyOrder.setStore_id("" + store.getStoreId());
            agencyOrder.setStaff_id(String.valueOf(staff.getStaff_id()));
            agencyOrder.setItem_id(String.valueOf(item.getId()));
            agencyOrder.setCar_id(String.valueOf(car.getId()));
            agencyOrder.setLicense_no(car.getLicense_no());
            agencyOrder.setVin(car.getVin());
            agencyOrder.setOwner_name(car.getOwner_name());
            agencyOrder.setOwner_phone(car.getOwner_phone());

            // Both callbacks hide the progress dialog shown above before reporting the outcome.
            AgencyApiImpl.getDefault().orderAdd(agencyOrder, new ApiResult() {
                @Override
                public void onApiSuccess(String flag, JSONObject result) {
                    hideProgressDialog();
                    // The dialog button and the delayed MSG_GO_HOME message both clear the stack
                    // down to MainActivity and finish this page. Whichever comes first takes
                    // effect, because the handler acts only while the dialog is still showing.
                    dialog = DialogUtils.createOrderCompleteDialog(context, getResources().getString(R.string.tips_car_goods_confirm_order), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(context, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    });

                    dialog.show();
                    //3s后跳转到主页
                    mHandler.sendEmptyMessageDelayed(MSG_GO_HOME, 3000);
                }

                @Override
                public void onApiFailure(String flag, int code, String error) {
                    hideProgressDialog();
                    showToast(error);
                }
            });
        }
    }


    private void startAgencyOrderDetailActivity(String orderNo) {
        Intent intent = new Intent(this, AgencyOrderDetailActivity.class);
        intent.putExtra("order_no", orderNo);
        startActivity(intent);
    }

    /**
     * Resets the title to the service name before loading. initPage later replaces it with the car
     * model.
     */
    private void initData() {
        showTitleView(getResources().getString(R.string.service_agent));

        showLoading();
        loadData();
    }

    /**
     * Fetches page data for the current store id and car id. Location is optional: without a last
     * known fix, both coordinates are sent as empty strings.
     */
    void loadData() {
        String longitude = "";
        String latitude = "";
        Location location = LocationUtils.getLastKnownLocation(this);
        if (location != null) {
            longitude = String.valueOf(location.getLongitude());
            latitude = String.valueOf(location.getLatitude());
        }

        AgencyApiImpl.getDefault().orderPage(store.getStoreId(), car.getId(), longitude, latitude, new ApiResult() {
            @Override
            public void onApiSuccess(String flag, JSONObject result) {
                // The page payload is the string under key d. An empty or missing value shows the
                // empty state instead of being parsed.
                String dataJson = result.optString("d");
                if (!TextUtils.isEmpty(dataJson)) {
                    Gson gson = new Gson();
                    AgencyPage page = gson.fromJson(dataJson, AgencyPage.class);
                    initPage(page);
                    showContent();
                } else {
                    showEmpty(R.mipmap.ic_error_empty, "没有相关内容", "");
                }
            }

            @Override
            public void onApiFailure(String flag, int code, String error) {
                // Positive codes come from the server. Zero or negative codes are treated as a
                // connection failure, and the retry button shows loading and reruns loadData.
                if (code > 0) {
                    // Code 44 shows an error screen with an add-car button that opens
                    // ChooseCarActivity. The picked car comes back through REQUEST_CODE_CHANGE_CAR
                    // and triggers a reload.
                    if (code == 44){
                        String retry = getResources().getString(R.string.add_new_car);
                        showError(R.mipmap.ic_error_add_car, error, null,retry , new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, ChooseCarActivity.class);
                                startActivityForResult(intent, REQUEST_CODE_CHANGE_CAR);
                            }
                        });
                    }else {
                        // Other server errors keep the content visible and only show the message.
                        showContent();
                        showToast(error);
                    }
                } else {
                    String retry = getResources().getString(R.string.btn_get_vcode_retry);
                    String errorTitle = getResources().getString(R.string.error_title_load_data);
                    String errorContent = getResources().getString(R.string.error_content_no_network);
                    showError(R.mipmap.ic_error_no_wifi, errorTitle, errorContent, retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showLoading();
                            loadData();
                        }
                    });
                }
            }
        });
    }

    /**
     * Applies a response in this order: store, staff, agency items, radio buttons, then car
     * details. Store and staff keep their earlier values when the response lacks them.
     */
    private void initPage(AgencyPage page) {
        StoreModel store = page.getStore();
        if (store!=null){
            this.store = store;
        }
        setupStoreInfo();

        StaffModel staff = page.getStaff();
        if (staff != null) {
            this.staff = staff;
        }
        setupStaffInfo();

        List<AgencyPage.ItemsBean> items = page.getItems();
        // Merges by id. For example, with built-ins 1 and 2 and server items 2 and 5, only item 5
        // is appended, giving 1, 2, 5.
        for (AgencyPage.ItemsBean item : items) {
            boolean isdef = false;
            for (AgencyPage.ItemsBean bean : agencyItems) {
                if (bean.getId() == item.getId()) {
                    isdef = true;
                    break;
                }
            }
            if (!isdef) {
                agencyItems.add(item);
            }
        }

        // Buttons are rebuilt from scratch on every load, so the whole merged list is inflated
        // again.
        rgSelectItem.removeAllViews();
        boolean defaultSelected = false;
        for (AgencyPage.ItemsBean agencyItem : agencyItems) {
            RadioButton rb = (RadioButton) LayoutInflater.from(this).inflate(R.layout.item_radio_button, rgSelectItem, false);
            if (agencyItem.getIcon() > 0) {
                rb.setBackgroundResource(agencyItem.getIcon());
            } else {
                rb.setText(agencyItem.getName());
            }
            // The button is added before its id is read. RadioGroup assigns a generated id to a
            // child that has none when it is added, and that id is the key later passed as
            // checkedId.
            rgSelectItem.addView(rb);

            //add to map
            mapRadioAgency.put(rb.getId(), agencyItem);

            // The first item in the list becomes the default selection. item is set directly as
            // well as through the checked-change listener.
            if (!defaultSelected) {
                item = agencyItem;
                rb.setChecked(true);
                defaultSelected = true;
            }
        }


        // The title switches to the car model, and the five rows below feed the car info list.
        car = page.getCar();
        showTitleView(car.getModel());


        ArrayList<CarInfoItemModel> carInfoItems = new ArrayList<>();
        carInfoItems.add(new CarInfoItemModel("车型", car.getModel()));
        carInfoItems.add(new CarInfoItemModel("车牌号码", car.getLicense_no()));
        carInfoItems.add(new CarInfoItemModel("车架号", car.getVin()));
        carInfoItems.add(new CarInfoItemModel("车主姓名", car.getOwner_name()));
        carInfoItems.add(new CarInfoItemModel("车主联系方式", car.getOwner_phone()));
        carInfoAdapter.setItems(carInfoItems);
    }

    /**
     * A store id of 0 or less hides the store details. Otherwise the helper receives the name,
     * address, phone, cover image (the banner path appended to Constant.DOMAIN) and the store
     * object.
     */
    private void setupStoreInfo() {
        if (store.getStoreId() <= 0) {
            storeInfoUIHelper.setContentVisible(View.GONE);
        } else {
            storeInfoUIHelper.setName(store.getName());
            storeInfoUIHelper.setAddress(store.getAddress());
            storeInfoUIHelper.setTel(store.getPhone());
            storeInfoUIHelper.displayCover(this, Constant.DOMAIN + store.getBanner());
            storeInfoUIHelper.setContentVisible(View.VISIBLE);
            storeInfoUIHelper.setStore(store);
        }
    }

    /**
     * Follows the same pattern as setupStoreInfo, keyed on staff_id. It also runs after
     * staff.clear(), which hides the adviser section.
     */
    private void setupStaffInfo() {
        if (staff.getStaff_id() <= 0) {
            adviserInfoUIHelper.setAdviserContent(View.GONE);
        } else {
            adviserInfoUIHelper.setName(staff.getName());
            adviserInfoUIHelper.setScore(String.valueOf(staff.getScore()));
            adviserInfoUIHelper.setTel(staff.getPhone());
            adviserInfoUIHelper.displayAvatar(this, Constant.DOMAIN + staff.getAvatar());
            adviserInfoUIHelper.setAdviserContent(View.VISIBLE);
            adviserInfoUIHelper.setAdviser(staff);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_CHANGE_STORE:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        int storeId = data.getIntExtra("store_id",0);
                        // Only a different store updates the fields, so picking the same store
                        // again keeps the current adviser.
                        if (store.getStoreId()!=storeId){

                            store.setStoreId(storeId);
                            String storeName = data.getStringExtra("store_name");
                            store.setName(storeName);
                            String storeAddress = data.getStringExtra("store_address");
                            store.setAddress(storeAddress);
                            String storeTel = data.getStringExtra("store_tel");
                            store.setPhone(storeTel);
                            String storeBanner = data.getStringExtra("store_cover");
                            store.setBanner(storeBanner);
                            setupStoreInfo();

                            //切换门店时将技师置空
                            staff.clear();
                            setupStaffInfo();
                        }
                    }
                }
                break;
            case REQUEST_CODE_CHANGE_STAFF:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // The extras replace every adviser field. A missing staff_id becomes 0,
                        // which hides the section and blocks ordering.
                        int staffId = data.getIntExtra("staff_id", 0);
                        staff.setStaff_id(staffId);
                        String staffName = data.getStringExtra("staff_name");
                        staff.setName(staffName);
                        String staffScore = data.getStringExtra("staff_score");
                        staff.setScore(staffScore);
                        String staffTel = data.getStringExtra("staff_tel");
                        String staffBanner = data.getStringExtra("staff_cover");
                        staff.setAvatar(staffBanner);
                        staff.setPhone(staffTel);
                        setupStaffInfo();
                    }
                }
                break;
            // Reloads whenever data comes back, and a missing car_id extra falls back to 1.
            // initBase restores the launch store id, and initData requests the page again for the
            // new car.
            case REQUEST_CODE_CHANGE_CAR:
                if (data != null) {
                    int carId = data.getIntExtra("car_id", 1);
                    car.setId(carId);
                    Log.d(TAG, "onActivityResult.car_id = " + carId);
                    initBase();
                    initData();
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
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
            // The title action opens the car picker and shares REQUEST_CODE_CHANGE_CAR with the
            // add-car error button.
            case R.id.action:
                Intent intent = new Intent(context, ChooseCarActivity.class);
                startActivityForResult(intent, REQUEST_CODE_CHANGE_CAR);
                break;
        }
    }

    /**
     * Chat needs both a logged-in user and a chosen adviser. The adviser's phone is passed as the
     * fid extra.
     */
    private void onClickSession() {
        if (checkLogin() && checkStaff()) {
            Intent intent = new Intent(this, ConsultantSessionActivity.class);
            intent.putExtra("fid", staff.getPhone());
            startActivity(intent);
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the adviser's number filled in rather than placing the
     * call.
     */
    private void onClickTel() {
        if (checkStaff()) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + staff.getPhone()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Shared guard for the chat and call buttons. A missing or cleared adviser (staff_id 0) shows
     * the choose-adviser toast and returns false.
     */
    private boolean checkStaff() {
        int staffId = staff != null ? staff.getStaff_id() : 0;
        if (staffId <= 0) {
            showToast(getResources().getString(R.string.toast_choice_staff));
            return false;
        }
        return true;
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GO_HOME:
                    if (dialog!=null && dialog.isShowing()){
                        dialog.dismiss();
                        Intent intent = new Intent(context, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }

                    break;
            }
        }
    };

}

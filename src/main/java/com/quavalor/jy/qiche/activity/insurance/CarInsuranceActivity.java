/*
 * Shows a car insurance quote page: it reads an optional store id from the launch intent, asks the
 * insurance API for a page holding store, adviser and car details, and fills a store card, an
 * adviser card and a car-detail list from the reply. The store, staff and car fields are shared
 * state: the API reply, the store and adviser pickers and the car chooser all overwrite them, and
 * the setup methods redraw the cards from them. The bottom buttons dial or open a chat with the
 * adviser, or pass car, store, adviser and a typed address on to SelectInsuranceActivity. The
 * bottom bar hides while the soft keyboard is up, which is detected from changes in the root
 * layout's height.
 */
package com.quavalor.jy.qiche.activity.insurance;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.ZZBaseActivity;
import com.quavalor.jy.qiche.activity.AdviserActivity;
import com.quavalor.jy.qiche.activity.ServerStorectivity;
import com.quavalor.jy.qiche.activity.session.ConsultantSessionActivity;
import com.quavalor.jy.qiche.activity.user.ChooseCarActivity;
import com.quavalor.jy.qiche.adapter.CarInfoAdapter;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.InsuranceApiImpl;
import com.quavalor.jy.qiche.models.CarInfoItemModel;
import com.quavalor.jy.qiche.models.InsurancePage;
import com.quavalor.jy.qiche.models.StaffModel;
import com.quavalor.jy.qiche.models.StoreModel;
import com.quavalor.jy.qiche.models.TitleAction;
import com.quavalor.jy.qiche.utils.LocationUtils;
import com.quavalor.jy.qiche.utils.Logutil;
import com.quavalor.jy.qiche.view.ClearEditText;
import com.quavalor.jy.qiche.view.MyListView;
import com.quavalor.jy.qiche.view.injectview.InjectView;
import com.quavalor.jy.qiche.view.injectview.Injector;
import com.quavalor.jy.qiche.view.uihelper.AdviserInfoUIHelper;
import com.quavalor.jy.qiche.view.uihelper.StoreInfoUIHelper;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Acts as its own click listener for the three bottom actions and as its own layout listener for
 * keyboard detection on the root view.
 */
public class CarInsuranceActivity extends ZZBaseActivity implements View.OnClickListener,
        View.OnLayoutChangeListener {
    private static final String TAG = "CarInsuranceActivity";

    /**
     * Request codes that onActivityResult switches on; they must stay distinct, since each
     * picker's result extras are read differently.
     */
    private static final int REQUEST_CODE_CHANGE_STORE = 1;
    private static final int REQUEST_CODE_CHANGE_STAFF = 2;
    private static final int REQUEST_CODE_CHOOSE_CAR = 2001;

    @InjectView(R.id.sv_car_insurance)
    private ScrollView svCarInsurance;
    @InjectView(R.id.ll_bottom_root)
    private LinearLayout llBottomRoot;
    @InjectView(R.id.ll_store_info)
    private LinearLayout llStoreInfo;
    @InjectView(R.id.layout_activity)
    private LinearLayout layoutActivity;
    @InjectView(R.id.tv_activity)
    private TextView tvActivity;
    @InjectView(R.id.ll_adviser_info)
    private LinearLayout llAdviserInfo;
    @InjectView(R.id.lv_car_info)
    private MyListView lvCarInfo;
    @InjectView(R.id.tv_session)
    private TextView tvSession;
    @InjectView(R.id.tv_tel)
    private TextView tvTel;
    @InjectView(R.id.tv_commit_order)
    private TextView tvCommitOrder;
    @InjectView(R.id.ll_root_view)
    private View llRootView;
    @InjectView(R.id.et_detail_address)
    private ClearEditText etDetailAddress;

    private int screenHeight = 0;// 屏幕高度
    private int keyHeight = 0; // 软件盘弹起的判断高度
    /**
     * Created once in initView; the setup methods and initPage go through them to redraw the store
     * card, the adviser card and the car list.
     */
    private CarInfoAdapter carInfoAdapter;
    private StoreInfoUIHelper storeInfoUIHelper;
    private AdviserInfoUIHelper adviserInfoUIHelper;

    /**
     * These start as empty models so their getters work before the page loads; initPage and
     * onActivityResult replace or change them, and later requests and intents read whatever values
     * they hold at that moment.
     */
    private StaffModel staff = new StaffModel();
    private StoreModel store = new StoreModel();
    private InsurancePage.CarBean car = new InsurancePage.CarBean();

    @Override
    public int getLayoutId() {
        return R.layout.activity_car_insurance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before initView, which uses the injected views. initBase must also
        // come first, because the store id it sets decides the store card title and whether the
        // store can be changed.
        Injector.get(this).inject();
        initBase();
        initView();
        initData();
    }

    private void initBase() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra yields 0, which the rest of the class treats as no store chosen.
            int store_id = intent.getIntExtra("store_id", 0);
            store.setStoreId(store_id);
        }
    }

    private void initTitle() {
        showBackView();
        showStatusView();
        showTitleView(R.string.insurers_discount);
        showAction(new TitleAction(3));
        // The title action opens the car chooser; its result comes back under
        // REQUEST_CODE_CHOOSE_CAR and reloads the page.
        findViewById(R.id.action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ChooseCarActivity.class);
                startActivityForResult(intent, REQUEST_CODE_CHOOSE_CAR);
            }
        });
    }

    private void initView() {
        initTitle();
        // store info
        storeInfoUIHelper = new StoreInfoUIHelper(this, llStoreInfo);
        // With a store id from the caller the store is fixed. Without one, a recommended store is
        // shown and the change handler lets the user pick another, filtered by the current car's
        // brand id.
        if (store.getStoreId() > 0) {
            storeInfoUIHelper.setTitle(getResources().getString(R.string.current_store));
        } else {
            storeInfoUIHelper.setTitle(getResources().getString(R.string.recommend_store));
            storeInfoUIHelper.setOnClickChange(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CarInsuranceActivity.this, ServerStorectivity.class);
                    intent.putExtra("brand_id", car.getBrand_id());
                    startActivityForResult(intent, REQUEST_CODE_CHANGE_STORE);
                }
            });
        }
        // adviser info
        adviserInfoUIHelper = new AdviserInfoUIHelper(this, llAdviserInfo);
        adviserInfoUIHelper.setTitle(getResources().getString(R.string.recommend_adviser2));
        adviserInfoUIHelper.setOnClickChange(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CarInsuranceActivity.this, AdviserActivity.class);
                // The adviser picker is scoped to the current store id, and staff_type 8 is passed
                // to it unchanged.
                intent.putExtra("store_id", store.getStoreId());
                intent.putExtra("staff_type", 8);
                startActivityForResult(intent, REQUEST_CODE_CHANGE_STAFF);
            }
        });
        // car info
        carInfoAdapter = new CarInfoAdapter(this);
        lvCarInfo.setAdapter(carInfoAdapter);
        // default scroll y = 0
        svCarInsurance.smoothScrollTo(0, 0);

        tvSession.setOnClickListener(this);
        tvTel.setOnClickListener(this);
        tvCommitOrder.setText(R.string.bottom_bar_view_insurance_items);
        tvCommitOrder.setOnClickListener(this);

        // Example: a 1920-pixel screen gives keyHeight 640, so only a change of more than 640
        // pixels in the root's bottom edge counts as the keyboard opening or closing.
        screenHeight = this.getWindowManager().getDefaultDisplay().getHeight(); //获取屏幕高度
        keyHeight = screenHeight / 3;//弹起高度为屏幕高度的1/3
        llRootView.addOnLayoutChangeListener(this);// 监听根布局变化
    }

    private void initData() {
        // This title holds until initPage sets the car model as the title.
        showTitleView("保险优惠");
        showLoading();
        loadData();
    }

    private void loadData() {
        // Coordinates stay null when no last known location exists, and are then sent to the API
        // as null.
        String longitude = null, latitude = null;
        Logutil.i("location=" + LocationUtils.getLastKnownLocation(this));
        if (LocationUtils.getLastKnownLocation(this) != null) {
            longitude = String.valueOf(LocationUtils.getLastKnownLocation(this).getLongitude());
            latitude = String.valueOf(LocationUtils.getLastKnownLocation(this).getLatitude());
        }

        // The store id and car id are 0 when none has been chosen; the reply comes back through
        // the ApiResult callbacks on this object.
        InsuranceApiImpl.getDefault().insuranceOrderPage(store.getStoreId(),
                car.getId(), longitude, latitude, new ApiResult() {

                    @Override
                    public void onApiSuccess(String flag, JSONObject result) {
                        // The page payload is a JSON string under the key d, parsed with Gson into
                        // InsurancePage. An empty or missing d shows the empty state instead of
                        // the content.
                        String d = result.optString("d");
                        if (!TextUtils.isEmpty(d)) {
                            Gson gson = new Gson();
                            InsurancePage page = gson.fromJson(d, InsurancePage.class);
                            initPage(page);
                            showContent();
                        } else {
                            showEmpty(R.mipmap.ic_error_empty, "没有相关内容", "");
                        }
                    }

                    @Override
                    public void onApiFailure(String flag, int code, String error) {
                        // Positive codes come from the server: 44 offers the car chooser, 49 and
                        // 50 show the server message as an empty state, and any other code shows
                        // the content with the message as a toast. Zero or negative codes are
                        // treated as a network failure and get a retry button.
                        if (code > 0) {
                            if (code == 44) {
                                String retry = getResources().getString(R.string.add_new_car);
                                showError(R.mipmap.ic_error_add_car, error, null, retry, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(context, ChooseCarActivity.class);
                                        startActivityForResult(intent, REQUEST_CODE_CHOOSE_CAR);
                                    }
                                });
                            } else if (code == 49) {
                                showEmpty(R.mipmap.ic_error_empty, error, "");
                            } else if (code == 50) {
                                showEmpty(R.mipmap.ic_error_empty, error, "");
                            } else {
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
                                    // Retry shows the loading state again, then reissues the
                                    // request with the current store and car ids.
                                    showLoading();
                                    loadData();
                                }
                            });
                        }
                    }
                });
    }

    private void initPage(InsurancePage page) {
        // The locals shadow the fields. Each field is replaced only when the reply carries that
        // part, so a missing store, staff or car keeps the previous model, and the card is still
        // redrawn from it.
        StoreModel store = page.getStore();
        if (store != null) {
            this.store = store;
        }
        setupStoreInfo();
        StaffModel staff = page.getStaff();
        if (staff != null) {
            this.staff = staff;
        }
        setupStaffInfo();
        InsurancePage.CarBean carBean = page.getCar();
        if (carBean != null) {
            this.car = carBean;
        }
        showTitleView(car.getModel());
        // The eight rows are built in this fixed order from the car model, and each getter's value
        // goes to the adapter as it is.
        ArrayList<CarInfoItemModel> carInfoItems = new ArrayList<>();
        carInfoItems.add(new CarInfoItemModel("车型", car.getModel()));
        carInfoItems.add(new CarInfoItemModel("车牌号码", car.getLicense_no()));
        carInfoItems.add(new CarInfoItemModel("车架号", car.getVin()));
        carInfoItems.add(new CarInfoItemModel("车主姓名", car.getOwner_name()));
        carInfoItems.add(new CarInfoItemModel("车主联系方式", car.getOwner_phone()));
        carInfoItems.add(new CarInfoItemModel("投保城市", car.getCity()));
        carInfoItems.add(new CarInfoItemModel("商业险到期时间", car.getExpire_date()));
        carInfoItems.add(new CarInfoItemModel("现使用保险公司名称", car.getCompany()));
        carInfoAdapter.setItems(carInfoItems);

    }

    private void setupStoreInfo() {
        // A store id of 0 or less hides the store card content. Otherwise the card is filled and
        // given the store model.
        if (store.getStoreId() <= 0) {
            storeInfoUIHelper.setContentVisible(View.GONE);
        } else {
            storeInfoUIHelper.setName(store.getName());
            storeInfoUIHelper.setAddress(store.getAddress());
            storeInfoUIHelper.setTel(store.getPhone());
            // The cover URL is formed by appending the banner path to Constant.DOMAIN.
            storeInfoUIHelper.displayCover(this, Constant.DOMAIN + store.getBanner());
            storeInfoUIHelper.setContentVisible(View.VISIBLE);
            storeInfoUIHelper.setStore(store);
            // The promotion row is shown only when the store has a promotion, otherwise hidden.
            if (!TextUtils.isEmpty(store.getPromote_word())) {
                layoutActivity.setVisibility(View.VISIBLE);
                tvActivity.setText(store.getPromote_word());
            } else {
                layoutActivity.setVisibility(View.GONE);
            }
        }
    }

    private void setupStaffInfo() {
        // A staff id of 0 or less means no adviser and hides the adviser content; checkStaff and
        // doCommitOrder use the same test.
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
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
                               int oldBottom) {
        // Zero bottoms are skipped, so the first layout pass, where oldBottom is 0, is not taken
        // as a keyboard change. Example: with keyHeight 640, a bottom that drops from 1800 to 1000
        // shrinks by 800, so the bar hides; a change of 100 leaves it as it is.
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > keyHeight) {
            // 软键盘弹起
            llBottomRoot.setVisibility(View.GONE);
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > keyHeight) {
            // 软键盘关闭
            llBottomRoot.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the three views registered in initView reach this method; any other id falls
        // through and does nothing.
        switch (v.getId()) {
            case R.id.tv_session:
                onClickSession();
                break;
            case R.id.tv_tel:
                onClickTel();
                break;
            case R.id.tv_commit_order:
                doCommitOrder();
                break;
        }
    }

    private void onClickSession() {
        // checkStaff runs only when checkLogin returns true, so a logged-out user gets no staff
        // toast. The adviser's phone number is passed as the chat id fid.
        if (checkLogin() && checkStaff()) {
            Intent intent = new Intent(this, ConsultantSessionActivity.class);
            intent.putExtra("fid", staff.getPhone());
            startActivity(intent);
        }
    }

    private void onClickTel() {
        if (checkStaff()) {
            // ACTION_DIAL opens the dialer with the adviser's number filled in and does not place
            // the call.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + staff.getPhone()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Returns true only for a positive staff id; otherwise it shows a toast asking the user to
     * choose an adviser and returns false.
     */
    private boolean checkStaff() {
        int staff_id = 0;
        if (staff != null) {
            staff_id = staff.getStaff_id();
        }
        if (staff_id <= 0) {
            showToast(getResources().getString(R.string.toast_choice_staff));
        } else {
            return true;
        }
        return false;
    }

    private void doCommitOrder() {
        // Runs the same staff test as checkStaff, then requires a detail address; either failure
        // stops at a toast.
        int staff_id = 0;
        if (staff != null) {
            staff_id = staff.getStaff_id();
        }
        if (staff_id <= 0) {
            showToast(getResources().getString(R.string.toast_choice_staff));
        } else {
            String addr = etDetailAddress.getText().toString();
            if (TextUtils.isEmpty(addr)) {
                showToast(getResources().getString(R.string.toast_address_is_empty));
            } else {
                // Hands on the current car, store and adviser ids, the adviser's phone and the
                // typed address.
                Intent intent = new Intent(this, SelectInsuranceActivity.class);
                intent.putExtra("car_id", car.getId());
                intent.putExtra("store_id", store.getStoreId());
                intent.putExtra("staff_id", staff.getStaff_id());
                intent.putExtra("staff_tel", staff.getPhone());
                intent.putExtra("address", addr);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_CHANGE_STORE:
                // A result is applied only when the store id has changed. The store is filled from
                // the picker's extras, and the adviser is cleared and redrawn, because advisers
                // are picked per store.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    int store_id = data.getIntExtra("store_id", 0);
                    if (store.getStoreId() != store_id) {
                        store.setStoreId(store_id);
                        String storeName = data.getStringExtra("store_name");
                        store.setName(storeName);
                        String storeAddress = data.getStringExtra("store_address");
                        store.setAddress(storeAddress);
                        String storeTel = data.getStringExtra("store_tel");
                        store.setPhone(storeTel);
                        String storeBanner = data.getStringExtra("store_cover");
                        store.setBanner(storeBanner);
                        String storePromote = data.getStringExtra("store_promote");
                        store.setPromote_word(storePromote);
                        setupStoreInfo();
                        staff.clear();
                        setupStaffInfo();
                    }
                }
                break;
            case REQUEST_CODE_CHANGE_STAFF:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    int staff_id = data.getIntExtra("staff_id", 0);
                    // The staff fields are overwritten from the extras on every OK result, even
                    // when the same adviser is picked again. A missing staff_id yields 0, which
                    // hides the adviser card.
                    staff.setStaff_id(staff_id);
                    String staffName = data.getStringExtra("staff_name");
                    staff.setName(staffName);
                    String staffScore = data.getStringExtra("staff_score");
                    staff.setScore(staffScore);
                    String staffTel = data.getStringExtra("staff_tel");
                    staff.setPhone(staffTel);
                    String staffBanner = data.getStringExtra("staff_cover");
                    staff.setAvatar(staffBanner);
                    setupStaffInfo();
                }
                break;
            case REQUEST_CODE_CHOOSE_CAR:
                // Any result that carries data reloads the page, whatever the result code.
                // initBase re-reads store_id from the launch intent, so the reload sends the
                // launch store id, not one picked since, together with the chosen car id.
                if (data != null) {
                    int car_id = data.getIntExtra("car_id", 0);
                    car.setId(car_id);
                    Log.d(TAG, "onActivityResult.car_id = " + car_id);
                    // The chosen car id is set on the car model before reloading, so loadData
                    // sends it and initPage then replaces the car with the server's version.
                    initBase();
                    initData();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}

/*
 * Books a car repair: the screen loads an order page for the current car and store, shows the
 * store and adviser, and lets the user pick a date and time slot, attach photos and submit the
 * order. onCreate reads the store id from the intent, wires the views, then requests the order
 * page. Every API reply comes back through onApiSuccess or onApiFailure and is dispatched on its
 * request path string. Store, staff, car id, photos and the chosen slot live in fields shared by
 * click handlers, picker results and the Handler the adapters post to. Changing the date, store or
 * car clears selectedTime, so a slot must be picked again before submitting.
 */
package com.quavalor.jy.qiche.activity.repair;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.ZZBaseActivity;
import com.quavalor.jy.qiche.activity.AdviserActivity;
import com.quavalor.jy.qiche.activity.ServerStorectivity;
import com.quavalor.jy.qiche.activity.session.ConsultantSessionActivity;
import com.quavalor.jy.qiche.activity.user.ChooseCarActivity;
import com.quavalor.jy.qiche.adapter.AddPicAdapter;
import com.quavalor.jy.qiche.adapter.SelectTimeAdapter;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.RepairApiImpl;
import com.quavalor.jy.qiche.core.api.StoreApiImpl;
import com.quavalor.jy.qiche.core.manager.UserManager;
import com.quavalor.jy.qiche.models.CarItemModel;
import com.quavalor.jy.qiche.models.ConfirmOrderModel;
import com.quavalor.jy.qiche.models.StaffModel;
import com.quavalor.jy.qiche.models.StoreModel;
import com.quavalor.jy.qiche.models.TitleAction;
import com.quavalor.jy.qiche.models.UserModel;
import com.quavalor.jy.qiche.utils.CustomToast;
import com.quavalor.jy.qiche.utils.ImageHelper;
import com.quavalor.jy.qiche.utils.LocationUtils;
import com.quavalor.jy.qiche.utils.Logutil;
import com.quavalor.jy.qiche.utils.SharedPrefUtils;
import com.quavalor.jy.qiche.utils.TimeRender;
import com.quavalor.jy.qiche.view.ChooseImagePopView;
import com.quavalor.jy.qiche.view.ClearEditText;
import com.quavalor.jy.qiche.view.MyDatePickerDialog;
import com.quavalor.jy.qiche.view.MyGridView;
import com.quavalor.jy.qiche.view.injectview.InjectView;
import com.quavalor.jy.qiche.view.injectview.Injector;
import com.quavalor.jy.qiche.view.uihelper.AdviserInfoUIHelper;
import com.quavalor.jy.qiche.view.uihelper.StoreInfoUIHelper;
import com.photoselector.model.PhotoModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 描 述：维修确认订单界面
 */
public class RepairOrderCommitActivity extends ZZBaseActivity implements View.OnClickListener, ApiResult, DatePickerDialog.OnDateSetListener, View.OnLayoutChangeListener {
    /**
     * Request codes for the store and adviser pickers. The other results handled in
     * onActivityResult use the literal codes 1001, 1002 and 2001.
     */
    private static final int REQUEST_CODE_CHANGE_STORE = 1;
    private static final int REQUEST_CODE_CHANGE_STAFF = 2;
    @InjectView(R.id.ll_root_view)
    private View llRootView;
    @InjectView(R.id.ll_bottom_root)
    private LinearLayout llBottomRoot;
    private static final String TAG = "RepairOrderCommitActivity";
    private int screenHeight = 0;//屏幕高度
    private int keyHeight = 0; //软件盘弹起后所占高度阀值
    private ClearEditText tvCustomName;
    private ClearEditText tvCustomPhone;
    private TextView tvSelectTime;
    private LinearLayout llSelectTime;
    private RadioGroup rgSelectTime;
    private RadioButton rbTime1;
    private RadioButton rbTime2;
    private RadioButton rbTime3;
    private RadioButton rbTime4;
    private ClearEditText tvMileage;
    private EditText etDesc;
    private TextView tvAddPic;
    private MyGridView gvAddPic;
    private AddPicAdapter addPicAdapter;
    private TextView tvSession;
    private TextView tvTel;
    private TextView tvCommitOrder;
    private MyGridView gvTime;
    private SelectTimeAdapter selectTimeAdapter;
    /**
     * Holds Uris, not bitmaps. The same list is handed to AddPicAdapter, so every add or remove
     * here is followed by notifyDataSetChanged. The tv_add_pic handler stops adding at three
     * entries.
     */
    private List<Uri> bitmaps;
    private StoreInfoUIHelper storeInfoUIHelper;
    private AdviserInfoUIHelper adviserInfoUIHelper;
    private ChooseImagePopView mPopView;
    private LinearLayout llStoreInfo, llAdviserInfo;

    /**
     * Both are filled from the order-page reply. car_id starts at 0 and is sent that way in the
     * first request. It is also replaced when the car chooser returns.
     */
    private int brand_id;
    private int car_id;
    /**
     * The customer record from the order page. Session and phone actions use it as the contact
     * when the current user is not a custom user.
     */
    private UserModel userModel;
    private Dialog dialog;
    /**
     * Both models start non-null and are mutated in place. storeModel is replaced only when the
     * order page returns a store. A staff id of 0 or less means no adviser is chosen.
     */
    private StoreModel storeModel = new StoreModel();
    private StaffModel staffModel = new StaffModel();
    /**
     * Text of the chosen time slot, with empty meaning none is chosen. Submission is refused while
     * it is empty.
     */
    private String selectedTime;

    @Override
    public int getLayoutId() {
        return R.layout.activity_repair_order;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. Injection must run before initView uses llRootView. bitmaps must
        // exist before the adapter receives it. initBase must set the store id before
        // initStoreAdviser reads it, and the request goes out last, once the views exist.
        super.onCreate(savedInstanceState);
        Injector.get(this).inject();
        bitmaps = new ArrayList<>();
        initBase();
        initView();
        initData();
    }


    /**
     * Also called again after a car change. Each call resets the store id to the intent's value,
     * which is 0 when the extra is absent, and drops any store picked since.
     */
    private void initBase() {
        //保存店铺id
        storeModel.setStoreId(getIntent().getIntExtra("store_id", 0));
        //选中时间
        selectedTime = "";
    }

    @Override
    protected void onStop() {
        // Dismisses the image chooser popup so it does not stay shown while the activity is
        // stopped.
        super.onStop();
        if (mPopView != null) {
            mPopView.dismiss();
        }
    }

    /**
     * The reply arrives under the flag "/api/repair/order/page". Longitude and latitude are sent
     * as strings when a last known location exists, and as nulls otherwise.
     */
    private void initData() {
        showLoading();
        Logutil.i("location=" + LocationUtils.getLastKnownLocation(this));
        if (LocationUtils.getLastKnownLocation(this) != null) {
            RepairApiImpl.getDefault().repairOrderPage(storeModel.getStoreId(), car_id, String.valueOf(LocationUtils.getLastKnownLocation(this).getLongitude()), String.valueOf(LocationUtils.getLastKnownLocation(this).getLatitude()), this);
        } else {
            RepairApiImpl.getDefault().repairOrderPage(storeModel.getStoreId(), car_id, null, null, this);
        }
    }

    /**
     * The title action opens the car chooser with request code 2001. Its result sets car_id and
     * reloads the page.
     */
    private void initTitle() {
        showBackView();
        showStatusView();
        showAction(new TitleAction(3));
        findViewById(R.id.action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ChooseCarActivity.class);
                startActivityForResult(intent, 2001);
            }
        });
    }

    /**
     * 描 述：初始化商店、顾问信息模块ui
     */
    private void initStoreAdviser() {
        llStoreInfo = (LinearLayout) findViewById(R.id.ll_store_info);
        llAdviserInfo = (LinearLayout) findViewById(R.id.ll_adviser_info);

        storeInfoUIHelper = new StoreInfoUIHelper(this, llStoreInfo);
        // A store id above 0 from the intent fixes the store: it gets the current-store title and
        // no change button. Otherwise the user may pick a store through ServerStorectivity,
        // filtered by brand_id from the order page.
        if (storeModel.getStoreId() > 0) {
            storeInfoUIHelper.setTitle(getResources().getString(R.string.current_store));
        } else {
            storeInfoUIHelper.setTitle(getResources().getString(R.string.recommend_store));
            storeInfoUIHelper.setOnClickChange(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RepairOrderCommitActivity.this, ServerStorectivity.class);
                    intent.putExtra("brand_id", brand_id);
                    startActivityForResult(intent, REQUEST_CODE_CHANGE_STORE);
                }
            });
        }


        adviserInfoUIHelper = new AdviserInfoUIHelper(this, llAdviserInfo);
        adviserInfoUIHelper.setTitle(getResources().getString(R.string.recommend_adviser));
        // The adviser can always be changed. The picker is given the current store id and the
        // staff_type value 7 as it stands.
        adviserInfoUIHelper.setOnClickChange(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RepairOrderCommitActivity.this, AdviserActivity.class);
                intent.putExtra("store_id", storeModel.getStoreId());
                intent.putExtra("staff_type", 7);
                startActivityForResult(intent, REQUEST_CODE_CHANGE_STAFF);
            }
        });
    }

    private void initView() {
        initTitle();
        initStoreAdviser();
        tvCustomName = (ClearEditText) findViewById(R.id.tv_custom_name);
        tvCustomPhone = (ClearEditText) findViewById(R.id.tv_custom_phone);
        tvSelectTime = (TextView) findViewById(R.id.tv_select_time);
        llSelectTime = (LinearLayout) findViewById(R.id.ll_select_time);
        rgSelectTime = (RadioGroup) findViewById(R.id.rg_select_time);
        rbTime1 = (RadioButton) findViewById(R.id.rb_time1);
        rbTime2 = (RadioButton) findViewById(R.id.rb_time2);
        rbTime3 = (RadioButton) findViewById(R.id.rb_time3);
        rbTime4 = (RadioButton) findViewById(R.id.rb_time4);
        tvMileage = (ClearEditText) findViewById(R.id.tv_mileage);
        etDesc = (EditText) findViewById(R.id.et_desc);
        tvAddPic = (TextView) findViewById(R.id.tv_add_pic);
        tvSession = (TextView) findViewById(R.id.tv_session);
        tvTel = (TextView) findViewById(R.id.tv_tel);
        tvCommitOrder = (TextView) findViewById(R.id.tv_commit_order);

        gvAddPic = (MyGridView) findViewById(R.id.gv_add_pic);

        // The adapters receive mHandler. handleMessage below treats what 0 as removing the photo
        // at index arg1, and what 2 as choosing the time slot at index arg1.
        addPicAdapter = new AddPicAdapter(this, mHandler, bitmaps, true);
        gvAddPic.setAdapter(addPicAdapter);

        // Prefills name and phone only when a user is logged in. The fields stay editable and are
        // checked for emptiness on submit.
        if (UserManager.getInstance().getUser() != null) {
            tvCustomName.setText(UserManager.getInstance().getUser().getUsername());
            tvCustomPhone.setText(UserManager.getInstance().getUser().getMobile());
        }

        // Radio selection copies the button's text into selectedTime. The gv_time grid sets the
        // same field through the handler.
        rgSelectTime.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_time1:
                        selectedTime = rbTime1.getText().toString();
                        break;
                    case R.id.rb_time2:
                        selectedTime = rbTime2.getText().toString();
                        break;
                    case R.id.rb_time3:
                        selectedTime = rbTime3.getText().toString();
                        break;
                    case R.id.rb_time4:
                        selectedTime = rbTime4.getText().toString();
                        break;
                    default:
                        break;
                }
            }
        });

        // The date defaults to today in yyyy-MM-dd form. The same text is sent with slot requests
        // and with the order.
        tvSelectTime.setText(TimeRender.getDate("yyyy-MM-dd"));
        llSelectTime.setOnClickListener(this);
        tvAddPic.setOnClickListener(this);
        tvSession.setOnClickListener(this);
        tvTel.setOnClickListener(this);
        tvCommitOrder.setOnClickListener(this);

        screenHeight = getWindowManager().getDefaultDisplay().getHeight();//获取屏幕高度
        // For example, a 1920 px tall screen gives a keyHeight of 640. The root view's bottom must
        // move by more than that to count as the keyboard opening or closing.
        keyHeight = screenHeight / 3;//弹起高度为屏幕高度的1/3
        llRootView.addOnLayoutChangeListener(this);

        gvTime = (MyGridView) findViewById(R.id.gv_time);
        selectTimeAdapter = new SelectTimeAdapter(this, mHandler);
        gvTime.setAdapter(selectTimeAdapter);
    }

    /**
     * A store id of 0 or less hides the store content. Otherwise every field is shown, and the
     * banner path is prefixed with Constant.DOMAIN to form the image URL.
     */
    private void setupStoreInfo() {
        if (storeModel.getStoreId() <= 0) {
            storeInfoUIHelper.setContentVisible(View.GONE);
        } else {
            storeInfoUIHelper.setName(storeModel.getName());
            storeInfoUIHelper.setAddress(storeModel.getAddress());
            storeInfoUIHelper.setTel(storeModel.getPhone());
            storeInfoUIHelper.displayCover(this, Constant.DOMAIN + storeModel.getBanner());
            storeInfoUIHelper.setStore(storeModel);
            storeInfoUIHelper.setContentVisible(View.VISIBLE);
        }
    }

    /**
     * Mirrors setupStoreInfo for the adviser. A staff id of 0 or less hides the adviser content.
     */
    private void setupStaffInfo() {
        if (staffModel.getStaff_id() <= 0) {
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. A cancelled picker leaves every field unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CHANGE_STORE:
                    if (data != null) {
                        int store_id = data.getIntExtra("store_id", 0);
                        // Picking the same store again changes nothing, so the adviser and the
                        // chosen slot are kept.
                        if (storeModel.getStoreId() != store_id) {
                            storeModel.setStoreId(store_id);
                            String storeName = data.getStringExtra("store_name");
                            storeModel.setName(storeName);
                            String storeAddress = data.getStringExtra("store_address");
                            storeModel.setAddress(storeAddress);
                            String storeTel = data.getStringExtra("store_tel");
                            storeModel.setPhone(storeTel);
                            String storeBanner = data.getStringExtra("store_cover");
                            storeModel.setBanner(storeBanner);
                            setupStoreInfo();
                            // The adviser is cleared and hidden, so checkStaff fails until a new
                            // adviser is picked for the new store.
                            staffModel.clear();
                            setupStaffInfo();

                            //更换店铺，刷新预约时间段
                            selectedTime = "";
                            showProgressDialog();
                            // Reloads the slots for the new store on the date shown. The reply is
                            // handled under "/get_quantums_list", and the value 4 is passed as it
                            // stands.
                            StoreApiImpl.getDefault().getQuantumsList(storeModel.getStoreId(), 4, tvSelectTime.getText().toString(), this);
                        }
                    }
                    break;
                case REQUEST_CODE_CHANGE_STAFF:
                    if (data != null) {
                        // A missing staff_id extra becomes 0, which setupStaffInfo treats as no
                        // adviser.
                        staffModel.setStaff_id(data.getIntExtra("staff_id", 0));
                        String staffName = data.getStringExtra("staff_name");
                        staffModel.setName(staffName);
                        String staffScore = data.getStringExtra("staff_score");
                        staffModel.setScore(staffScore);
                        String staffTel = data.getStringExtra("staff_tel");
                        staffModel.setPhone(staffTel);
                        String staffBanner = data.getStringExtra("staff_cover");
                        staffModel.setAvatar(staffBanner);
                        setupStaffInfo();
                        Logutil.i("staff+id=" + staffModel.getStaff_id() + " " + staffModel.getId());
                    }
                    break;
                // Camera result. When no intent data comes back, the photo is read from the
                // pictures folder, where ChooseImagePopView had the camera write the file named
                // under the "temp" preference.
                case 1001:
                    Uri imageUri;
                    if (data != null && data.getData() != null) {
                        imageUri = data.getData();
                    } else {
                        String tempName = SharedPrefUtils.getString(this, "temp", "");
                        File file = new File(Constant.PICS, tempName);
                        imageUri = Uri.fromFile(file);
                    }
                    if (imageUri != null) {
                        bitmaps.add(imageUri);
                        addPicAdapter.notifyDataSetChanged();
                    }
                    break;
                // The selector returns a serialized list of PhotoModel. Each original path is
                // turned into a file Uri and appended to the shared list.
                case 1002:
                    if (data != null && data.getExtras() != null) {
                        List<PhotoModel> photos = (List<PhotoModel>) data.getExtras().getSerializable("photos");
                        if (photos != null && !photos.isEmpty()) {
                            Uri imageUri1;
                            for (PhotoModel photoModel : photos) {
                                imageUri1 = Uri.fromFile(new File(photoModel.getOriginalPath()));
                                bitmaps.add(imageUri1);
                                addPicAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // A new car was chosen. The store id is reset to the intent's value and the slot
                // is cleared. The page is then requested again for the new car, and the date goes
                // back to today.
                case 2001:
                    if (data != null) {
                        car_id = data.getIntExtra("car_id", 0);
                        //获取car_id后显示标题
                        showTitleView("维修预约");
                        //重新请求数据
                        initBase();
                        initData();
                        tvSelectTime.setText(TimeRender.getDate("yyyy-MM-dd"));
                    }
                    break;
            }
        }

    }

    /**
     * Builds a jpg name from the current time down to milliseconds. It names the compressed copies
     * uploaded with the order.
     */
    private String getPhotoFileName() {
        return "img_" + TimeRender.getDate("yyyyMMddHHmmssSSS") + ".jpg";
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Both bottoms must be non-zero, which skips the first layout pass. With keyHeight 640, a
        // bottom falling from 1800 to 1000 (a drop of 800) hides the bottom bar. Rising back by
        // more than 640 shows it again.
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)) {
            llBottomRoot.setVisibility(View.GONE);
            //软件盘被唤起
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyHeight)) {
            llBottomRoot.setVisibility(View.VISIBLE);
            //软件盘被收起
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_select_time:
                Calendar calendar = Calendar.getInstance(Locale.getDefault());
                Date date = new Date();
                calendar.setTime(date);
                // Opens the picker at today's date. Calendar.MONTH is zero-based, which matches
                // what DatePickerDialog expects, and onDateSet receives the user's choice.
                MyDatePickerDialog tpd = new MyDatePickerDialog(this, this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                tpd.show();
                break;
            case R.id.tv_add_pic:
                // At three photos the chooser is not opened. Otherwise it is told the current
                // count and toggled: shown below the button, or dismissed if already showing.
                if (bitmaps.size() == 3) {
                    CustomToast.showToast(this, "您最多只能添加三张描述图片");
                    break;
                }
                if (bitmaps.size() == 0) {
                    CustomToast.showToast(this, "您最多只能添加三张描述图片");
                }
                if (mPopView == null)
                    mPopView = new ChooseImagePopView(this);

                mPopView.setCurSum(bitmaps.size());
                if (mPopView.isShowing()) {
                    mPopView.dismiss();
                } else {
                    mPopView.showPopAtBottom(tvAddPic);
                }
                break;
            case R.id.tv_session:
                onClickSession();
                break;
            case R.id.tv_tel:
                onClickTel();
                break;
            case R.id.tv_commit_order:
                //判断顾问是否选中
                if (!checkStaff()) {
                    CustomToast.showToast(this, "请选择服务顾问");
                    break;
                }
                if (TextUtils.isEmpty(tvCustomName.getText().toString())) {
                    CustomToast.showToast(this, "请填写姓名");
                    break;
                }
                if (TextUtils.isEmpty(tvCustomPhone.getText().toString())) {
                    CustomToast.showToast(this, "请填写电话号码");
                    break;
                }
                if (TextUtils.isEmpty(selectedTime)) {
                    CustomToast.showToast(this, "请选择预约时段");
                    break;
                }
                File file1 = null, file2 = null, file3 = null;

                // Each attached image is compressed and written to a new file at quality 90. Slots
                // beyond the photo count stay null and are passed to the API as null.
                if (bitmaps.size() == 3) {
                    file1 = ImageHelper.Bitmap2File(ImageHelper.compressImageFromFile(bitmaps.get(0).getPath()), getPhotoFileName(), 90);
                    file2 = ImageHelper.Bitmap2File(ImageHelper.compressImageFromFile(bitmaps.get(1).getPath()), getPhotoFileName(), 90);
                    file3 = ImageHelper.Bitmap2File(ImageHelper.compressImageFromFile(bitmaps.get(2).getPath()), getPhotoFileName(), 90);
                } else if (bitmaps.size() == 2) {
                    file1 = ImageHelper.Bitmap2File(ImageHelper.compressImageFromFile(bitmaps.get(0).getPath()), getPhotoFileName(), 90);
                    file2 = ImageHelper.Bitmap2File(ImageHelper.compressImageFromFile(bitmaps.get(1).getPath()), getPhotoFileName(), 90);
                } else if (bitmaps.size() == 1) {
                    file1 = ImageHelper.Bitmap2File(ImageHelper.compressImageFromFile(bitmaps.get(0).getPath()), getPhotoFileName(), 90);
                }
                showProgressDialog();
                // The date text and the slot text are sent as separate values. The reply is
                // handled under "/api/repair/order/add".
                RepairApiImpl.getDefault().addRepairOrder(
                        car_id,
                        storeModel.getStoreId(),
                        staffModel.getStaff_id(),
                        tvCustomName.getText().toString(),
                        tvCustomPhone.getText().toString(),
                        tvSelectTime.getText().toString(),
                        selectedTime,
                        etDesc.getText().toString(),
                        file1,
                        file2,
                        file3,
                        this);
                break;
            default:
                break;
        }

    }

    /**
     * 描 述：点击在线沟通
     */
    private void onClickSession() {
        // Requires login. A custom user talks to the adviser, keyed by the adviser's phone, and
        // must have one chosen. Anyone else gets the customer phone from the order page, or an
        // empty id if the page has not loaded.
        if (checkLogin()) {
            String fid = "";
            //判断是用户还是店铺发起的页面 user 是店铺,staff 是用户
            if (UserManager.getInstance().isCustom(this)) {
                if (!checkStaff()) {
                    return;
                }
                fid = staffModel.getPhone();
            } else {
                if (userModel != null) {
                    fid = userModel.getPhone();
                } else {
                    fid = "";
                }
            }

            Intent intent = new Intent(this, ConsultantSessionActivity.class);
            intent.putExtra("fid", fid);
            startActivity(intent);
        }
    }

    /**
     * 描 述：点击电话联系
     */
    private void onClickTel() {
        // An adviser must be chosen even when the number dialled is the customer's. ACTION_DIAL
        // only fills in the dialer, so no call is placed without the user.
        if (!checkStaff()) {
            return;
        }

        String tel = "";
        //判断是用户还是店铺发起的页面 user 是店铺,staff 是用户
        if (UserManager.getInstance().isCustom(this)) {
            tel = staffModel.getPhone();
        } else {
            if (userModel != null) {
                tel = userModel.getPhone();
            } else {
                tel = "";
            }
        }

        Intent intent_call = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
        intent_call.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent_call);
    }

    /**
     * 描 述：检测维修顾问是否选中
     */
    private boolean checkStaff() {
        // Shows its own toast when the check fails. A null staffModel counts as id 0, so it fails
        // as well.
        boolean isValid = true;
        //判断顾问是否选中
        int id = 0;
        if (staffModel != null) {
            id = staffModel.getStaff_id();
        }
        if (id <= 0) {
            showToast(getResources().getString(R.string.toast_choice_staff));
            isValid = false;
        }
        return isValid;
    }

    @Override
    public void onApiSuccess(String flag, JSONObject result) {
        // The progress dialog is hidden for every success. The work that follows is chosen by the
        // request path in flag.
        hideProgressDialog();
        Gson gson = new Gson();
        if (flag.equals("/api/repair/order/add")) {
            CustomToast.showToast(this, "订单提交成功！");
            // The dialog cannot be cancelled by back or outside taps. Confirming closes it and
            // finishes the activity.
            dialog = new AlertDialog.Builder(this).setMessage("预约已完成，您可以去我的订单中查看订单。现在为您跳转到首页").setPositiveButton(R.string.confirm,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }).create();
            dialog.setCancelable(false);
            dialog.show();
            // After 3 seconds the handler's what 1 case dismisses the dialog and finishes, but
            // only if the dialog is still showing.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mHandler.obtainMessage(1).sendToTarget();
                }
            }, 3000);
        } else if (flag.equals("/api/repair/order/page")) {
            // The payload is the JSON in field "d". The car it returns overwrites car_id and
            // supplies brand_id for the store picker.
            ConfirmOrderModel confirmOrderModel = gson.fromJson(result.optString("d"), ConfirmOrderModel.class);
            CarItemModel carItemModel = confirmOrderModel.getCar();
            car_id = carItemModel.getId();
            brand_id = carItemModel.getBrand_id();
            // This local shadows the field. The field is replaced only when the reply has a store;
            // otherwise it keeps the id from the intent. The slot check below reads the local.
            StoreModel storeModel = confirmOrderModel.getStore();
            if (storeModel != null) {
                this.storeModel = storeModel;
            }

            setupStoreInfo();

            // The car's model name becomes the title.
            showTitleView(confirmOrderModel.getCar().getModel());
            userModel = confirmOrderModel.getUser();
            showContent();

            // Slots are loaded only from a non-empty list in the returned store. A missing or
            // empty list leaves the grid as it was.
            if (storeModel != null && storeModel.getQuantums() != null && storeModel.getQuantums().size() > 0) {
                selectTimeAdapter.setItems(storeModel.getQuantums());
            }
        } else if (flag.equals("/get_quantums_list")) {
            // An empty or missing list leaves the previous slots on screen, although selectedTime
            // was already cleared when this request was sent.
            List<StoreModel.QuantumsEntity> quantumsEntities = gson.fromJson(result.optString("d"), new TypeToken<List<StoreModel.QuantumsEntity>>() {
            }.getType());
            if (quantumsEntities != null && quantumsEntities.size() > 0) {
                selectTimeAdapter.setItems(quantumsEntities);
            }
        }
    }

    @Override
    public void onApiFailure(String flag, int errorNo, String strMsg) {
        // Failures of the page load decide what the whole screen shows. Any other request only
        // hides the progress dialog and shows a toast with the message.
        if (flag.equals("/api/repair/order/page")) {
            // A positive errorNo is a server-reported code. Code 44 shows an error with an add-car
            // button that opens the car chooser with code 2001. Codes 49 and 50 show the empty
            // state with the message. Other codes keep the content and show a toast.
            if (errorNo > 0) {
                if (errorNo == 44) {
                    String retry = getResources().getString(R.string.add_new_car);
                    showError(R.mipmap.ic_error_add_car, strMsg, null, retry,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(RepairOrderCommitActivity.this.context, ChooseCarActivity.class);
                                    startActivityForResult(intent, 2001);
                                }
                            });
                } else if (errorNo == 49) {
                    showEmpty(R.mipmap.ic_error_empty, strMsg, "");
                } else if (errorNo == 50) {
                    showEmpty(R.mipmap.ic_error_empty, strMsg, "");
                } else {
                    showContent();
                    showToast(strMsg);
                }
            } else {
                // A zero or negative errorNo is shown as a network error. Its retry button shows
                // loading and requests the page again.
                String retry = getResources().getString(R.string.btn_get_vcode_retry);
                String errorTitle = getResources().getString(R.string.error_title_load_data);
                String errorContent = getResources().getString(R.string.error_content_no_network);
                showError(R.mipmap.ic_error_no_wifi, errorTitle,
                        errorContent,
                        retry,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showLoading();
                                initData();
                            }
                        });
            }
        } else {
            hideProgressDialog();
            CustomToast.showToast(this, strMsg);
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        //检测现在时间是否大于设置时间
        int month = monthOfYear + 1;
        String sMonth;
        String sDay;
        if (month < 10)
            sMonth = "0" + month;
        else
            sMonth = "" + month;
        if (dayOfMonth < 10)
            sDay = "0" + dayOfMonth;
        else sDay = "" + dayOfMonth;
        String date = year + "-" + sMonth + "-" + sDay;
        // Both dates are parsed from yyyy-MM-dd, so the comparison is at day precision. Today is
        // accepted; any earlier day is rejected.
        Date s1 = TimeRender.getTime("yyyy-MM-dd", date);
        Date s2 = TimeRender.getTime("yyyy-MM-dd", TimeRender.getDate("yyyy-MM-dd"));
        if (s1.getTime() < s2.getTime()) {
            CustomToast.showToast(this, "设置日期应大于当前日期");
        } else {
            // An accepted date clears the chosen slot and reloads the slots for the current store
            // on that date.
            tvSelectTime.setText(year + "-" + sMonth + "-" + sDay);
            selectedTime = "";
            showProgressDialog();
            StoreApiImpl.getDefault().getQuantumsList(storeModel.getStoreId(), 4, tvSelectTime.getText().toString(), this);
        }
    }

    /**
     * Created during field initialisation on the UI thread, so messages run on the main looper and
     * can touch the views and adapters directly.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // arg1 is an int, so remove drops the entry at that index rather than matching
                    // an object.
                    bitmaps.remove(msg.arg1);
                    addPicAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    // obj carries the slot text and arg1 its grid index. Tapping the slot that is
                    // already chosen does nothing. Any other tap stores the new text and marks
                    // only the item at arg1 as selected.
                    if (!selectedTime.equals((String) msg.obj)) {
                        selectedTime = (String) msg.obj;
                    } else {
                        break;
                    }
                    int tag = msg.arg1;
                    for (int i = 0; i < selectTimeAdapter.getCount(); i++) {
                        if (tag == i) {
                            ((StoreModel.QuantumsEntity) selectTimeAdapter.getItem(i)).setSelected(true);
                        } else {
                            ((StoreModel.QuantumsEntity) selectTimeAdapter.getItem(i)).setSelected(false);
                        }
                    }
                    selectTimeAdapter.notifyDataSetChanged();
                    break;

                case 1:
                    // Posted 3 seconds after a successful order. If the user already confirmed,
                    // the dialog is no longer showing and nothing happens.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        finish();
                    }
                    break;

                default:
                    break;
            }
        }
    };
}

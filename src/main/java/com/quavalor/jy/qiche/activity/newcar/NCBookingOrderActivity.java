/*
 * Booking screen for visiting a new car: it collects a name, a phone number and a visit date and
 * submits a booking. onCreate reads the car, store type and staff ids from the intent, builds the
 * views, prefilling name and phone from the logged-in user, and then requests page data. When the
 * flag is "/api/look/order/page", onApiSuccess fills the car, store and adviser sections and keeps
 * staffModel, which the chat and dial buttons depend on. Submitting calls addBookCarOrder. On
 * "/api/look/order/add", a non-cancelable dialog appears and the user is sent to MainActivity,
 * either by its button or by a handler message three seconds later.
 */
package com.quavalor.jy.qiche.activity.newcar;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.BaseActivity;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.activity.MainActivity;
import com.quavalor.jy.qiche.activity.session.ConsultantSessionActivity;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.NewCarApiImpl;
import com.quavalor.jy.qiche.core.manager.UserManager;
import com.quavalor.jy.qiche.models.ConfirmOrderModel;
import com.quavalor.jy.qiche.models.StaffModel;
import com.quavalor.jy.qiche.models.StoreModel;
import com.quavalor.jy.qiche.utils.CustomToast;
import com.quavalor.jy.qiche.utils.TimeRender;
import com.quavalor.jy.qiche.view.ClearEditText;
import com.quavalor.jy.qiche.view.MyDatePickerDialog;
import com.quavalor.jy.qiche.view.uihelper.AdviserInfoUIHelper;
import com.quavalor.jy.qiche.view.uihelper.StoreInfoUIHelper;
import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class NCBookingOrderActivity extends BaseActivity implements ApiResult, DatePickerDialog.OnDateSetListener, View.OnClickListener, View.OnLayoutChangeListener {

    /**
     * Null when the intent has no "car_color" extra; it is passed unchanged to addBookCarOrder.
     */
    private String carColor;
    /**
     * car_id and staff_id default to 0 and storeType defaults to 1 when their extras are absent.
     */
    private int car_id, storeType, store_id, staff_id;
    private Intent intent;
    /**
     * Both models are null until the page response is parsed; checkStaff guards the staff model
     * before chat or dialing uses it.
     */
    private StaffModel staffModel;
    private StoreModel storeModel;

    private RelativeLayout rlRoot;
    private LinearLayout llStoreInfo;
    private LinearLayout llAdviserInfo;
    private AdviserInfoUIHelper adviserInfoUIHelper;
    private StoreInfoUIHelper storeInfoUIHelper;

    private RelativeLayout rlLayoutbottom;

    private ImageView ivCar;
    private TextView tvCarType, tvActivity, tvOldPrice, tvCurrentPrice;
    private TextView tvSession, tvTel;

    private ClearEditText etName, etPhone;
    private TextView etBookTime;
    private TextView tvCommitOrder;
    /**
     * The success dialog. The delayed handler message acts only while this dialog is still
     * showing.
     */
    private Dialog dialog;
    private int screenHeight = 0; // 屏幕高度
    /**
     * One third of the screen height, computed in initView and compared against root layout jumps
     * to detect the soft keyboard.
     */
    private int keyHeight = 0; // 软件盘弹起后所占高度阀值

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ncbooking_order);
        intent = getIntent();
        if(intent.hasExtra("car_color")) {
            carColor = intent.getStringExtra("car_color");
        }
        car_id = intent.getIntExtra("car_id", 0);
        storeType = intent.getIntExtra("store_type", 1);
        staff_id = intent.getIntExtra("staff_id", 0);

        initView();
        // Issued after initView, so the views and UI helpers that the response handler writes to
        // are already assigned.
        NewCarApiImpl.getDefault().bookCarOrder(car_id,1, staff_id,this);
    }



    private void initTitle() {
        showBackView();
        showStatusView();
        showTitleView(getResources().getString(R.string.bottom_bar_confirm_order));
    }

    /**
     * The helpers wrap the two container layouts; their name, tel and image values are filled
     * later by setupStoreInfo and setupStaffInfo.
     */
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
        initStoreAdviser();

        rlRoot = (RelativeLayout) findViewById(R.id.rl_root);
        rlLayoutbottom = (RelativeLayout) findViewById(R.id.layout_bottom) ;

        ivCar = (ImageView) findViewById(R.id.iv_car);
        tvCarType = (TextView) findViewById(R.id.tv_car_type);
        tvActivity = (TextView) findViewById(R.id.tv_activity);
        tvOldPrice = (TextView) findViewById(R.id.tv_old_price);
        tvCurrentPrice = (TextView) findViewById(R.id.tv_current_price);

        tvSession = (TextView) findViewById(R.id.tv_session);
        tvTel = (TextView) findViewById(R.id.tv_tel);

        tvCommitOrder = (TextView) findViewById(R.id.tv_commit_order);

        etName = (ClearEditText) findViewById(R.id.et_name);
        etPhone = (ClearEditText) findViewById(R.id.et_phone);
        etBookTime = (TextView) findViewById(R.id.et_book_time);
        // Name and phone are prefilled only when a user is stored; otherwise both fields start
        // blank and must be typed in.
        if(UserManager.getInstance().getUser() != null) {
            etName.setText(UserManager.getInstance().getUser().getUsername());
            etPhone.setText(UserManager.getInstance().getUser().getMobile());
        }


        etBookTime.setOnClickListener(this);
        tvSession.setOnClickListener(this);
        tvTel.setOnClickListener(this);
        tvCommitOrder.setOnClickListener(this);

        screenHeight = this.getWindowManager().getDefaultDisplay().getHeight(); // 获取屏幕高度
        keyHeight = screenHeight / 3;//弹起高度为屏幕高度的1/3
        rlRoot.addOnLayoutChangeListener(this);//添加layout大小发生改变监听器

    }

    /**
     * Expects storeModel to be set, so it is called only after the page response is parsed. The
     * cover URL is Constant.DOMAIN followed by the banner path.
     */
    private void setupStoreInfo() {
        storeInfoUIHelper.setName(storeModel.getName());
        storeInfoUIHelper.setAddress(storeModel.getAddress());
        storeInfoUIHelper.setTel(storeModel.getPhone());
        storeInfoUIHelper.displayCover(this,Constant.DOMAIN + storeModel.getBanner());
        storeInfoUIHelper.setStore(storeModel);
    }

    /**
     * Expects staffModel to be set; the avatar URL is built the same way as the store cover.
     */
    private void setupStaffInfo() {
        adviserInfoUIHelper.setName(staffModel.getName());
        adviserInfoUIHelper.setScore(String.valueOf(staffModel.getScore()));
        adviserInfoUIHelper.setTel(staffModel.getPhone());
        adviserInfoUIHelper.displayAvatar(this,Constant.DOMAIN + staffModel.getAvatar());
        adviserInfoUIHelper.setAdviserContent(0);
        adviserInfoUIHelper.setAdviser(staffModel);
    }

    /**
     * Created in a field initializer of the activity, so it runs on the main thread's looper.
     * Message 1 arrives three seconds after a successful booking. If the user already pressed the
     * dialog button, the dialog is no longer showing and nothing happens, so MainActivity is not
     * started twice.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if(dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        Intent intent = new Intent(NCBookingOrderActivity.this, MainActivity.class);
                        // CLEAR_TOP brings an existing MainActivity to the front and removes the
                        // activities above it in the task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                    break;
            }

        }
    };

    @Override
    public void onApiSuccess(String flag, JSONObject result) {

        if (flag.equals("/api/look/order/add")) {
            CustomToast.showToast(this,"订单提交成功！");
            dialog = new AlertDialog.Builder(this)
                    .setMessage("预约已完成，您可以去我的订单中查看订单。现在为您跳转到首页")
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(NCBookingOrderActivity.this, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();

                        }
                    })
                    .create();
            // Back cannot close the dialog, so only its button or the delayed message moves on
            // from it.
            dialog.setCancelable(false);
            dialog.show();

            // The runnable only posts message 1, so after 3000 ms the handler's case 1 runs.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mHandler.obtainMessage(1).sendToTarget();
                }
            },3000);
        } else if (flag.equals("/api/look/order/page")) {
            Gson gson = new Gson();
            // The booking page data is read from the "d" string field of the response.
            ConfirmOrderModel bookCarOrderModel = gson.fromJson(result.optString("d"), ConfirmOrderModel.class);
            storeModel = bookCarOrderModel.getStore();
            staffModel = bookCarOrderModel.getStaff();
            setupStoreInfo();
            setupStaffInfo();

            tvCarType.setText(bookCarOrderModel.getCar().getTitle());
            tvActivity.setText(bookCarOrderModel.getCar().getPromote_word());
            tvOldPrice.getPaint().setFlags(tvOldPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            tvOldPrice.setText(getResources().getString(R.string.guide_price, bookCarOrderModel.getCar().getGuide_price()));
            tvCurrentPrice.setText(getResources().getString(R.string.discount_price, bookCarOrderModel.getCar().getPromote_price()));
            Picasso.with(this)
                    .load(Constant.DOMAIN + bookCarOrderModel.getCar().getImg())
                    .placeholder(R.mipmap.icon_loading)
                    .error(R.mipmap.icon_loading)
                    .into(ivCar);
        }
    }

    @Override
    public void onApiFailure(String flag, int code, String error) {
        // Failures only show a toast; this screen shows no progress dialog that would need hiding.
        CustomToast.showToast(this, error);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_book_time:
                // The picker opens on today's date. Calendar months are zero-based, which is the
                // form the picker's month argument takes.
                Calendar calendar = Calendar.getInstance(Locale.getDefault());
                Date date = new Date();
                calendar.setTime(date);
                MyDatePickerDialog myDatePickerDialog = new MyDatePickerDialog(
                        this,
                        this,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));

                myDatePickerDialog.show();
                break;
            case R.id.tv_session:
                onClickSession();
                break;
            case R.id.tv_tel:
                onClickTel();
                break;
            case R.id.tv_commit_order:
                // All three fields must be non-empty; the phone number's format is not checked.
                if (TextUtils.isEmpty(etName.getText().toString()) || TextUtils.isEmpty(etPhone.getText().toString()) || TextUtils.isEmpty(etBookTime.getText().toString())) {
                    showToast("请完善预约信息");
                    return;
                }
                // The date string is the yyyy-MM-dd text set by onDateSet. The other values are
                // sent exactly as typed.
                NewCarApiImpl.getDefault().addBookCarOrder(storeType, car_id, staff_id, carColor, etName.getText().toString(), etPhone.getText().toString(), etBookTime.getText().toString(), this);
                break;

        }
    }


    private void onClickSession() {
        // Chat opens only for logged-in customers who have an adviser loaded. isCustom is checked
        // first, so non-customers never see the choose-staff toast here.
        if (checkLogin()) {
            // 如果是客户
            if (UserManager.getInstance().isCustom(this) && checkStaff()) {
                String phone = staffModel.getPhone();
                Intent intent = new Intent(this, ConsultantSessionActivity.class);
                intent.putExtra("fid", phone);
                startActivity(intent);
            }
        }
    }

    private void onClickTel() {
        // The operands are in the opposite order from onClickSession: checkStaff runs first, so a
        // missing adviser shows its toast even to non-customers.
        if (checkStaff() && UserManager.getInstance().isCustom(this)) {
            String phone = staffModel.getPhone();
            Intent intent = new Intent(
                    Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * A null staffModel counts as id 0. Any id of 0 or less shows the choose-staff toast and
     * returns false.
     */
    private boolean checkStaff() {
        int mAdviserId = 0;
        if (staffModel!= null) {
            mAdviserId = staffModel.getId();
        }
        if (mAdviserId <= 0) {
            showToast(getResources().getString(R.string.toast_choice_staff));
            return false;
        }
        return true;
    }

    /**
     * Zero-pads month and day before comparing. For example, monthOfYear 2 and dayOfMonth 5 give
     * "03" and "05". Both the chosen date and today are parsed with the same yyyy-MM-dd pattern,
     * so the time of day drops out. The test is strictly less-than, so choosing today is accepted.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        String month;
        String day;
        if (monthOfYear + 1 < 10) {
            month = "0" + (monthOfYear + 1);
        } else {
            month = "" + (monthOfYear + 1);
        }

        if (dayOfMonth < 10) {
            day = "0" + dayOfMonth;
        } else {
            day = "" + dayOfMonth;
        }

        if (TimeRender.getTime("yyyy-MM-dd", year + "-" + month + "-" + day).getTime() < TimeRender.getTime("yyyy-MM-dd", TimeRender.getDate("yyyy-MM-dd")).getTime()) {
            CustomToast.showToast(this, "设置日期应大于当前日期");
            return;
        } else {
            etBookTime.setText(year + "-" + month + "-" + day);
        }

    }

    /**
     * The same keyboard check as the order-editing screen: a jump in the root's bottom edge of
     * more than keyHeight hides the bottom bar when shrinking and shows it when growing. The first
     * layout, with a zero bottom, is ignored.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // 现在认为只要控件将Activity向上推的高度超过了1/3屏幕高，就认为软键盘弹起
        if(oldBottom != 0 && bottom != 0 &&(oldBottom - bottom > keyHeight)){
            rlLayoutbottom.setVisibility(View.GONE);
        }else if(oldBottom != 0 && bottom != 0 &&(bottom - oldBottom > keyHeight)){
            rlLayoutbottom.setVisibility(View.VISIBLE);
        }
    }
}

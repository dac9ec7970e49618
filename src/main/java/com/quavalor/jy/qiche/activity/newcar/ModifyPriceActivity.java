/*
 * Lets the user change the car price, deposit and an extra discount on an existing new-car order.
 * onCreate reads the order number from the intent and requests the order detail. onApiSuccess
 * fills the header views from the "d" JSON of that response, and keeps its user in userModel,
 * whose phone number the chat and dial buttons use. The commit button sends the edited values
 * through ncStaffAlter; when that succeeds, the screen returns RESULT_OK with the list position
 * and closes. A layout-change listener on the root hides the bottom bar while the soft keyboard
 * takes more than a third of the screen height.
 */
package com.quavalor.jy.qiche.activity.newcar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.BaseActivity;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.activity.session.ConsultantSessionActivity;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.NewCarApiImpl;
import com.quavalor.jy.qiche.core.manager.UserManager;
import com.quavalor.jy.qiche.models.ConfirmOrderModel;
import com.quavalor.jy.qiche.models.UserModel;
import com.quavalor.jy.qiche.utils.CustomToast;
import com.quavalor.jy.qiche.view.ClearEditText;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public class ModifyPriceActivity extends BaseActivity implements View.OnClickListener, ApiResult, View.OnLayoutChangeListener {

    /**
     * Stays null when the intent has no "order_no" extra, and in that case no detail request is
     * made.
     */
    private String order_no;
    private Intent intent;
    /**
     * Null until the order detail response arrives, so the chat and dial handlers fall back to an
     * empty phone string until then.
     */
    private UserModel userModel;
    private int status;
    /**
     * Taken from the intent with a default of -1 and echoed back unchanged in the result intent
     * after a successful alteration.
     */
    private int positon;
    private int titleId;

    private TextView tvOrderNo, tvOrderTime;
    private ImageView ivCar;
    private TextView tvCarType, tvActivity, tvOldPrice,
            tvCurrentPrice, tvCarPrice, tvDingGin;
    private ClearEditText etModifyCarPrice, etModifyDingJin, etOtherDiscount;
    private TextView tvSession, tvTel, tvCommitOrder;

    private RelativeLayout rlRoot;
    private RelativeLayout rlLayoutbottom;
    private int screenHeight = 0; // 屏幕高度
    /**
     * One third of the screen height, set in initView; for example, 1920 px gives 640 px, and only
     * a layout jump larger than that toggles the bottom bar.
     */
    private int keyHeight = 0; // 软件盘弹起后所占高度阀值

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_price);

        intent = getIntent();
        if (intent.hasExtra("order_no")) {
            order_no = intent.getStringExtra("order_no");
            // The detail response comes back through onApiSuccess under the flag
            // "/api/car/order/detail".
            NewCarApiImpl.getDefault().ncOrderDetail(order_no,ModifyPriceActivity.this);

        }
        status = intent.getIntExtra("status", 0);
        positon = intent.getIntExtra("position", -1);
        titleId = intent.getIntExtra("titleId",0);

        initView();

    }


    private void initView() {
        initTitle();
        rlRoot = (RelativeLayout) findViewById(R.id.rl_root);
        rlLayoutbottom = (RelativeLayout) findViewById(R.id.layout_bottom) ;

        tvOrderNo = (TextView) findViewById(R.id.tv_order_no);
        tvOrderTime = (TextView) findViewById(R.id.tv_order_time);

        ivCar = (ImageView) findViewById(R.id.iv_car);
        tvCarType = (TextView) findViewById(R.id.tv_car_type);
        tvActivity = (TextView) findViewById(R.id.tv_activity);
        tvOldPrice = (TextView) findViewById(R.id.tv_old_price);
        tvCurrentPrice = (TextView) findViewById(R.id.tv_current_price);

        tvCarPrice = (TextView) findViewById(R.id.tv_car_price);
        etModifyCarPrice = (ClearEditText) findViewById(R.id.et_modify_car_price);
        etModifyCarPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Trims the text to two decimals, one character per pass: "12.345" has posDot 2 and 6
            // - 2 - 1 = 3 decimals, so the character at index 5 is deleted, giving "12.34".
            // Editing s here calls this method again, so a pasted "1.2345" is cut to "1.234" and
            // then "1.23", with a toast on each pass. A leading dot (posDot 0) is not checked, and
            // only the first dot counts.
            @Override
            public void afterTextChanged(Editable s) {
                String temp = s.toString();
                int posDot = temp.indexOf(".");
                if (posDot > 0) {
                    if (temp.length() - posDot - 1 > 2) {
                        CustomToast.showToast(ModifyPriceActivity.this,"最多保留两位小数");
                        s.delete(posDot + 3, posDot + 4);
                    }
                }
            }
        });

        tvDingGin = (TextView) findViewById(R.id.tv_ding_gin);
        etModifyDingJin = (ClearEditText) findViewById(R.id.et_modify_ding_jin);
        // The deposit field gets the same two-decimal limit; the other-discount field gets no
        // limit.
        etModifyDingJin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String temp = s.toString();
                int posDot = temp.indexOf(".");
                if (posDot > 0) {
                    if (temp.length() - posDot - 1 > 2) {
                        CustomToast.showToast(ModifyPriceActivity.this,"最多保留两位小数");
                        s.delete(posDot + 3, posDot + 4);
                    }
                }
            }
        });
        etOtherDiscount = (ClearEditText) findViewById(R.id.et_other_discount);

        tvSession = (TextView) findViewById(R.id.tv_session);
        tvTel = (TextView) findViewById(R.id.tv_tel);
        tvCommitOrder = (TextView) findViewById(R.id.tv_commit_order);
        tvCommitOrder.setText(R.string.commit_modify);

        tvSession.setOnClickListener(this);
        tvTel.setOnClickListener(this);
        tvCommitOrder.setOnClickListener(this);

        screenHeight = this.getWindowManager().getDefaultDisplay().getHeight(); // 获取屏幕高度
        keyHeight = screenHeight / 3;//弹起高度为屏幕高度的1/3
        rlRoot.addOnLayoutChangeListener(this);//添加layout大小发生改变监听器




    }

    private void initTitle() {
        showBackView();
        showTitleView(getResources().getString(R.string.modify_price));
    }

    @Override
    public void onApiSuccess(String flag, JSONObject result) {
        hideProgressDialog();

        switch (flag) {
            case "/api/car/order/detail"://订单详情
                Gson gson = new Gson();
                ConfirmOrderModel bookCarOrderModel = gson.fromJson(result.optString("d"), ConfirmOrderModel.class);
                userModel = bookCarOrderModel.getUser();
                tvCarType.setText(bookCarOrderModel.getCar().getTitle());
                tvActivity.setText(bookCarOrderModel.getCar().getPromote_word());
                // OR-ing in the strike-through flag keeps the paint's existing flags, such as
                // anti-aliasing.
                tvOldPrice.getPaint().setFlags(tvOldPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                tvOldPrice.setText(getResources().getString(R.string.guide_price, bookCarOrderModel.getCar().getGuide_price()));
                tvCurrentPrice.setText(getResources().getString(R.string.discount_price, bookCarOrderModel.getCar().getPromote_price()));

                // Strike-through is added to the paint's other flags on these two views.
                tvCarPrice.getPaint().setFlags(tvCarPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                tvDingGin.getPaint().setFlags(tvDingGin.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                // The promotion price is shown in units of 万 and the deposit in 元; for example, a
                // promote price of 12.5 shows as "￥12.5万".
                tvCarPrice.setText("￥" + bookCarOrderModel.getCar().getPromote_price() + "万");
                tvDingGin.setText("￥" + bookCarOrderModel.getCar().getEarnest() + "元");
                tvOrderTime.setText(getResources().getString(R.string.format_order_time, bookCarOrderModel.getCreate_time()));
                tvOrderNo.setText(getResources().getString(R.string.format_order_no, bookCarOrderModel.getOrder_no()));
                Picasso.with(this)
                        .load(Constant.DOMAIN + bookCarOrderModel.getCar().getImg())
                        .placeholder(R.mipmap.icon_loading)
                        .error(R.mipmap.icon_loading)
                        .into(ivCar);
                break;
            // A successful alteration hands the original list position back to the caller before
            // the screen closes.
            case "/api/car/staff/order/alter":
                CustomToast.showToast(this,"修改成功！");
                setResult(Activity.RESULT_OK, new Intent().putExtra("position", positon));
                finish();
                break;
        }
    }

    @Override
    public void onApiFailure(String flag, int code, String error) {
        // Dismisses the progress dialog that the commit shows. The call is also made for the
        // detail request, which never shows one.
        hideProgressDialog();
        CustomToast.showToast(this, error);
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
            case R.id.tv_commit_order:

                // The request is sent when at least one of price or deposit is filled in. Blank
                // fields go out as empty strings; for example, price "12.3" with an empty deposit
                // sends "" for the deposit. The discount field is never required.
                if (TextUtils.isEmpty(etModifyCarPrice.getText().toString()) && TextUtils.isEmpty(etModifyDingJin.getText().toString())) {
                    return;
                } else {
                    showProgressDialog();
                    NewCarApiImpl.getDefault().ncStaffAlter(order_no,etModifyCarPrice.getText().toString(),etModifyDingJin.getText().toString(),etOtherDiscount.getText().toString(),ModifyPriceActivity.this);
                }
                break;

        }
    }

    private void onClickSession() {
        // Chat opens only for a logged-in user who is not a customer. The session is keyed by the
        // order user's phone number.
        if (checkLogin()) {
            // 如果不是客户
            if (!UserManager.getInstance().isCustom(this)) {
                String s = userModel != null ? userModel.getPhone() : "";
                Intent intent = new Intent(this, ConsultantSessionActivity.class);
                intent.putExtra("fid",s);
                startActivity(intent);
            }
        }
    }

    private void onClickTel() {
        // Unlike chat, dialing has no login check. Only non-customers can dial, and the number is
        // "tel:" plus the order user's phone, which is empty before the detail loads.
        if (!UserManager.getInstance().isCustom(this)) {
            String s = userModel != null ? userModel.getPhone() : "";
            Intent intent = new Intent(
                    Intent.ACTION_DIAL, Uri.parse("tel:" + s));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * The zero checks skip the first layout pass, where oldBottom is 0. With keyHeight 640, the
     * bottom edge moving from 1800 to 1000 (800 > 640) hides the bar, and moving back shows it.
     * Smaller changes leave the bar as it is.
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

/*
 * Shows a points-shop order so the user can confirm it. onCreate injects the annotated views,
 * reads the order number from the intent, sets up the title and the store and adviser panels, and
 * then shows a loading state while the order detail is fetched. On success it fills the store,
 * adviser, goods cover, name and points, plus the points to pay, and then switches to the content.
 * On failure it shows an error page whose retry button repeats the load. The commit button makes
 * no request in this code: it shows a progress dialog for one second and then opens
 * IntegralGoodsOrderDetailActivity with the same order number.
 */
package com.quavalor.jy.qiche.activity.scoreshop;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.ZZBaseActivity;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.MallApi;
import com.quavalor.jy.qiche.core.api.MallApiImpl;
import com.quavalor.jy.qiche.models.IntegralGoodsOrderDetailModel;
import com.quavalor.jy.qiche.models.StaffModel;
import com.quavalor.jy.qiche.models.StoreModel;
import com.quavalor.jy.qiche.view.injectview.InjectView;
import com.quavalor.jy.qiche.view.injectview.Injector;
import com.quavalor.jy.qiche.view.uihelper.AdviserInfoUIHelper;
import com.quavalor.jy.qiche.view.uihelper.StoreInfoUIHelper;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public class IntegralGoodsConfirmOrderActivity extends ZZBaseActivity implements View.OnClickListener{

    private String order_no;

    /**
     * Copied from the staff model's getStaff_id in initPage.
     */
    private int staffId;

    @InjectView(R.id.iv_goods_cover)
    private ImageView ivGoodsCover;

    @InjectView(R.id.tv_goods_name)
    private TextView tvGoodsName;

    @InjectView(R.id.tv_goods_score)
    private TextView tvGoodsScore;

    @InjectView(R.id.tv_real_pay)
    private TextView tvRealPay;

    @InjectView(R.id.tv_commit_order)
    private TextView tvCommitOrder;

    private StaffModel staff;

    @InjectView(R.id.ll_store_info)
    private LinearLayout llStoreInfo;
    private StoreInfoUIHelper storeInfoUIHelper;

    @InjectView(R.id.ll_adviser_info)
    private LinearLayout llAdviserInfo;
    private AdviserInfoUIHelper adviserInfoUIHelper;


    @Override
    public int getLayoutId() {
        return R.layout.activity_integral_goods_confirm_order;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before initView, which uses llStoreInfo, llAdviserInfo and
        // tvCommitOrder.
        Injector.get(this).inject();
        initBase();
        initView();
        initData();
    }

    private void initBase() {
        Intent intent = getIntent();
        if (intent != null) {
            // order_no stays null when the intent lacks it, and it is still passed to the detail
            // request.
            order_no = intent.getStringExtra("order_no"); //获取订单号
        }

    }

    private void initTitle() {
        showBackView();
        showStatusView();
        showTitleView(getResources().getString(R.string.bottom_bar_confirm_order));
    }

    private void initView() {
        initTitle();

        storeInfoUIHelper = new StoreInfoUIHelper(this, llStoreInfo);
        storeInfoUIHelper.setTitle(getResources().getString(R.string.current_store));

        adviserInfoUIHelper = new AdviserInfoUIHelper(this, llAdviserInfo);
        adviserInfoUIHelper.setTitle(getResources().getString(R.string.current_adviser));
        tvCommitOrder.setOnClickListener(this);
    }

    private void initData() {
        showLoading();
        loadData();
    }

    private void loadData() {
        MallApi mallApi = MallApiImpl.getDefault();
        mallApi.integralOrderDetail(order_no, new ApiResult() {
            @Override
            public void onApiSuccess(String flag, JSONObject result) {
                // The order object sits under "d" and is mapped to IntegralGoodsOrderDetailModel
                // by Gson.
                JSONObject d = result.optJSONObject("d");

                Gson gson = new Gson();
                IntegralGoodsOrderDetailModel integralGoodsOrderDetailModel = gson.fromJson(d.toString(), IntegralGoodsOrderDetailModel.class);

                initPage(integralGoodsOrderDetailModel);

                showContent();
            }

            @Override
            public void onApiFailure(String flag, int code, String error) {
                // The error page offers a retry that shows loading again and calls loadData, so
                // retries can repeat any number of times.
                String retry = getResources().getString(R.string.btn_get_vcode_retry);
                String errorTitle = getResources().getString(R.string.error_title_load_data);
                String errorContent = getResources().getString(R.string.error_content_no_network);
                showError(R.mipmap.ic_error_no_wifi, errorTitle, errorContent,
                        retry, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                showLoading();
                                loadData();
                            }
                        });
            }
        });

    }

    private void initPage(IntegralGoodsOrderDetailModel integralGoodsOrderDetailModel) {
        // Unlike the repair screen, store and staff are used without null or id checks, and both
        // panels are forced visible.
        StoreModel store = integralGoodsOrderDetailModel.getStore();
        if(storeInfoUIHelper != null){
            storeInfoUIHelper.setName(store.getName());
            storeInfoUIHelper.setAddress(store.getAddress());
            storeInfoUIHelper.setTel(store.getPhone());
            storeInfoUIHelper.displayCover(this,Constant.DOMAIN+store.getBanner());
            storeInfoUIHelper.setStore(store);
            storeInfoUIHelper.setContentVisible(View.VISIBLE);
        }

        staff = integralGoodsOrderDetailModel.getStaff();
        staffId = staff.getStaff_id();
        if(adviserInfoUIHelper != null) {
            adviserInfoUIHelper.setName(staff.getName());
            adviserInfoUIHelper.setScore(String.valueOf(staff.getScore()));
            adviserInfoUIHelper.setTel(staff.getPhone());
            adviserInfoUIHelper.displayAvatar(this, Constant.DOMAIN + staff.getAvatar());
            adviserInfoUIHelper.setAdviser(staff);
            adviserInfoUIHelper.setAdviserContent(View.VISIBLE);
        }

        IntegralGoodsOrderDetailModel.GoodsBean goods = integralGoodsOrderDetailModel.getGoods();
        // The cover URL is Constant.DOMAIN plus the goods banner; the loading icon serves as both
        // the placeholder and the error image.
        Picasso.with(context)
                .load(Constant.DOMAIN+goods.getBanner())
                .placeholder(R.mipmap.icon_loading)
                .error(R.mipmap.icon_loading)
                .into(ivGoodsCover);
        tvGoodsName.setText(goods.getTitle());
        String integral_format = context.getResources().getString(R.string.format_integral);
        // The goods line shows the goods' own integral through format_integral, while the pay line
        // uses the order-level integral.
        tvGoodsScore.setText(String.format(integral_format, goods.getIntegral()));
        int integral = integralGoodsOrderDetailModel.getIntegral();
        setPayIntegral(integral);
    }


    private void setPayIntegral(int integral){
        String payIntegralFormat = context.getResources().getString(R.string.format_pay_integral);
        tvRealPay.setText(String.format(payIntegralFormat,integral));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_commit_order:
                immediatePay();
                break;
        }
    }

    private void immediatePay(){
        showProgressDialog();
        // The Handler posts the step 1000 ms later: it hides the dialog and opens the detail
        // screen. This activity is not finished, so Back returns here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
                Intent intent = new Intent(IntegralGoodsConfirmOrderActivity.this, IntegralGoodsOrderDetailActivity.class);
                intent.putExtra("order_no",order_no);
                startActivity(intent);
            }
        },1000);
    }
}

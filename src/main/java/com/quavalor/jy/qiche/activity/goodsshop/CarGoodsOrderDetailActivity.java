/*
 * Shows one car goods order, fetched by order number. The launching intent supplies the order
 * number, status, title and list position. The views are then set up by whether the current user
 * is a customer, and a mall API request fills the page from the parsed JSON reply. The store and
 * adviser helpers exist only for customers, so initPage fills them only when they were created.
 * The bottom bar offers chat, dialing and, for customers, commenting; a successful comment marks
 * the order completed on this screen and, when a list position was given, hands the result back
 * and closes.
 */
package com.quavalor.jy.qiche.activity.goodsshop;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.ZZBaseActivity;
import com.quavalor.jy.qiche.activity.CommentActivity;
import com.quavalor.jy.qiche.activity.session.ConsultantSessionActivity;
import com.quavalor.jy.qiche.activity.user.ShowCarInfoActivity;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.MallApi;
import com.quavalor.jy.qiche.core.api.MallApiImpl;
import com.quavalor.jy.qiche.core.manager.UserManager;
import com.quavalor.jy.qiche.models.CarGoodsOrderDetailModel;
import com.quavalor.jy.qiche.models.StaffModel;
import com.quavalor.jy.qiche.models.StoreModel;
import com.quavalor.jy.qiche.models.UserModel;
import com.quavalor.jy.qiche.view.injectview.InjectView;
import com.quavalor.jy.qiche.view.injectview.Injector;
import com.quavalor.jy.qiche.view.uihelper.AdviserInfoUIHelper;
import com.quavalor.jy.qiche.view.uihelper.StoreInfoUIHelper;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

/**
 * Car goods order detail activity
 */
public class CarGoodsOrderDetailActivity extends ZZBaseActivity implements
        View.OnClickListener {

    /**
     * Matched in onActivityResult to recognise the return from CommentActivity.
     */
    private static final int REQUEST_CODE_COMMENT = 1;

    /**
     * Read from the launching intent in initBase; status decides the bottom-bar text, the price
     * label and which rows are hidden.
     */
    private String order_no;
    private int status;
    private int titleId;
    private int position;
    /**
     * Filled by initPage after the detail request succeeds and null until then, which the comment
     * branch, onClickSession and onClickTel all guard against.
     */
    private StaffModel staff;
    private UserModel user;
    private CarGoodsOrderDetailModel carGoodsOrderDetailModel;

    @InjectView(R.id.ll_layout)
    private LinearLayout llLayout;

    // store info
    @InjectView(R.id.ll_store_info)
    private LinearLayout llStoreInfo;
    /**
     * Created only for customers in initView; it stays null otherwise, and that is how initPage
     * knows to skip the store section.
     */
    private StoreInfoUIHelper storeInfoUIHelper;

    // adviser info
    @InjectView(R.id.ll_adviser_info)
    private LinearLayout llAdviserInfo;
    /**
     * Same rule as the store helper: it exists only for customers, so adviser details are filled
     * only for them.
     */
    private AdviserInfoUIHelper adviserInfoUIHelper;

    //订单信息
    @InjectView(R.id.tv_order_no)
    private TextView tvOrderNo;
    @InjectView(R.id.tv_order_time)
    private TextView tvOrderTime;
    @InjectView(R.id.rl_envelope)
    private RelativeLayout rlEnvelope;
    @InjectView(R.id.tv_envelope)
    private TextView tvEnvelope;
    @InjectView(R.id.tv_car_bargain)
    private TextView tvCarBargain;
    @InjectView(R.id.iv_goods_cover)
    private ImageView ivGoodsCover;
    @InjectView(R.id.tv_goods_name)
    private TextView tvGoodsName;
    @InjectView(R.id.tv_original_price)
    private TextView tvOriginalPrice;
    @InjectView(R.id.tv_promote_price)
    private TextView tvPromotePrice;
    @InjectView(R.id.tv_real_pay)
    private TextView tvRealPay;
    @InjectView(R.id.ll_pay_way)
    private LinearLayout llPayWay;
    @InjectView(R.id.tv_payment_method)
    private TextView tvPaymentMethod;

    @InjectView(R.id.tv_session)
    private TextView tvSession;
    @InjectView(R.id.tv_tel)
    private TextView tvTel;
    @InjectView(R.id.tv_commit_order)
    private TextView tvCommitOrder;


    @Override
    public int getLayoutId() {
        return R.layout.activity_car_goods_order_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before initView, because initView and initBottomBar use the injected
        // fields at once.
        Injector.get(this).inject();
        // Must precede initView, since initTitle, initBottomBar and the status-based hiding all
        // read titleId and status.
        initBase();
        initView();
        initData();
    }

    private void initBase() {
        Intent intent = getIntent();
        if (intent != null) {
            order_no = intent.getStringExtra("order_no");
            status = intent.getIntExtra("status", 0);
            titleId = intent.getIntExtra ("titleId", 0);
            // -1 means no list position was given; onActivityResult then keeps this screen open
            // instead of returning the result.
            position = intent.getIntExtra("position", -1);
        }
    }

    private void initTitle() {
        showBackView();
        showStatusView();



        // A titleId of 0, the default when the extra is missing, falls back to the completed
        // title.
        showTitleView(titleId > 0 ? titleId : R.string.text_completed);

    }

    private void initBottomBar() {

        tvSession.setOnClickListener(this);
        tvTel.setOnClickListener(this);

        boolean isCustom = UserManager.getInstance().isCustom(this);
        if(isCustom){
            // Customers get a clickable comment button for any status other than 3, but onClick
            // opens the comment screen only when status is 2 and a staff is known.
            if(status == 3){//已完成
                tvCommitOrder.setText(R.string.order_completed);
                tvCommitOrder.setEnabled(false);
            }else{
                tvCommitOrder.setText(R.string.comment_order);
                tvCommitOrder.setOnClickListener(this);
            }

        }else{
            // Non-customers never get an active button: status 1 shows the awaiting-payment text
            // and any other status shows the completed text.
            if(status == 1){
                tvCommitOrder.setText("订单等待付款");
            }else{
                tvCommitOrder.setText(R.string.order_completed);
            }
            tvCommitOrder.setEnabled(false);
         }
    }

    private void initView() {
        initTitle();
        if (UserManager.getInstance().isCustom(this)) {
            storeInfoUIHelper = new StoreInfoUIHelper(this, llStoreInfo);
            String title = getResources().getString(R.string.current_store);
            storeInfoUIHelper.setTitle(title);

            adviserInfoUIHelper = new AdviserInfoUIHelper(this, llAdviserInfo);
            title = getResources().getString(R.string.current_adviser);
            adviserInfoUIHelper.setTitle(title);
        }else if(status == 1){
            llLayout.setVisibility(View.GONE);
            llPayWay.setVisibility(View.GONE);
        }
        // ORs in the strike-through flag while keeping the existing paint flags, so the guide
        // price shows crossed out.
        tvOriginalPrice.getPaint().setFlags(tvOriginalPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        initBottomBar();
    }

    private void initData() {
        // The loading view stays up until the request calls showContent on success or showError on
        // failure.
        showLoading();
        loadData();
    }

    private void loadData() {
        MallApi mallApi = MallApiImpl.getDefault();
        mallApi.goodsOrderDetail(order_no,new ApiResult() {
            @Override
            public void onApiSuccess(String flag, JSONObject result) {
                // The payload sits under the "d" key; Gson maps it onto the model, which is also
                // kept in the field.
                JSONObject d = result.optJSONObject("d");
                Gson gson = new Gson();
                carGoodsOrderDetailModel = gson.fromJson(d
                        .toString(), CarGoodsOrderDetailModel.class);
                initPage(carGoodsOrderDetailModel);
                showContent();
            }

            @Override
            public void onApiFailure(String flag, int code, String error) {
                // Every failure code gets the same no-network error page; its retry button shows
                // loading again and repeats the request, as many times as the user taps it.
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
        });
    }

    /**
     * Fills each section from the loaded model; the adviser section also needs a non-null staff
     * besides its helper.
     */
    private void initPage(CarGoodsOrderDetailModel carGoodsOrderDetailModel) {

        StoreModel store = carGoodsOrderDetailModel.getStore();
        if(storeInfoUIHelper!=null){
            storeInfoUIHelper.setName(store.getName());
            storeInfoUIHelper.setAddress(store.getAddress());
            storeInfoUIHelper.setTel(store.getPhone());
            // Image URLs are built by prefixing Constant.DOMAIN to the path carried in the model.
            storeInfoUIHelper.displayCover(this, Constant.DOMAIN + store.getBanner());
            storeInfoUIHelper.setStore(store);
            storeInfoUIHelper.setContentVisible(View.VISIBLE);
        }

        // Kept in the field so the comment, chat and dial actions can use it after loading.
        staff = carGoodsOrderDetailModel.getStaff();
        if (adviserInfoUIHelper != null && staff != null) {
            adviserInfoUIHelper.setName(staff.getName());
            adviserInfoUIHelper.setScore(String.valueOf(staff.getScore()));
            adviserInfoUIHelper.setTel(staff.getPhone());
            adviserInfoUIHelper.displayAvatar(this, Constant.DOMAIN + staff.getAvatar());
            adviserInfoUIHelper.setAdviser(staff);
            adviserInfoUIHelper.setAdviserContent(View.VISIBLE);
        }

        // Kept for non-customers, whose chat and dial actions target this user's phone.
        user = carGoodsOrderDetailModel.getUser();

         //设置订单编号
        String orderFormat = context.getResources().getString(R.string.format_order_no);
        tvOrderNo.setText(String.format(orderFormat,carGoodsOrderDetailModel.getOrder_no()));


        //设置下单时间
        orderFormat = getResources().getString(R.string.format_order_time);
        tvOrderTime.setText(String.format(orderFormat,carGoodsOrderDetailModel.getCreate_time()));

        //设置红包抵扣
        if(!TextUtils.isEmpty(carGoodsOrderDetailModel.getBonus_money()) && Double.valueOf(carGoodsOrderDetailModel.getBonus_money())>0){
            rlEnvelope.setVisibility(View.VISIBLE);
            tvEnvelope.setText("￥"+carGoodsOrderDetailModel.getBonus_money());
        }

        //商品详情
        CarGoodsOrderDetailModel.GoodsBean goods = carGoodsOrderDetailModel.getGoods();

        // The bargain line shows the promote price with a currency sign in front.
        tvCarBargain.setText("￥"+goods.getPromote_price());



        //商品封面
        String cover = Constant.DOMAIN + goods.getBanner();
        // The loading icon serves as both placeholder and error image, so a failed load still
        // shows it.
        Picasso.with(context)
                .load(cover)
                .placeholder(R.mipmap.icon_loading)
                .error(R.mipmap.icon_loading)
                .into(ivGoodsCover);

        //商品名称
        tvGoodsName.setText(goods.getTitle());

         //商品原价
        String originFormat = context.getResources().getString(R.string.format_guide_price);
        // Shown in the struck-through view set up in initView.
        tvOriginalPrice.setText(String.format(originFormat,goods.getGuide_price()));

        //商品现价
        String promoteFormat = context.getResources().getString(R.string.format_promote_price);
        tvPromotePrice.setText(String.format(promoteFormat, goods.getPromote_price()));

        //实付金额
        boolean isCustom = UserManager.getInstance().isCustom(this);
        // Customers and others get the same rule: status 1 shows the amount due, taken from the
        // promote price, and any other status shows the amount paid from pay_money.
        if(!isCustom){
            if(status==1){
                tvRealPay.setText("应付金额："+"￥"+goods.getPromote_price()+"元");
            }else{
                tvRealPay.setText("实付金额："+"￥"+carGoodsOrderDetailModel.getPay_money()+"元");
            }
        }else{
            if(status==1){
                tvRealPay.setText("应付金额："+"￥"+goods.getPromote_price()+"元");
            }else{
                tvRealPay.setText("实付金额："+"￥"+carGoodsOrderDetailModel.getPay_money()+"元");
            }
        }

        //设置支付方式
        tvPaymentMethod.setText(carGoodsOrderDetailModel.getPay_method());
    }

    @Override
    public void onClick(View v) {
        // Dispatches clicks by view id; ids not listed are ignored.
        switch (v.getId()) {
            case R.id.tv_session:
                onClickSession();
                break;
            case R.id.tv_tel://打电话
                onClickTel();
                break;
            case R.id.tv_commit_order:
                //评论订单
                if (status == 2 && staff != null) {
                    Intent intent = new Intent(context, CommentActivity.class);
                    intent.putExtra("orderType", "7");
                    intent.putExtra("orderNo", order_no);
                    intent.putExtra("staffId", staff.getStaff_id());
                    intent.putExtra("position", position);
                    startActivityForResult(intent, REQUEST_CODE_COMMENT);
                }
                break;
            // Opens the car info screen with a fixed car id extra.
            case R.id.action://显示车型功能
                Intent intent = new Intent(context,ShowCarInfoActivity.class);
                intent.putExtra("car_id",1);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the comment screen counts; setting status to 3 keeps the page and
        // button in the completed state.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_COMMENT) {
                showTitleView(R.string.text_completed);
                tvCommitOrder.setText(R.string.order_completed);
                status = 3;
                tvCommitOrder.setEnabled(false);
                // When the caller passed a list position, the comment screen's data is handed back
                // as this activity's result and the screen closes.
                if (position >= 0) {
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        }
    }

    /**
     * Needs a logged-in user; customers chat with the adviser's phone as fid once checkStaff
     * passes, others with the order user's phone, or an empty fid if the user never loaded.
     */
    private void onClickSession() {
        if (checkLogin()) {
            Intent intent = new Intent(this, ConsultantSessionActivity.class);
            if (UserManager.getInstance().isCustom(this)) {
                if(!checkStaff()) {
                    return;
                }
                intent.putExtra("fid", staff.getPhone());
            } else {
                intent.putExtra("fid", user != null ? user.getPhone() : "");
            }
            startActivity(intent);
        }
    }

    /**
     * Opens the dialer without a login check; customers need a valid staff, while a non-customer
     * with no loaded user gets an empty number after "tel:".
     */
    private void onClickTel() {
        String phone;
        if (UserManager.getInstance().isCustom(this)) {
            if(!checkStaff()) {
                return;
            }
            phone = staff.getPhone();
        } else {
            phone = user != null ? user.getPhone() : "";
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * A staff counts only when it exists and its id is positive; before loading staff is null,
     * giving id 0 and false.
     */
    private boolean checkStaff () {
        int id = (staff != null) ? staff.getId() : 0;
        return (id > 0) ? true : false;
    }

}

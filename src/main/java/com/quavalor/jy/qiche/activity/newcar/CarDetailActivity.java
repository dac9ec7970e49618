/*
 * Shows one car's detail screen for either a new car or a second-hand car, chosen by the
 * store_type extra, and routes the user to booking, ordering, cart, adviser and favorite actions.
 * onCreate starts the detail request and builds the views; onApiSuccess, keyed by the request path
 * in flag, fills the slide pager, FAQ list, guess grid, colors, prices and store card, and also
 * handles the order and favorite responses. The lists handed to the adapters are the same
 * instances later filled, so each refresh is an addAll followed by notifyDataSetChanged.
 * staffModel is set only when an adviser comes back from AdviserActivity, and checkStaff gates
 * cart, booking, order, chat and call on it.
 */
package com.quavalor.jy.qiche.activity.newcar;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.BaseActivity;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.activity.AdviserActivity;
import com.quavalor.jy.qiche.activity.session.ConsultantSessionActivity;
import com.quavalor.jy.qiche.adapter.FaqAdapter;
import com.quavalor.jy.qiche.adapter.GuessAdapter;
import com.quavalor.jy.qiche.adapter.SlideAdapter;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.MallApiImpl;
import com.quavalor.jy.qiche.core.api.NewCarApiImpl;
import com.quavalor.jy.qiche.core.api.UserApiImpl;
import com.quavalor.jy.qiche.core.manager.UserManager;
import com.quavalor.jy.qiche.models.CarItemModel;
import com.quavalor.jy.qiche.models.ConfirmOrderModel;
import com.quavalor.jy.qiche.models.NewsDetail;
import com.quavalor.jy.qiche.models.StaffModel;
import com.quavalor.jy.qiche.models.StoreModel;
import com.quavalor.jy.qiche.models.TitleAction;
import com.quavalor.jy.qiche.utils.CustomToast;
import com.quavalor.jy.qiche.utils.Logutil;
import com.quavalor.jy.qiche.view.MyGridView;
import com.quavalor.jy.qiche.view.MyListView;
import com.quavalor.jy.qiche.view.dialog.CityChooseDialog;
import com.quavalor.jy.qiche.view.uihelper.AdviserInfoUIHelper;
import com.quavalor.jy.qiche.view.uihelper.StoreInfoUIHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 界面名称：车辆详情
 * <p>
 * 功能描述：新车和二手车详情
 */
public class CarDetailActivity extends BaseActivity implements View.OnClickListener, ApiResult {
    // 更换顾问请求码
    private static final int REQUEST_CODE_CHANGE_STAFF = 2;

    /**
     * Title-bar action view used as the favorite toggle; its top drawable shows the collected or
     * uncollected icon.
     */
    private TextView action;
    private TextView tvCarType;
    private TextView tvDiscount1;
    private TextView tvDiscount2;
    private TextView tvOldPrice;
    private TextView tvNewPrice;
    private TextView tvOrder;
    private TextView tvCoverCity;
    private TextView tvCoverStore;
    private TextView tvSalesVolume;
    private TextView tvCarColor;
    private TextView tvQueryParams;
    private TextView tvBuyCarTip;
    private TextView tvBuyCarQuestion;
    private LinearLayout llStoreInfo;
    private LinearLayout llAdviserInfo;
    private LinearLayout llBuyCarFlow;
    private RelativeLayout rlSelectCarColor;
    private RelativeLayout rlQueryParams;
    private LinearLayout calculate;
    private MyListView lvBuyCarQuestions;
    private ViewPager pager;
    private StoreInfoUIHelper storeInfoUIHelper;
    private AdviserInfoUIHelper adviserInfoUIHelper;

    private TextView tvImageNum;
    private MyGridView gvGuess;
    private LinearLayout llGuess;
    /**
     * Slide items for the pager; slideAdapter holds this same list instance, so it is filled in
     * place and never reassigned after initView.
     */
    private List<NewsDetail> adLists;
    private List<ConfirmOrderModel.FaqEntity> faqEntities;
    private List<ConfirmOrderModel.LikesEntity> likesEntities;
    /**
     * Color names offered in the color dialog; filled only for new cars, so for second-hand cars
     * the dialog never opens.
     */
    private List<String> colors;
    private SlideAdapter slideAdapter;
    private GuessAdapter guessAdapter;
    private FaqAdapter faqAdapter;
    private Intent intent;

    /**
     * Car id taken from the detail response, not from the intent; it stays 0 until that response
     * arrives and is what the calculate, params, booking, order and cart requests send.
     */
    private int carId;
    /**
     * Image count used as the denominator of the page label; stays 0 when the car has no images.
     */
    private int adSize;
    private int storeType; // 1新车，2二手车
    private StoreModel storeModel;
    private StaffModel staffModel;
    private TextView tvSession;
    private TextView tvTel;
    private TextView tvAddCart;
    private TextView tvOrderCar;
    private TextView tvCommitOrder;

    /**
     * Favorite state from the detail response, changed by the favorite add and delete responses;
     * it drives both the title icon and whether a result is returned on exit.
     */
    private boolean isCollected;
    private ConfirmOrderModel carDetailModel;
    /**
     * Caller's list position from the intent, -1 when absent; echoed back on exit only while the
     * car is not collected.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_detail);
        intent = getIntent();
        storeType = intent.getIntExtra("store_type", 1);
        position = intent.getIntExtra("position", -1);

        // The dialog stays up until onApiSuccess or onApiFailure hides it.
        showProgressDialog();
        // Type 1 requests the new-car detail; any other value requests the second-hand detail. A
        // missing car_id is sent as 0.
        if (storeType == 1) {
            NewCarApiImpl.getDefault().getCarDetail(intent.getIntExtra("car_id", 0), this);
        } else {
            NewCarApiImpl.getDefault().getSecondHandCarDetail(intent.getIntExtra("car_id", 0), this);
        }
        // The response handler writes into the views this call looks up, so the detail response
        // must not be handled before initView has returned.
        initView();
    }

    // 初始化头部控件
    private void initTitle() {
        showBackView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns RESULT_OK with the position only when the car is not a favorite at exit;
                // otherwise no result is set and the caller gets RESULT_CANCELED.
                if (!isCollected) {
                    setResult(RESULT_OK, new Intent().putExtra("position", position));
                }
                finish();
            }
        });
        showStatusView();
        showTitleView(context.getResources().getString(R.string.car_detail));
        showAction(new TitleAction(8));
        // Clicks on the action view reach onClick under R.id.action, which toggles the favorite
        // after a login check.
        action = (TextView) findViewById(R.id.action);
        action.setOnClickListener(this);
    }

    // 初始化底部功能条
    private void initBottomBar() {
        // All five bottom-bar buttons share onClick, which dispatches on the view id.
        tvSession = (TextView) findViewById(R.id.tv_session);
        tvTel = (TextView) findViewById(R.id.tv_tel);
        tvAddCart = (TextView) findViewById(R.id.tv_add_cart);
        tvOrderCar = (TextView) findViewById(R.id.tv_order_car);
        tvCommitOrder = (TextView) findViewById(R.id.tv_commit_order);

        tvSession.setOnClickListener(this);
        tvTel.setOnClickListener(this);
        tvAddCart.setOnClickListener(this);
        tvOrderCar.setOnClickListener(this);
        tvCommitOrder.setOnClickListener(this);
    }

    // 初始化店铺和顾问信息
    private void initStoreAdviser() {

        //店铺信息
        llStoreInfo = (LinearLayout) findViewById(R.id.ll_store_info);
        llAdviserInfo = (LinearLayout) findViewById(R.id.ll_adviser_info);

        storeInfoUIHelper = new StoreInfoUIHelper(this, llStoreInfo);
        storeInfoUIHelper.setTitle("所属门店");

        adviserInfoUIHelper = new AdviserInfoUIHelper(this, llAdviserInfo);
        adviserInfoUIHelper.setTitle(context.getResources().getString(R.string.recommend_adviser1));
        // Opens the adviser list for this car's store; the choice returns through onActivityResult
        // under REQUEST_CODE_CHANGE_STAFF. It reads storeModel, which is set from the detail
        // response.
        adviserInfoUIHelper.setOnClickChange(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CarDetailActivity.this, AdviserActivity.class);
                intent.putExtra("store_id", storeModel.getId());
                intent.putExtra("staff_type", 6);
                startActivityForResult(intent, REQUEST_CODE_CHANGE_STAFF);
            }
        });
    }

    // 初始化UI控件
    private void initView() {
        initTitle();
        initStoreAdviser();
        initBottomBar();

        // Created before the adapters below, which keep these same lists, so later addAll calls
        // show up after notifyDataSetChanged.
        adLists = new ArrayList<NewsDetail>();
        faqEntities = new ArrayList<ConfirmOrderModel.FaqEntity>();
        likesEntities = new ArrayList<ConfirmOrderModel.LikesEntity>();
        colors = new ArrayList<String>();

        pager = (ViewPager) findViewById(R.id.pager);
        tvImageNum = (TextView) findViewById(R.id.tv_image_num);

        tvCarType = (TextView) findViewById(R.id.tv_car_type);
        tvDiscount1 = (TextView) findViewById(R.id.tv_discount1);
        tvDiscount2 = (TextView) findViewById(R.id.tv_discount2);
        tvOldPrice = (TextView) findViewById(R.id.tv_old_price);
        tvNewPrice = (TextView) findViewById(R.id.tv_new_price);
        tvOrder = (TextView) findViewById(R.id.tv_order);
        calculate = (LinearLayout) findViewById(R.id.calculate);

        // Second-hand cars (type 2) hide the calculate entry and never register its click; any
        // other type wires it to doCalculate.
        if (storeType == 2) {
            calculate.setVisibility(View.GONE);
        } else {
            calculate.setOnClickListener(this);
        }

        tvCoverCity = (TextView) findViewById(R.id.tv_cover_city);
        tvCoverStore = (TextView) findViewById(R.id.tv_cover_store);
        tvSalesVolume = (TextView) findViewById(R.id.tv_sales_volume);
        rlSelectCarColor = (RelativeLayout) findViewById(R.id.rl_select_car_color);
        tvCarColor = (TextView) findViewById(R.id.tv_car_color);
        rlQueryParams = (RelativeLayout) findViewById(R.id.rl_query_params);
        tvQueryParams = (TextView) findViewById(R.id.tv_query_params);
        tvBuyCarTip = (TextView) findViewById(R.id.tv_buy_car_tip);
        tvBuyCarQuestion = (TextView) findViewById(R.id.tv_buy_car_question);
        llBuyCarFlow = (LinearLayout) findViewById(R.id.ll_buy_car_flow);
        llGuess = (LinearLayout) findViewById(R.id.ll_guess);
        lvBuyCarQuestions = (MyListView) findViewById(R.id.lv_buy_car_questions);
        faqAdapter = new FaqAdapter(this, faqEntities);
        lvBuyCarQuestions.setAdapter(faqAdapter);
        gvGuess = (MyGridView) findViewById(R.id.gv_guess);

        rlSelectCarColor.setOnClickListener(this);
        rlQueryParams.setOnClickListener(this);
        tvBuyCarTip.setOnClickListener(this);
        tvBuyCarQuestion.setOnClickListener(this);
        //设置Viewpager的OnPageChangeListener
        slideAdapter = new SlideAdapter(getSupportFragmentManager(), adLists);
        pager.setAdapter(slideAdapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // The page index is 0-based, so 1 is added: selecting page 2 of 5 images shows
                // 3/5.
                tvImageNum.setText((position + 1) + "/" + adSize);
            }

            @Override
            public void onPageScrollStateChanged(int state) {


            }
        });

        //其他数据
        tvCoverCity.setText(Html.fromHtml(context.getResources().getString(R.string.cover_city, "0")));
        // These counters show 0 until the response carries nums.
        tvCoverStore.setText(Html.fromHtml(context.getResources().getString(R.string.cover_store, "0")));
        tvSalesVolume.setText(Html.fromHtml(context.getResources().getString(R.string.sales_volume, "0")));
        guessAdapter = new GuessAdapter(this, likesEntities);
        gvGuess.setAdapter(guessAdapter);
        gvGuess.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens another detail screen for the tapped suggestion with the same store type;
                // no position extra is passed, so the new screen's position is -1.
                Intent intent = new Intent(CarDetailActivity.this, CarDetailActivity.class);
                intent.putExtra("car_id", likesEntities.get(position).getId());
                intent.putExtra("store_type", storeType);
                startActivity(intent);
            }
        });


    }

    // 设置门店信息数据
    private void setupStoreInfo() {
        // Fills the store card from storeModel; the banner path is appended to Constant.DOMAIN to
        // form the image address.
        storeInfoUIHelper.setName(storeModel.getName());
        storeInfoUIHelper.setAddress(storeModel.getAddress());
        storeInfoUIHelper.setTel(storeModel.getPhone());
        storeInfoUIHelper.displayCover(this, Constant.DOMAIN + storeModel.getBanner());
        storeInfoUIHelper.setStore(storeModel);
    }

    // 设置顾问信息数据
    private void setupStaffInfo() {
        // Fills the adviser card from staffModel; the avatar path is appended to Constant.DOMAIN,
        // and the score is passed as text through String.valueOf.
        adviserInfoUIHelper.setName(staffModel.getName());
        adviserInfoUIHelper.setScore(String.valueOf(staffModel.getScore()));
        adviserInfoUIHelper.setTel(staffModel.getPhone());
        adviserInfoUIHelper.displayAvatar(this, Constant.DOMAIN + staffModel.getAvatar());
        adviserInfoUIHelper.setAdviserContent(0);
        adviserInfoUIHelper.setAdviser(staffModel);
    }

    // 跳转到确认下单一系列页面
    private void setIntent(Class<?> nextActivity) {
        // Callers must hold a non-null staffModel. The color sent is whatever text the color label
        // currently shows.
        Intent intent = new Intent(this, nextActivity);
        intent.putExtra("car_id", carId);
        intent.putExtra("store_type", storeType);
        intent.putExtra("car_color", tvCarColor.getText().toString());
        // Booking and order screens receive the adviser's staff_id.
        intent.putExtra("staff_id", staffModel.getStaff_id());
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return that carries data replaces the adviser; a cancelled pick keeps
        // the current one.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CHANGE_STAFF:
                    if (data != null) {
                        // Builds a fresh StaffModel from the extras instead of editing the old
                        // one; a missing staff_id becomes 0, which checkStaff then rejects.
                        staffModel = new StaffModel();
                        int staff_id = data.getIntExtra("staff_id", 0);
                        staffModel.setStaff_id(staff_id);
                        String staff_name = data.getStringExtra("staff_name");
                        staffModel.setName(staff_name);
                        String staff_score = data.getStringExtra("staff_score");
                        staffModel.setScore(staff_score);
                        String staff_tel = data.getStringExtra("staff_tel");
                        staffModel.setPhone(staff_tel);
                        String staff_cover = data.getStringExtra("staff_cover");
                        staffModel.setAvatar(staff_cover);
                        setupStaffInfo();
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.calculate:
                doCalculate();
                break;
            case R.id.rl_select_car_color:
                // The dialog opens only when the response supplied colors; the picked name becomes
                // the label text later sent with booking and order.
                if (colors.size() > 0) {
                    CityChooseDialog.Builder builder = new CityChooseDialog.Builder(this);
                    builder.setContent(colors);
                    builder.setListItemClickLister(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            tvCarColor.setText(colors.get(position));
                        }
                    });
                    builder.create().show();
                }
                break;
            case R.id.rl_query_params:
                queryParams();
                break;
            case R.id.tv_buy_car_tip:
                // The two tabs are exclusive: the selected tab turns main_red, the other
                // dark_text, and only the selected tab's panel stays visible.
                tvBuyCarTip.setTextColor(getResources().getColor(R.color.main_red));
                tvBuyCarQuestion.setTextColor(getResources().getColor(R.color.dark_text));
                lvBuyCarQuestions.setVisibility(View.GONE);
                llBuyCarFlow.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_buy_car_question:
                tvBuyCarQuestion.setTextColor(getResources().getColor(R.color.main_red));
                tvBuyCarTip.setTextColor(getResources().getColor(R.color.dark_text));
                llBuyCarFlow.setVisibility(View.GONE);
                lvBuyCarQuestions.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_session:
                onClickSession();
                break;
            case R.id.tv_tel:
                onClickTel();
                break;
            case R.id.tv_add_cart:
                // Login is checked first and && stops at the first failure, so checkStaff's toast
                // only appears for a logged-in user.
                if (checkLogin() && checkStaff()) {
                    addGoodsCart();
                }
                break;
            case R.id.tv_order_car:
                if (checkLogin() && checkStaff()) {
                    if (staffModel == null) {
                        CustomToast.showToast(this, "请先选择服务顾问");
                    } else {
                        setIntent(NCBookingOrderActivity.class);
                    }
                }
                break;
            case R.id.tv_commit_order:
                if (checkLogin() && checkStaff()) {
                    if (staffModel == null) {
                        CustomToast.showToast(this, "请先选择服务顾问");
                    } else {
                        showProgressDialog();
                        // The response comes back to onApiSuccess with flag /api/car/order/add,
                        // which opens the confirm-order screen with the returned order_no.
                        NewCarApiImpl.getDefault().ncOrderCommit(storeType,carId,staffModel.getStaff_id(),tvCarColor.getText().toString(),this);
                    }
                }
                break;
            case R.id.action:
                if (checkLogin()) {
                    // collect chooses between adding and deleting the favorite from isCollected.
                    collect();
                }
                break;
        }

    }

    @Override
    public void onApiSuccess(String flag, JSONObject result) {
        hideProgressDialog();
        Gson gson = new Gson();
        // Both detail endpoints share one response shape, parsed from the d field into
        // ConfirmOrderModel.
        if (flag.equals("/api/car/new/detail") || flag.equals("/api/car/used/detail")) {
            carDetailModel = gson.fromJson(result.optString("d"), ConfirmOrderModel.class);
            if (carDetailModel != null) {
                CarItemModel carItemModel = carDetailModel.getCar();
                // The title icon mirrors the favorite state reported by the server.
                isCollected = carItemModel.is_favorite();
                if (isCollected) {
                    action.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_collected, 0, 0);
                } else {
                    action.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_collect, 0, 0);
                }

                // From here on carId holds the server's id, which every later action sends.
                carId = carItemModel.getId();
                tvOrder.setText(Html.fromHtml(context.getResources().getString(R.string.order_price,carItemModel.getEarnest())));
                tvCarType.setText(carItemModel.getTitle());
                tvDiscount1.setText(carItemModel.getPromote_word1());
                tvDiscount2.setText(carItemModel.getPromote_word2());
                // OR-ing keeps the existing paint flags and adds strike-through to the guide
                // price.
                tvOldPrice.getPaint().setFlags(tvOldPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                tvOldPrice.setText(getResources().getString(R.string.guide_price, carItemModel.getGuide_price()));
                tvNewPrice.setText(getResources().getString(R.string.discount_price, carItemModel.getPromote_price()));

                storeModel = carDetailModel.getStore();
                setupStoreInfo();
                ArrayList<String> urls;
                if (carItemModel.getList_img() != null && carItemModel.getList_img().size() > 0) {
                    // Example: three images give adSize 3 and the label 1/3; each slide item gets
                    // its index i and the full list of large image addresses.
                    adSize = carItemModel.getList_img().size();
                    tvImageNum.setText("1" + "/" + adSize);
                    urls = new ArrayList<String>();
                    for (int i = 0; i < carItemModel.getList_img().size(); i++) {
                        NewsDetail nd = new NewsDetail();
                        nd.setImg(carItemModel.getList_img().get(i).getImg());
                        nd.setThumb(carItemModel.getList_img().get(i).getThumb());
                        nd.setShow(true);
                        nd.setIndex(i);
                        urls.add(carItemModel.getList_img().get(i).getImg());
                        adLists.add(nd);
                    }
                    // Every item receives the same urls list instance.
                    for (int i = 0; i < adLists.size(); i++) {
                        adLists.get(i).setStrUrl(urls);
                    }
                    slideAdapter.notifyDataSetChanged();
                }
                if (carDetailModel.getFaq() != null && carDetailModel.getFaq().size() > 0) {
                    // FAQ entries are appended to the adapter's list; the list is not cleared
                    // first.
                    faqEntities.addAll(carDetailModel.getFaq());
                    faqAdapter.notifyDataSetChanged();
                }

                // When nums is null the counters keep their 0 placeholders.
                if (carDetailModel.getNums() != null) {
                    tvCoverCity.setText(Html.fromHtml(context.getResources().getString(R.string.cover_city, "" + carDetailModel
                            .getNums().getCity_num())));
                    tvCoverStore.setText(Html.fromHtml(context.getResources().getString(R.string.cover_store, "" + carDetailModel
                            .getNums().getStore_num())));
                    tvSalesVolume.setText(Html.fromHtml(context.getResources().getString(R.string.sales_volume, "" + carDetailModel
                            .getNums().getVolume())));
                }
                Logutil.i("likes=" + carDetailModel.getLikes());
                // The guess section is shown only when likes is non-empty, and hidden otherwise.
                if (carDetailModel.getLikes() != null && carDetailModel.getLikes().size() > 0) {
                    llGuess.setVisibility(View.VISIBLE);
                    likesEntities.addAll(carDetailModel.getLikes());
                    guessAdapter.notifyDataSetChanged();
                } else {
                    llGuess.setVisibility(View.GONE);
                }
                // New cars offer a color list with the first entry preselected; other types show
                // the single color field and leave colors empty, which keeps the color dialog
                // closed.
                if (storeType == 1) {
                    if (carItemModel.getColors() != null && carItemModel.getColors().size() > 0) {
                        for (int i = 0; i < carItemModel.getColors().size(); i++) {
                            colors.add(carItemModel.getColors().get(i).getName());
                        }
                        tvCarColor.setText(colors.get(0));
                    }
                } else {
                    tvCarColor.setText(carItemModel.getColor());

                }
            }
        } else if (flag.equals("/api/car/order/add")) {
            // Order creation succeeded; the confirm screen receives the server's order_no.
            Intent intent = new Intent(this, NCConfirmOrderActivity.class);
            intent.putExtra("order_no", result.optString("order_no"));
            startActivity(intent);
        } else if (flag.equals("/api/user/favorite/add")) {
            CustomToast.showToast(this, getResources().getString(R.string.toast_collect_success));
            // Favorite added: flips the state to collected and switches the icon.
            isCollected = true;
            if (isCollected) {
                action.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_collected, 0, 0);
            } else {
                action.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_collect, 0, 0);
            }
        } else if (flag.equals("/api/user/favorite/delete")) {
            CustomToast.showToast(this, "取消收藏");
            // Favorite removed: flips the state to uncollected, so leaving the screen will now
            // return the position.
            isCollected = false;
            if (isCollected) {
                action.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_collected, 0, 0);
            } else {
                action.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_collect, 0, 0);
            }
        }
    }

    @Override
    public void onApiFailure(String flag, int errCode, String message) {
        hideProgressDialog();
        CustomToast.showToast(this, message);
    }

    private void collect() {
        showProgressDialog();
        String type;
        // The favorite type code follows storeType, 2 for new cars and 3 for any other type, the
        // same mapping addGoodsCart uses.
        if (storeType == 1) {
            type = "2";
        } else {
            type = "3";
        }
        // Needs carDetailModel from the detail response. The delete and add calls take id and type
        // in opposite argument order.
        if (isCollected) {
            UserApiImpl.getDefault().userFavouriteDel(String.valueOf(carDetailModel.getCar().getId()), type, this);
        } else {
            UserApiImpl.getDefault().userFavouriteAdd(type, String.valueOf(carDetailModel.getCar().getId()), this);
        }
    }

    private void onClickSession() {
        // Needs login, an adviser and isCustom; the adviser's phone is passed as fid to the chat
        // screen.
        if (checkLogin() && checkStaff() && UserManager.getInstance().isCustom(this)) {
            String fid = staffModel.getPhone();

            Intent intent = new Intent(context, ConsultantSessionActivity.class);
            intent.putExtra("fid", fid);

            startActivity(intent);
        }
    }

    private void onClickTel() {
        // Calling needs no login, only an adviser and isCustom. ACTION_DIAL opens the dialer with
        // the number filled in rather than placing the call.
        if (checkStaff() && UserManager.getInstance().isCustom(this)) {
            String tel = staffModel.getPhone();

            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private void doCalculate() {
        // Sends carId, which is 0 if the detail has not loaded yet.
        Intent intent = new Intent(this, CarCalculateActivity.class);
        intent.putExtra("car_id", carId);
        startActivity(intent);
    }

    private void queryParams() {
        // The params screen receives storeType under the car_type key.
        Intent intent = new Intent(this, NCParamConfigActivity.class);
        intent.putExtra("car_id", carId);
        intent.putExtra("car_type", storeType);
        startActivity(intent);
    }

    // 添加到购物车
    private void addGoodsCart() {
        int staffId = 0;
        if (staffModel != null) {
            // The cart checks staff_id, the same field checkStaff tests.
            staffId = staffModel.getStaff_id();
        }
        // Same test as checkStaff: a missing adviser or an id of 0 or less stops here with a toast
        // and sends nothing.
        if (staffId <= 0) {
            showToast(getResources().getString(R.string.toast_choice_staff));
            return;
        }
        showProgressDialog();
        int type = storeType == 1 ? 2 : 3;
        // Uses its own ApiResult, so the cart response never reaches this activity's onApiSuccess;
        // the type code matches collect's 2 or 3.
        MallApiImpl.getDefault().addGoodsCart(carId, 1, staffId, type, new ApiResult() {

            @Override
            public void onApiSuccess(String flag, JSONObject result) {
                hideProgressDialog();
                showToast("添加到购物车成功");
            }

            @Override
            public void onApiFailure(String flag, int errCode, String message) {
                hideProgressDialog();
                showToast(message);
            }
        });
    }

    private boolean checkStaff() {
        // Treats a null staffModel and a staff id of 0 or less alike; since staffModel is set only
        // in onActivityResult, the user must first pick an adviser through the change button.
        int staffId = 0;
        if (staffModel != null) {
            staffId = staffModel.getStaff_id();
        }
        if (staffId <= 0) {
            showToast(getResources().getString(R.string.toast_choice_staff));
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Same exit rule as the title back button, so both ways out return the same result.
        if (!isCollected) {
            setResult(RESULT_OK, new Intent().putExtra("position", position));
        }
        finish();
    }
}

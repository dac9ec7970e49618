/*
 * Shows the detail page of a goods item that is bought with points, and lets the user favourite
 * it, contact or call an adviser, pick another adviser and place an exchange order. onCreate
 * injects the views, reads the goods id from the launching intent and wires the listeners in
 * initView. loadData then fetches the detail JSON, which Gson turns into integralGoodsDetailModel,
 * and initPage fills the image pager, texts, store block and FAQ list from it. The store and staff
 * fields are shared by the adviser picker result, the session and dial actions and commitOrder,
 * which all need a staff id above zero. A successful order opens a dialog and schedules a delayed
 * handler message that returns to MainActivity.
 */
package com.quavalor.jy.qiche.activity.scoreshop;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.ZZBaseActivity;
import com.quavalor.jy.qiche.activity.AdviserActivity;
import com.quavalor.jy.qiche.activity.MainActivity;
import com.quavalor.jy.qiche.activity.session.ConsultantSessionActivity;
import com.quavalor.jy.qiche.adapter.FaqAdapter;
import com.quavalor.jy.qiche.adapter.SlideAdapter;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.MallApiImpl;
import com.quavalor.jy.qiche.core.api.UserApiImpl;
import com.quavalor.jy.qiche.models.ConfirmOrderModel;
import com.quavalor.jy.qiche.models.IntegralGoodsDetailModel;
import com.quavalor.jy.qiche.models.NewsDetail;
import com.quavalor.jy.qiche.models.StaffModel;
import com.quavalor.jy.qiche.models.StoreModel;
import com.quavalor.jy.qiche.models.TitleAction;
import com.quavalor.jy.qiche.view.MyListView;
import com.quavalor.jy.qiche.view.dialog.DialogUtils;
import com.quavalor.jy.qiche.view.injectview.InjectView;
import com.quavalor.jy.qiche.view.injectview.Injector;
import com.quavalor.jy.qiche.view.uihelper.AdviserInfoUIHelper;
import com.quavalor.jy.qiche.view.uihelper.StoreInfoUIHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 积分商品详情
 */

public class IntegralGoodsDetailActivity extends ZZBaseActivity implements View.OnClickListener {

    /**
     * Request codes let onActivityResult tell which started screen has returned;
     * REQUEST_CODE_CHANGE_STAFF is the code used when the adviser picker is opened from the
     * adviser block.
     */
    private static final int REQUEST_CODE_CHANGE_STORE = 1;
    private static final int REQUEST_CODE_CHANGE_STAFF = 2;//更换顾问
    /**
     * Message id checked by mHandler; it is sent with a 3000 ms delay after a successful order.
     */
    private static final int MSG_GO_HOME = 1001;

    @InjectView(R.id.pager)
    private ViewPager pager;

    @InjectView(R.id.tv_image_num)
    private TextView tvImageNum;

    @InjectView(R.id.tv_goods_name)
    private TextView tvGoodsName;

    @InjectView(R.id.tv_discount1)
    private TextView tvDiscount1;

    @InjectView(R.id.tv_discount2)
    private TextView tvDiscount2;

    @InjectView(R.id.ll_goods_summary)
    private LinearLayout llGoodsSummary;

    @InjectView(R.id.tv_goods_summary)
    private TextView tvGoodsSummary;

    @InjectView(R.id.tv_goods_summary_arrow)
    private TextView tvGoodsSummaryArrow;

    @InjectView(R.id.ll_store_info)
    private LinearLayout llStoreInfo;

    @InjectView(R.id.ll_adviser_info)
    private LinearLayout llAdviserInfo;

    @InjectView(R.id.tv_buy_car_tip)
    private TextView tvBuyCarTip;

    @InjectView(R.id.tv_buy_car_question)
    private TextView tvBuyCarQuestion;

    @InjectView(R.id.ll_buy_car_flow)
    private LinearLayout llBuyCarFlow;

    @InjectView(R.id.lv_buy_car_questions)
    private MyListView lvBuyCarQuestions;

    @InjectView(R.id.tv_commit_order)
    private TextView tvCommitOrder;

    @InjectView(R.id.action)
    private TextView action;

    @InjectView(R.id.tv_tel)
    private TextView tvTel;
    @InjectView(R.id.tv_session)
    private TextView tvSession;

    /**
     * Read from the "goods_id" extra in initBase, where it defaults to 0 if that extra is absent,
     * and sent unchanged to the detail, favourite and order requests.
     */
    private int integralGoodsId;//积分商品id

    // 服务提供商
    private StoreModel store = null;

    // 服务顾问
    private StaffModel staff = null;

    private StoreInfoUIHelper storeInfoUIHelper;
    private AdviserInfoUIHelper adviserInfoUIHelper;
    private FaqAdapter faqAdapter;
    /**
     * The same list instance is handed to FaqAdapter in initView, so initPage appends to it and
     * only needs notifyDataSetChanged to refresh the list view.
     */
    private List<ConfirmOrderModel.FaqEntity> faqEntities;
    /**
     * Null until the detail request succeeds; initPage and the pager's page listener both read it.
     */
    private IntegralGoodsDetailModel integralGoodsDetailModel;

    /**
     * Holds the order-complete dialog so that the delayed MSG_GO_HOME can check whether it is
     * still open.
     */
    private Dialog dialog;

    // 下单成功弹窗仍在显示时自动返回首页
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // If the user has already tapped the dialog button, the dialog is dismissed and the
            // activity finished, so isShowing is false and this branch does nothing, which avoids
            // starting MainActivity twice.
            switch (msg.what) {
                case MSG_GO_HOME:
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        Intent intent = new Intent(context, MainActivity.class);
                        // CLEAR_TOP removes the activities above an existing MainActivity in the
                        // task, so back navigation does not return to this page.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                    break;
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_integral_goods_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields marked with @InjectView stay null until this runs, so it must come before
        // initView, which registers listeners on them.
        Injector.get(this).inject();
        // initBase must run before initView because the FAQ adapter is built around the
        // faqEntities list created there.
        initBase();
        initView();
        initData();
    }

    private void initBase() {
        Intent intent = getIntent();
        if (intent != null) {
            integralGoodsId = intent.getIntExtra("goods_id", 0);
        }
        faqEntities = new ArrayList<>();
    }

    private void initTitle() {
        showBackView();
        showStatusView();
        showTitleView(getResources().getString(R.string.title_activity_integral_goods_detail));
        showAction(new TitleAction(8));
        // The title action view serves as the favourite button; onClick routes its id to
        // collectGoods.
        action.setOnClickListener(this);
    }

    private void initView() {
        initTitle();

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Reads the loaded model, so this relies on initPage having set an adapter first;
                // for example, selecting position 2 of a 5-image list shows "3/5".
                IntegralGoodsDetailModel model = integralGoodsDetailModel;
                tvImageNum.setText((1 + position) + "/" + model.getList_image().size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Placeholder counter until setupImagePager replaces it once the data arrives.
        tvImageNum.setText("0/0");

        storeInfoUIHelper = new StoreInfoUIHelper(this, llStoreInfo);
        storeInfoUIHelper.setTitle(getResources().getString(R.string.the_store_into));

        adviserInfoUIHelper = new AdviserInfoUIHelper(this, llAdviserInfo);
        adviserInfoUIHelper.setTitle(getResources().getString(R.string.recommend_adviser));

        adviserInfoUIHelper.setOnClickChange(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the adviser picker for the current store, whose id comes from the store
                // set in initPage; the chosen adviser comes back in onActivityResult under
                // REQUEST_CODE_CHANGE_STAFF.
                Intent intent = new Intent(IntegralGoodsDetailActivity.this, AdviserActivity.class);
                intent.putExtra("store_id", store.getId());// 服务提供商 id
                intent.putExtra("staff_type", 7);// 职员类型 7
                startActivityForResult(intent, REQUEST_CODE_CHANGE_STAFF);
            }
        });

        llGoodsSummary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The summary row toggles: a visible summary collapses and shows a right arrow, a
                // hidden one expands and shows a down arrow.
                if (tvGoodsSummary.getVisibility() == View.VISIBLE) {
                    tvGoodsSummaryArrow.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            getResources().getDrawable(R.mipmap.icon_right_arrow), null);
                    tvGoodsSummary.setVisibility(View.GONE);

                } else {
                    tvGoodsSummaryArrow.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            getResources().getDrawable(R.mipmap.icon_down_arrow), null);
                    tvGoodsSummary.setVisibility(View.VISIBLE);
                }
            }
        });

        faqAdapter = new FaqAdapter(this, faqEntities);
        lvBuyCarQuestions.setAdapter(faqAdapter);

        tvBuyCarTip.setOnClickListener(this);
        tvBuyCarQuestion.setOnClickListener(this);
        tvSession.setOnClickListener(this);
        tvTel.setOnClickListener(this);
        tvCommitOrder.setText("立即兑换");
        tvCommitOrder.setOnClickListener(this);
    }

    private void initData() {
        showLoading();
        loadData();
    }

    private void loadData() {
        // On success the parsed JSON replaces integralGoodsDetailModel and the page is filled; on
        // failure a retry view is shown whose button runs loadData again, so retries can repeat
        // without limit.
        MallApiImpl.getDefault().getIntegralGoodsDesc(integralGoodsId, new ApiResult() {
            @Override
            public void onApiSuccess(String flag, JSONObject result) {
                Gson gson = new Gson();
                // The whole result object passed to the callback is turned back into text and
                // mapped by Gson onto IntegralGoodsDetailModel.
                integralGoodsDetailModel = gson.fromJson(result.toString(), IntegralGoodsDetailModel.class);
                initPage();
                showContent();
            }

            @Override
            public void onApiFailure(String flag, int code, String error) {
                // The same no-network error screen is shown for every failure code.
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

    private void setupImagePager() {
        IntegralGoodsDetailModel model = integralGoodsDetailModel;

        ArrayList<NewsDetail> dataList = new ArrayList<>();

        List<IntegralGoodsDetailModel.ListImageBean> imgs = model.getList_image();
        ArrayList<String> urls;
        // Each image yields one NewsDetail carrying its full-size and thumbnail URLs and its
        // index; a null or empty image list leaves dataList empty, so the pager gets no pages.
        if (imgs != null && imgs.size() > 0) {
            urls = new ArrayList<>();
            for (int i = 0; i < imgs.size(); i++) {
                urls.add(imgs.get(i).getImg());
                NewsDetail newsDetail = new NewsDetail();
                newsDetail.setImg(imgs.get(i).getImg());
                newsDetail.setThumb(imgs.get(i).getImg_thumb());
                newsDetail.setShow(true);
                newsDetail.setIndex(i);
                dataList.add(newsDetail);
            }

            // Every NewsDetail gets the same URL list, so a slide knows all the images in order
            // along with its own index, for example index 1 in a list of 3 URLs.
            for (int j = 0; j < dataList.size(); j++) {
                dataList.get(j).setStrUrl(urls);
            }
        }

        SlideAdapter slideAdapter = new SlideAdapter(getSupportFragmentManager(), dataList);
        pager.setAdapter(slideAdapter);
        // The counter starts at the first page; for example, four images give "1/4".
        tvImageNum.setText("1" + "/" + dataList.size());
    }

    private void setupStoreInfo() {
        // store is null only before initPage runs; after that initPage always assigns a
        // StoreModel, possibly an empty one.
        if (store != null) {
            storeInfoUIHelper.setName(store.getName());
            storeInfoUIHelper.setAddress(store.getAddress());
            storeInfoUIHelper.setTel(store.getPhone());
            // The banner path is joined to Constant.DOMAIN to form the image address; the adviser
            // avatar below is built the same way.
            storeInfoUIHelper.displayCover(this, Constant.DOMAIN + store.getBanner_thumb());
            storeInfoUIHelper.setContentVisible(View.VISIBLE);
            storeInfoUIHelper.setStore(store);
        }
    }

    private void setupStaffInfo() {
        if (staff != null) {
            adviserInfoUIHelper.setName(staff.getName());
            adviserInfoUIHelper.setScore(String.valueOf(staff.getScore()));
            adviserInfoUIHelper.setTel(staff.getPhone());
            adviserInfoUIHelper.displayAvatar(this, Constant.DOMAIN + staff.getAvatar());
            adviserInfoUIHelper.setAdviserContent(View.VISIBLE);
            adviserInfoUIHelper.setAdviser(staff);
        }
    }

    private void initPage() {
        IntegralGoodsDetailModel model = integralGoodsDetailModel;
        if (model != null) {
            setupImagePager();
            tvGoodsName.setText(model.getName());

            tvDiscount1.setText(model.getBrief());
            String format = getResources().getString(R.string.format_integral);
            tvDiscount2.setText(String.format(format, model.getIntegral()));

            // If the response has no store, an empty StoreModel is used instead, so the adviser
            // picker and onActivityResult can call its methods without a null check.
            store = integralGoodsDetailModel.getStore();
            if (store == null) {
                store = new StoreModel();
            }
            setupStoreInfo();

            // staff is created empty here, and setupStaffInfo is not called, so the adviser block
            // stays unfilled until the picker returns; checkStaff and commitOrder accept staff
            // only once its staff id is above zero.
            if (staff == null) {
                staff = new StaffModel();
            }

            String desc = model.getDesc();
            // A null or empty description falls back to the no-description text.
            if (TextUtils.isEmpty(desc)) {
                desc = getResources().getString(R.string.text_goods_no_desc);
            }
            tvGoodsSummary.setText(desc);

            // FAQ entries are appended to the list shared with faqAdapter; a null or empty list
            // leaves the FAQ view empty.
            if (model.getFaq() != null) {
                if (model.getFaq().size() > 0) {
                    faqEntities.addAll(model.getFaq());
                    faqAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The two tabs exclude each other: the chosen one turns main_red, the other turns
            // dark_text, and only the chosen tab's panel stays visible.
            case R.id.tv_buy_car_tip:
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
            case R.id.tv_session: // 咨询
                onClickSession();
                break;
            case R.id.tv_tel: // 拨打电话
                onClickTel();
                break;
            case R.id.tv_commit_order: // 确认兑换
                commitOrder();
                break;
            case R.id.action: // 收藏
                collectGoods();
                break;
        }

    }

    /**
     * 收藏功能
     */
    private void collectGoods() {
        // If the login check fails, the action ends here and no request is sent.
        if (!checkLogin()) {
            return;
        }
        showProgressDialog();
        // Sends the goods id as a string; success shows the collect toast, and failure shows the
        // server's error text.
        UserApiImpl.getDefault().userFavouriteAdd("1", String.valueOf(integralGoodsId), new ApiResult() {
            @Override
            public void onApiSuccess(String flag, JSONObject result) {
                hideProgressDialog();
                showToast(getResources().getString(R.string.toast_collect_success));
            }

            @Override
            public void onApiFailure(String flag, int code, String error) {
                hideProgressDialog();
                showToast(error);
            }
        });
    }

    /**
     * 联系顾问
     */
    private void onClickSession() {
        // A session needs both a logged-in user and a chosen adviser; the adviser's phone number
        // is passed as the "fid" extra to ConsultantSessionActivity.
        if (!checkLogin() || !checkStaff()) {
            return;
        }
        Intent intent;
        intent = new Intent(this, ConsultantSessionActivity.class);
        intent.putExtra("fid", staff.getPhone());
        startActivity(intent);
    }

    /**
     * 拨打电话
     */
    private void onClickTel() {
        // Dialling needs an adviser but no login; ACTION_DIAL only opens the dialler with "tel:"
        // plus the adviser's phone filled in and does not place the call.
        if (!checkStaff()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + staff.getPhone()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.context.startActivity(intent);
    }

    /**
     * 确认订单
     */
    private void commitOrder() {
        if (!checkLogin()) {
            return;
        }
        // Same rule as checkStaff, written inline: with no adviser chosen the toast is shown and
        // no request is sent.
        int staffId = 0;
        if (staff != null) {
            staffId = staff.getStaff_id();
        }
        if (staffId <= 0) {
            showToast(getResources().getString(R.string.toast_choice_staff));
        } else {
            showProgressDialog();
            // The order is sent with the goods id, a fixed 1 and the chosen staff id; the progress
            // dialog is hidden in both callbacks.
            MallApiImpl.getDefault().submitIntegralGoodsOrder(integralGoodsId, 1, staffId, new ApiResult() {
                @Override
                public void onApiSuccess(String flag, JSONObject result) {
                    hideProgressDialog();

                    // Both exits lead home: the dialog button does so at once, and MSG_GO_HOME
                    // does so after 3000 ms if the dialog is still showing.
                    dialog = DialogUtils.createOrderCompleteDialog(context,
                            getResources().getString(R.string.tips_car_goods_confirm_order), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The listener's dialog parameter shadows the field, so this
                                    // dismisses the dialog that was clicked.
                                    dialog.dismiss();
                                    Intent intent = new Intent(context, MainActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                    dialog.show();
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

    /**
     * 检测是否选择了服务顾问
     */
    private boolean checkStaff() {
        // Returns true only when staff exists and its staff id is above zero; otherwise it shows
        // the choose-adviser toast, so a staff id of 0 fails.
        boolean isOK = true;
        int staffId = 0;
        if (staff != null) {
            staffId = staff.getStaff_id();
        }
        if (staffId <= 0) {
            showToast(getResources().getString(R.string.toast_choice_staff));
            isOK = false;
        }
        return isOK;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_CHANGE_STORE:
                // Nothing changes unless the result is RESULT_OK and carries data; the returned
                // extras then overwrite the store's id, name, address and phone in place before
                // the block is redrawn.
                if (resultCode == RESULT_OK && data != null) {
                    store.setStoreId(data.getIntExtra("store_id", 0));
                    String storeName = data.getStringExtra("store_name");
                    store.setName(storeName);
                    String storeAddress = data.getStringExtra("address");
                    store.setAddress(storeAddress);
                    String storeTel = data.getStringExtra("staff_tel");
                    store.setPhone(storeTel);

                    setupStoreInfo();

                }
                break;
            case REQUEST_CODE_CHANGE_STAFF://选择服务顾问

                // The adviser is updated in place the same way; once the picker returns a staff id
                // above zero, session, dial and order all pass their staff check.
                if (resultCode == RESULT_OK && data != null) {
                    staff.setStaff_id(data.getIntExtra("staff_id", 0));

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
            default:
                break;
        }
        // super is called after the local handling, so the base class still receives every result.
        super.onActivityResult(requestCode, resultCode, data);
    }
}

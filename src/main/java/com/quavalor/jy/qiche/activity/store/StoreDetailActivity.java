/*
 * Shows one store: a header with an image slider, name, opening hours, score, comment count, phone
 * and navigation buttons, and a grid of service shortcuts, above a paged list of user comments.
 * onCreate reads the store id and type from the intent, builds the views, then requests the store
 * description; onApiSuccess fills the header, the first comments and the slider from that reply.
 * Pull-up loading advances page and fetches further comment pages, which come back through the
 * same onApiSuccess under a different flag. Grid taps open other screens chosen by label text. The
 * phone and navigation buttons do nothing until storeModel has been loaded.
 */
package com.quavalor.jy.qiche.activity.store;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavalor.jy.qiche.BaseActivity;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.activity.agency.BusinessAgentActivity;
import com.quavalor.jy.qiche.activity.goodsshop.CarGoodsActivity;
import com.quavalor.jy.qiche.activity.insurance.CarInsuranceActivity;
import com.quavalor.jy.qiche.activity.newcar.SelectBrandActivity;
import com.quavalor.jy.qiche.activity.repair.RepairOrderCommitActivity;
import com.quavalor.jy.qiche.activity.scoreshop.IntegralGoodsMallActivity;
import com.quavalor.jy.qiche.activity.takecare.TakeCareActivity;
import com.quavalor.jy.qiche.activity.usedcar.UsedCarActivity;
import com.quavalor.jy.qiche.adapter.CommentsAdapter;
import com.quavalor.jy.qiche.adapter.HomeMainFuctionAdapter;
import com.quavalor.jy.qiche.adapter.SlideAdapter;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.CommonApiImpl;
import com.quavalor.jy.qiche.core.api.StoreApiImpl;
import com.quavalor.jy.qiche.models.CommentModel;
import com.quavalor.jy.qiche.models.MainFunctionModel;
import com.quavalor.jy.qiche.models.NewsDetail;
import com.quavalor.jy.qiche.models.StoreModel;
import com.quavalor.jy.qiche.utils.CustomToast;
import com.quavalor.jy.qiche.utils.Logutil;
import com.quavalor.jy.qiche.view.MyGridView;
import com.quavalor.jy.qiche.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StoreDetailActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener, ApiResult, View.OnClickListener {
    private ViewPager pager;
    private ImageView ivPhone;
    private TextView tvImageNum;
    private TextView tvStoreName;
    private TextView tvOpenTime;
    private RelativeLayout rlGuide;
    private MyGridView gvOne;
    private TextView tvCommentNum;
    private TextView tvCommentScore;
    private XListView lvComments;


    private List<MainFunctionModel> mainFuctionModels;
    private SlideAdapter slideAdapter;
    private HomeMainFuctionAdapter homeMainFuctionAdapter;
    private CommentsAdapter commentsAdapter;
    private List<CommentModel> commentModels;

    /**
     * Type 1 selects the full grid of services; any other value selects the shorter second-hand
     * set.
     */
    private int storeType;
    private int storeId;
    private String storeShortName;
    private StoreModel storeModel;
    private Intent intent;
    /**
     * Number of slider images, used as the denominator of the "n/total" indicator.
     */
    private int adSize;
    /**
     * Last comment page requested; it starts at 0, so the first load-more asks for page 1.
     */
    private int page;

    private static final int REFRESH_ITEMS = 20;
    private List<NewsDetail> adLists;
    /**
     * Comment page count derived from the store's comment total; stays 0 until the store
     * description arrives.
     */
    private int maxPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_detail);
        intent = getIntent();
        commentModels = new ArrayList<CommentModel>();
        storeType = intent.getIntExtra("secondhand_store_type", 1);
        storeId = intent.getIntExtra("store_id", 0);
        if (intent.hasExtra("store_short_name")) {
            storeShortName = intent.getStringExtra("store_short_name");
        }
        initView();
        StoreApiImpl.getDefault().getStoreDesc(storeId, 5, this);
    }

    private void initTitle() {
        showBackView();
        showStatusView();
        showTitleView(storeShortName);
    }

    private void initView() {
        initTitle();
        // The header is inflated without a parent and added as a list header so it scrolls with
        // the comments; its child views are therefore found through view, not the activity.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_store_header, null);
        lvComments = (XListView) findViewById(R.id.lv_comments);
        lvComments.addHeaderView(view);
        adLists = new ArrayList<NewsDetail>();
        pager = (ViewPager) view.findViewById(R.id.pager);
        ivPhone = (ImageView) view.findViewById(R.id.iv_phone);
        tvImageNum = (TextView) view.findViewById(R.id.tv_image_num);
        tvStoreName = (TextView) view.findViewById(R.id.tv_store_name);
        tvOpenTime = (TextView) view.findViewById(R.id.tv_open_time);
        rlGuide = (RelativeLayout) view.findViewById(R.id.rl_guide);
        gvOne = (MyGridView) view.findViewById(R.id.gv_one);
        tvCommentNum = (TextView) view.findViewById(R.id.tv_comment_num);
        tvCommentScore = (TextView) view.findViewById(R.id.tv_comment_score);

        ivPhone.setOnClickListener(this);
        rlGuide.setOnClickListener(this);
        slideAdapter = new SlideAdapter(getSupportFragmentManager(), adLists);

        pager.setAdapter(slideAdapter);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // position is 0-based, so the first image shows "1/total", matching the text set
                // when the images arrive.
                tvImageNum.setText((position + 1) + "/" + adSize);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        String[] functions;
        int[] function_icons;
        // functions and function_icons are paired by index, so each icon array needs at least as
        // many entries as its string array.
        if (storeType == 1) {
            functions = getResources().getStringArray(R.array.main_functions2);
            function_icons = new int[]{R.mipmap.icon_newcar, R.mipmap.icon_takecare, R.mipmap.icon_repair, R.mipmap.icon_insurance, R.mipmap.icon_cargoods, R.mipmap.icon_scoreshop
                    , R.mipmap.icon_agency, R.mipmap.icon_secondcar};
        } else {
            functions = getResources().getStringArray(R.array.secondhand_store_functions);
            function_icons = new int[]{R.mipmap.icon_secondcar, R.mipmap.icon_scoreshop, R.mipmap.icon_agency, R.mipmap.icon_sellcar};
        }

        mainFuctionModels = new ArrayList<>();
        for (int i = 0; i < functions.length; i++) {
            MainFunctionModel mainFuctionModel = new MainFunctionModel();
            mainFuctionModel.setName(functions[i]);
            mainFuctionModel.setIconId(function_icons[i]);
            mainFuctionModels.add(mainFuctionModel);
        }


        homeMainFuctionAdapter = new HomeMainFuctionAdapter(this, mainFuctionModels);
        gvOne.setAdapter(homeMainFuctionAdapter);
        gvOne.setOnItemClickListener(this);
        commentsAdapter = new CommentsAdapter(this, commentModels);
        lvComments.setAdapter(commentsAdapter);
        // Only pull-up loading is enabled, which leaves onRefresh empty.
        lvComments.setPullRefreshEnable(false);
        lvComments.setPullLoadEnable(true);
        lvComments.setXListViewListener(this);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        Logutil.i("maxPage=" + maxPage);
        // page is incremented before the check, so once it passes maxPage later calls also end
        // here, stopping the footer after a second and toasting "no more".
        page++;
        if (page > maxPage) {
            lvComments.postDelayed(new Runnable() {
                @Override
                public void run() {
                    lvComments.stopLoadMore();
                }
            }, 1000);
            CustomToast.showToast(StoreDetailActivity.this, "没有更多信息了！");
        } else {
            // The reply arrives in onApiSuccess under "/query_store_comment".
            CommonApiImpl.getDefault().userStoreComment(storeId, page, REFRESH_ITEMS, this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = null;
        // The target screen is picked by the item's label text, so these literals have to match
        // the entries of the string arrays loaded in initView.
        if (mainFuctionModels.get(position).getName().equals("新车选购")) {
            intent = new Intent(this, SelectBrandActivity.class);
            intent.putExtra("secondhand_car_brand", 1);
        } else if (mainFuctionModels.get(position).getName().equals("汽车保养")) {
            intent = new Intent(this, TakeCareActivity.class);
        } else if (mainFuctionModels.get(position).getName().equals("维修预约")) {
            intent = new Intent(this, RepairOrderCommitActivity.class);
        } else if (mainFuctionModels.get(position).getName().equals("保险优惠")) {
            intent = new Intent(this, CarInsuranceActivity.class);
        } else if (mainFuctionModels.get(position).getName().equals("车品商城")) {
            // The two shop screens need the store's city id, so taps before the description has
            // loaded are ignored.
            if (storeModel == null) {
                return;
            }
            intent = new Intent(this, CarGoodsActivity.class);
            intent.putExtra("city_id", storeModel.getCityId());
        } else if (mainFuctionModels.get(position).getName().equals("积分商城")) {
            if (storeModel == null) {
                return;
            }
            intent = new Intent(this, IntegralGoodsMallActivity.class);
            intent.putExtra("city_id", storeModel.getCityId());
        } else if (mainFuctionModels.get(position).getName().equals("代办服务")) {
            intent = new Intent(this, BusinessAgentActivity.class);
        } else if (mainFuctionModels.get(position).getName().equals("二手汽车")) {
            intent = new Intent(this, UsedCarActivity.class);
        } else if (mainFuctionModels.get(position).getName().equals("我要卖车")) {
            intent = new Intent(this, CommitCarInfoActivity.class);
        }
        // Every launched screen receives the store id alongside any extras set above.
        intent.putExtra("store_id", storeId);
        startActivity(intent);
    }

    @Override
    public void onApiSuccess(String flag, JSONObject result) {
        Gson gson = new Gson();
        switch (flag) {
            case "/get_store_desc":
                // The whole reply body is mapped onto StoreModel by Gson field names.
                storeModel = gson.fromJson(result.toString(), StoreModel.class);

                tvStoreName.setText(storeModel.getName());
                tvOpenTime.setText(getResources().getString(R.string.open_time, (storeModel.getOpen_time() + " - " + storeModel.getClose_time())));
                tvCommentScore.setText(getResources().getString(R.string.score2, storeModel.getScore()));
                tvCommentNum.setText(getResources().getString(R.string.comment, storeModel.getComment_num()));
                // Converting to float before dividing keeps the fraction for ceil: 45 comments
                // over 20 per page gives 2.25, so maxPage is 3.
                maxPage = (int) Math.ceil(Float.valueOf(storeModel.getComment_num()) / REFRESH_ITEMS);
                // The description reply carries an initial batch of comments that fills the list
                // before any paging.
                if (storeModel.getList_comment() != null && storeModel.getList_comment().size() > 0) {
                    commentModels.addAll(storeModel.getList_comment());
                    commentsAdapter.notifyDataSetChanged();
                }

                if (storeModel.getList_img() != null && storeModel.getList_img().size() > 0) {
                    adSize = storeModel.getList_img().size();
                    tvImageNum.setText("1" + "/" + adSize);

                    // Each image becomes a slide that carries its own index and the shared list of
                    // all full-size URLs, which is complete only once the loop ends, hence the
                    // second pass.
                    ArrayList<String> strUrl = new ArrayList<String>();
                    for (int i = 0; i < storeModel.getList_img().size(); i++) {
                        NewsDetail newsDetail = new NewsDetail();
                        newsDetail.setImg(storeModel.getList_img().get(i).getImg());
                        newsDetail.setThumb(storeModel.getList_img().get(i).getImg_thumb());
                        newsDetail.setShow(true);
                        newsDetail.setIndex(i);
                        strUrl.add(storeModel.getList_img().get(i).getImg());
                        adLists.add(newsDetail);
                    }
                    for (int j = 0; j < adLists.size(); j++) {
                        adLists.get(j).setStrUrl(strUrl);
                    }
                    slideAdapter.notifyDataSetChanged();
                }
                break;
            case "/query_store_comment":
                List<CommentModel> comments = gson.fromJson(result.optString("list_comment"), new TypeToken<List<CommentModel>>() {
                }.getType());
                // An empty page leaves the list unchanged and skips stopLoadMore.
                if (comments != null && comments.size() > 0) {
                    lvComments.stopLoadMore();
                    // Page 1 replaces rather than appends, dropping the batch that came with the
                    // store description so those comments are not shown twice.
                    if (page == 1) {
                        commentModels.clear();
                    }
                    commentModels.addAll(comments);
                    commentsAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void onApiFailure(String flag, int code, String error) {
        CustomToast.showToast(this, error);
        // Rolling page back means the next load-more asks for the same page again.
        if ("/query_store_comment".equals(flag)) {
            lvComments.stopLoadMore();
            page--;
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons need the loaded store's phone or coordinates.
        if (storeModel == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_phone:
                if (!TextUtils.isEmpty(storeModel.getPhone())) {
                    new AlertDialog.Builder(this)
                            .setMessage(storeModel.getPhone())
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // ACTION_DIAL only opens the dialer with the number filled in; the
                            // user still places the call.
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            Uri data = Uri.parse("tel:" + storeModel.getPhone());
                            intent.setData(data);
                            startActivity(intent);
                        }
                    }).create().show();

                }
                break;
            case R.id.rl_guide:
                // The map screen receives the store's coordinates as extras.
                Intent intent = new Intent(this, StoreNavigationActivity.class);
                intent.putExtra("latitude", storeModel.getLatitude());
                intent.putExtra("longitude", storeModel.getLongitude());
                startActivity(intent);
                break;
        }
    }
}

/*
 * Builds the home screen: a rotating banner pager above three grids for the fixed main functions,
 * the goods categories and the recommended goods. onCreateView inflates the layout and wires the
 * views, creates empty lists, requests the homepage data and then binds adapters to those same
 * list objects. onApiSuccess later fills the lists in place and notifies the adapters, so the
 * adapters only see new data if the list objects are kept and not replaced. A Handler message with
 * what 0 moves the banner on every 5000 ms and reposts itself; onResume and lifting a finger
 * restart it, while onStop and dragging cancel it. Grid taps and clicks open the matching
 * activities, some only after checkLogin passes.
 */
package com.quavalor.jy.qiche.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavalor.jy.qiche.BaseFragment;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.activity.agency.BusinessAgentActivity;
import com.quavalor.jy.qiche.activity.goodsshop.CarGoodsActivity;
import com.quavalor.jy.qiche.activity.goodsshop.CarGoodsDetailActivity;
import com.quavalor.jy.qiche.activity.illegal.IllegalQueryActivity;
import com.quavalor.jy.qiche.activity.insurance.CarInsuranceActivity;
import com.quavalor.jy.qiche.activity.newcar.SelectBrandActivity;
import com.quavalor.jy.qiche.activity.repair.RepairOrderCommitActivity;
import com.quavalor.jy.qiche.activity.scoreshop.IntegralGoodsMallActivity;
import com.quavalor.jy.qiche.activity.takecare.TakeCareActivity;
import com.quavalor.jy.qiche.activity.usedcar.UsedCarActivity;
import com.quavalor.jy.qiche.activity.user.MessageListActivity;
import com.quavalor.jy.qiche.adapter.HomeCategoryAdapter;
import com.quavalor.jy.qiche.adapter.HomeMainFuctionAdapter;
import com.quavalor.jy.qiche.adapter.HomeRecommendAdapter;
import com.quavalor.jy.qiche.adapter.SlideAdapter2;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.SystemApiImpl;
import com.quavalor.jy.qiche.models.HomepageModel;
import com.quavalor.jy.qiche.models.MainFunctionModel;
import com.quavalor.jy.qiche.models.NewsDetail;
import com.quavalor.jy.qiche.models.TitleAction;
import com.quavalor.jy.qiche.utils.CustomToast;
import com.quavalor.jy.qiche.view.MyGridView;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener, ApiResult {

    /**
     * Positions in the first grid. They follow the order of the icons built in initData and of the
     * main_functions string array, so reordering one means reordering the others.
     */
    private final int NEWCAR = 0;
    private final int TAKECARE = 1;
    private final int REPAIR = 2;
    private final int INSURANCE = 3;
    private final int ILLEGAL = 4;
    private final int SCORE = 5;
    private final int AGENCY = 6;
    private final int SECONDCAR = 7;

    private ViewPager pager;
    private CirclePageIndicator indicator;
    private MyGridView gvOne;
    private MyGridView gvTwo;
    private MyGridView gvThree;
    private TextView action;
    private RelativeLayout rlCarGoods;
    /**
     * Banner page currently shown. The page-change listener and the handler both write it, so
     * auto-advance continues from wherever a manual swipe left off.
     */
    private int currentIndex;

    private SlideAdapter2 slideAdapter;
    private HomeMainFuctionAdapter homeMainFuctionAdapter;
    private HomeCategoryAdapter homeCategoryAdapter;
    private HomeRecommendAdapter homeRecommendAdapter;

    /**
     * Every list is handed to its adapter in initData and later filled in place by onApiSuccess.
     */
    private List<MainFunctionModel> mainFuctionModels;
    private List<HomepageModel.CateListEntity> cateListEntityList;
    private List<HomepageModel.RecommandListEntity> recommandListEntityList;
    private List<NewsDetail> newsDetails;

    /**
     * Created without a Looper argument, so it runs on the thread that constructs the fragment,
     * normally the main thread, and may therefore update views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Moves one page forward and wraps to 0 after the last page: with 3 banners
                    // the index runs 0, 1, 2, 0. With no banners size() - 1 is -1, so neither
                    // branch matches and the message is only reposted.
                    if (currentIndex < newsDetails.size() - 1) {
                        currentIndex++;
                        indicator.setCurrentItem(currentIndex);
                    } else if (currentIndex == newsDetails.size() - 1) {
                        currentIndex = 0;
                        indicator.setCurrentItem(currentIndex);
                    }

                    // Reposting keeps the rotation going until removeMessages(0) cancels it.
                    Message m = mHandler.obtainMessage(0);
                    mHandler.sendMessageDelayed(m, 5000);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home, container, false);
        initView();
        newsDetails = new ArrayList<>();
        cateListEntityList = new ArrayList<>();
        recommandListEntityList = new ArrayList<>();
        // The request is sent before initData creates the adapters. Its result is written into the
        // three lists created just above.
        SystemApiImpl.getDefault().getHomepage(this);
        initData();
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels the pending advance so no banner change fires while the fragment is stopped.
        mHandler.removeMessages(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removing first leaves exactly one pending message, so repeated resumes do not make the
        // banner rotate faster.
        mHandler.removeMessages(0);
        Message m = mHandler.obtainMessage(0);
        mHandler.sendMessageDelayed(m, 5000);
    }

    //初始化Title
    private void initTitle() {
        showStatusView();
        showTitleView(getResources().getString(R.string.app_name));
        action = showAction(new TitleAction(0));
        // Title-bar action clicks go to onClick.
        action.setOnClickListener(this);
    }

    private void initView() {
        initTitle();
        pager = (ViewPager) view.findViewById(R.id.pager);
        indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
        gvOne = (MyGridView) view.findViewById(R.id.gv_one);
        gvTwo = (MyGridView) view.findViewById(R.id.gv_two);
        gvThree = (MyGridView) view.findViewById(R.id.gv_three);

        rlCarGoods = (RelativeLayout) view.findViewById(R.id.rl_car_goods);
        rlCarGoods.setOnClickListener(this);

        gvOne.setOnItemClickListener(this);
        gvTwo.setOnItemClickListener(this);
        gvThree.setOnItemClickListener(this);
    }

    private void initData() {
        // The adapter holds newsDetails itself, so adding to that list and calling
        // notifyDataSetChanged is enough to update the pager.
        slideAdapter = new SlideAdapter2(getChildFragmentManager(), newsDetails);

        pager.setAdapter(slideAdapter);

        indicator.setViewPager(pager);

        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Dragging cancels the auto-advance. Lifting or cancelling the touch restarts the
                // full 5000 ms wait, so the banner does not jump right after a manual swipe.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        mHandler.removeMessages(0);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mHandler.removeMessages(0);
                        Message m = mHandler.obtainMessage(0);
                        mHandler.sendMessageDelayed(m, 5000);
                        break;
                }

                // Returning false leaves the events unconsumed, so the ViewPager still receives
                // them and scrolls.
                return false;
            }
        });

        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentIndex in step with manual swipes, so the next automatic step starts
                // from the page the user chose.
                currentIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        String[] functions = getResources().getStringArray(R.array.main_functions);
        int[] function_icons = new int[]{R.mipmap.icon_newcar,
                R.mipmap.icon_takecare,
                R.mipmap.icon_repair,
                R.mipmap.icon_insurance,
                R.mipmap.icon_peccancy,
                R.mipmap.icon_scoreshop,
                R.mipmap.icon_agency,
                R.mipmap.icon_secondcar};

        mainFuctionModels = new ArrayList<>();
        // Pairs each label with the icon at the same index. main_functions must have at most eight
        // entries, or function_icons[i] throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < functions.length; i++) {
            MainFunctionModel model = new MainFunctionModel();
            model.setName(functions[i]);
            model.setIconId(function_icons[i]);
            mainFuctionModels.add(model);
        }

        //主要功能
        homeMainFuctionAdapter = new HomeMainFuctionAdapter(getActivity(), mainFuctionModels);
        gvOne.setAdapter(homeMainFuctionAdapter);

        //酷车品类
        homeCategoryAdapter = new HomeCategoryAdapter(getActivity(), cateListEntityList);
        gvTwo.setAdapter(homeCategoryAdapter);

        //新品推荐
        homeRecommendAdapter = new HomeRecommendAdapter(getActivity(), recommandListEntityList);
        gvThree.setAdapter(homeRecommendAdapter);
    }

    private void gvOneClick(int position) {
        switch (position) {
            // Opens the brand picker with secondhand_car_brand set to 1.
            case NEWCAR:
                Intent intent = new Intent(getActivity(), SelectBrandActivity.class);
                intent.putExtra("secondhand_car_brand", 1);
                startActivity(intent);
                break;
            case TAKECARE:
                // When checkLogin fails, the login-gated entries return without navigating.
                // NEWCAR, ILLEGAL, SCORE and SECONDCAR open without a login check.
                if (!checkLogin()) return;
                startActivity(new Intent(getActivity(), TakeCareActivity.class));
                break;
            case REPAIR:
                if (!checkLogin()) return;
                startActivity(new Intent(getActivity(), RepairOrderCommitActivity.class));
                break;
            case INSURANCE:
                if (!checkLogin()) return;
                startActivity(new Intent(getActivity(), CarInsuranceActivity.class));
                break;
            case ILLEGAL:
                startActivity(new Intent(getActivity(), IllegalQueryActivity.class));
                break;
            case SCORE:
                startActivity(new Intent(getActivity(), IntegralGoodsMallActivity.class));
                break;
            case AGENCY:
                if (!checkLogin()) return;
                startActivity(new Intent(getActivity(), BusinessAgentActivity.class));
                break;
            case SECONDCAR:
                Intent intent1 = new Intent(getActivity(), UsedCarActivity.class);
                startActivity(intent1);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // All three grids share this listener, so the tapped grid's id selects the branch.
        switch (parent.getId()) {
            case R.id.gv_one:
                gvOneClick(position);
                break;
            case R.id.gv_two:
                Intent intent1 = new Intent(getActivity(), CarGoodsActivity.class);
                // The position indexes the same list the category adapter displays, so the tapped
                // cell's cate_id is the one sent on.
                intent1.putExtra("cate_id", cateListEntityList.get(position).getCate_id());
                startActivity(intent1);
                break;
            case R.id.gv_three:
                Intent intent2 = new Intent(getActivity(), CarGoodsDetailActivity.class);
                intent2.putExtra("goods_id", recommandListEntityList.get(position).getGoods_id());
                startActivity(intent2);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_car_goods:
                startActivity(new Intent(getActivity(), CarGoodsActivity.class));
                break;
            case R.id.action:
                if (!checkLogin())
                    return;
                startActivity(new Intent(getActivity(), MessageListActivity.class));
                break;
        }
    }

    @Override
    public void onApiSuccess(String flag, JSONObject result) {
        // Each section is read with optString, so a missing key yields an empty string instead of
        // a JSONException.
        Gson gson = new Gson();
        List<NewsDetail> data1 = gson.fromJson(result.optString("ad_list"),
                new TypeToken<List<NewsDetail>>() {
                }.getType());
        List<HomepageModel.CateListEntity> data2 = gson.fromJson(result.optString("cate_list"),
                new TypeToken<List<HomepageModel.CateListEntity>>() {
                }.getType());
        List<HomepageModel.RecommandListEntity> data3 = gson.fromJson(result.optString("recommand_list"),
                new TypeToken<List<HomepageModel.RecommandListEntity>>() {
                }.getType());

        // A null or empty section leaves its list and adapter unchanged, so one missing section
        // does not clear the others.
        if (data1 != null && data1.size() > 0) {
            newsDetails.addAll(data1);
            slideAdapter.notifyDataSetChanged();
        }

        if (data2 != null && data2.size() > 0) {
            cateListEntityList.addAll(data2);
            homeCategoryAdapter.notifyDataSetChanged();
        }

        if (data3 != null && data3.size() > 0) {
            recommandListEntityList.addAll(data3);
            homeRecommendAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onApiFailure(String flag, int code, String error) {
        // Shows the error text as a toast. Anything already loaded stays on screen.
        CustomToast.showToast(getActivity(), error);
    }
}

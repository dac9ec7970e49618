/*
 * Lets the user narrow a goods list by city, store, goods type and a numeric range, then hands the
 * choices to the host activity as a Bundle. Starting values come from the fragment arguments, and
 * a nonzero city or store id there locks that picker. The int field page tracks which of four
 * panels shows: 0 is the filter form, and 1 to 3 are the city, store and goods-type grids. Each
 * grid is filled by its own API call, with an "all" entry of id 0 put first. A grid tap stores the
 * chosen model, shows its name and returns to the form; OK checks the range and calls the
 * ActionListener.
 */
package com.quavalor.jy.qiche.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.ZZBaseFragment;
import com.quavalor.jy.qiche.adapter.FBaseAdapter;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.CommonApiImpl;
import com.quavalor.jy.qiche.core.api.MallApiImpl;
import com.quavalor.jy.qiche.core.api.StoreApiImpl;
import com.quavalor.jy.qiche.models.CityModel;
import com.quavalor.jy.qiche.models.GoodsTypeModel;
import com.quavalor.jy.qiche.models.StoreShortModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Clicks on the back icon, the picker rows, reset and OK all go to onClick, which switches on the
 * view id.
 */
public class GoodsFilterFragment extends ZZBaseFragment implements View.OnClickListener{

    private View contentView;

    private boolean isIntegralGoods = false; //是否是积分商品
    /**
     * These start as the argument values; doBtnOk overwrites them with the picked ids, and
     * doBtnReset restores them from the arguments.
     */
    private int cityId; //城市ID
    private int storeId; //店铺ID
    private int goodsType; //商品类别

    private TextView tvFilterTitle; //标题
    private ImageView ivBack; //返回图标
    private EditText etMinScore; //最小积分
    private EditText etMaxScore; //最大积分
    private LinearLayout llFilter; //过滤条件
    private GridView gvCity; //城市
    private GridView gvStore; //店铺
    private GridView gvGoodsType; //商品类型
    private TextView tvCityName; //城市名称
    private TextView tvStoreName; //店铺名称
    private TextView tvGoodsTypeName; //商品类型名称

    /**
     * Each is replaced by a new instance whenever its list is reloaded, so item clicks read from
     * the latest list.
     */
    private CityAdapter cityAdapter; //城市适配器
    private StoreAdapter storeAdapter; //店铺适配器
    private GoodsTypeAdapter goodsTypeAdapter; //商品类别适配器

    /**
     * Null until the user taps a grid item; while null, doBtnOk sends the matching id field
     * unchanged.
     */
    private CityModel cityModel; //城市对像
    private StoreShortModel storeShortModel; //店铺对像
    private GoodsTypeModel goodsTypeModel; //商品类型对像

    private ActionListener listener; //事件监听接口
    /**
     * Which panel shows: 0 the form, 1 the city grid, 2 the store grid, 3 the goods-type grid; set
     * by the choice methods and reset to 0 by doFilterBack.
     */
    private int page;



    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept across view recreation, so it is first detached from any old
        // parent, because a view that still has a parent cannot be added to a new container.
        if (contentView != null) {
            ViewGroup vp = (ViewGroup) contentView.getParent();
            if (vp != null) {
                vp.removeView(contentView);
            }
        } else {
            // Inflated with no parent; the container attaches the returned view.
            contentView = inflater.inflate(R.layout.fragment_goods_filter, null, false);
        }

        // Order matters: initBase must run before initView, which reads isIntegralGoods, cityId
        // and storeId to set hints and lock pickers, and initView must run before initData, whose
        // calls use the grids.
        initBase();
        initView(contentView);
        initData();
        showContent();
        return contentView;
    }

    /**
     * 初始化基础
     */
    private void initBase () {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing keys fall back to false or 0, and 0 means no fixed value.
            isIntegralGoods = bundle.getBoolean("integral_goods", false);
            cityId = bundle.getInt("city_id", 0);
            storeId = bundle.getInt("store_id", 0);
            goodsType = bundle.getInt("goods_type", 0);
        }
    }

    /**
     * 初始化视图
     * @param view 视图对像
     */
    private void initView (View view) {

        tvFilterTitle = (TextView) view.findViewById(R.id.tv_filter_title);
        tvFilterTitle.setText(R.string.title_filter);

        TextView tvCustomRange = (TextView) view.findViewById(R.id.tv_custom_range);
        etMinScore = (EditText) view.findViewById(R.id.et_min_score);
        etMaxScore = (EditText) view.findViewById(R.id.et_max_score);

        // In integral mode the shared min/max fields are relabelled as a score range; otherwise
        // the layout's own texts stay and doBtnOk sends them as a price range.
        if (isIntegralGoods) {
            tvCustomRange.setText(R.string.label_score_range);
            etMinScore.setHint(R.string.hint_min_score);
            etMaxScore.setHint(R.string.hint_max_score);
        }

        etMinScore = (EditText) view.findViewById(R.id.et_min_score);
        etMaxScore = (EditText) view.findViewById(R.id.et_max_score);

        tvCityName = (TextView) view.findViewById(R.id.tv_city_name);
        tvStoreName = (TextView) view.findViewById(R.id.tv_store_name);
        tvGoodsTypeName = (TextView) view.findViewById(R.id.tv_goods_type_name);

        llFilter = (LinearLayout) view.findViewById(R.id.ll_filter);

        gvCity = (GridView) view.findViewById(R.id.gv_city);
        gvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the inserted all entry with id 0, so tapping it selects no
                // specific city.
                cityModel = (CityModel) cityAdapter.getItem(position);
                tvCityName.setText(cityModel.getCityName());
                doFilterBack();
            }
        });

        gvStore = (GridView) view.findViewById(R.id.gv_store);
        gvStore.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The picked store also feeds getCityList, which asks for cities of this store's
                // id the next time the city picker opens.
                storeShortModel = (StoreShortModel) storeAdapter.getItem(position);
                tvStoreName.setText(storeShortModel.getShort_name());
                doFilterBack();
            }
        });

        gvGoodsType = (GridView) view.findViewById(R.id.gv_goods_type);
        gvGoodsType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                goodsTypeModel = (GoodsTypeModel) goodsTypeAdapter.getItem(position);
                tvGoodsTypeName.setText(goodsTypeModel.getName());
                doFilterBack();
            }
        });

        ivBack = (ImageView) view.findViewById(R.id.iv_filter_back);
        ivBack.setOnClickListener(this);

        view.findViewById(R.id.tv_filter_action).setOnClickListener(this);
        // A city fixed by the caller disables the row and attaches no listener, so its picker
        // cannot be opened; the store row below follows the same rule.
        if (cityId == 0) {
            view.findViewById(R.id.ll_city_choice).setOnClickListener(this);
        } else {
            view.findViewById(R.id.ll_city_choice).setEnabled(false);
            view.findViewById(R.id.ll_city_choice).setClickable(false);
        }
        if (storeId == 0) {
            view.findViewById(R.id.ll_store_choice).setOnClickListener(this);
        } else {
            view.findViewById(R.id.ll_store_choice).setEnabled(false);
            view.findViewById(R.id.ll_store_choice).setClickable(false);
        }
        // Integral goods have no goods-type filter, so the row is hidden and doBtnOk leaves
        // goods_type out of the Bundle.
        if (isIntegralGoods) {
            view.findViewById(R.id.ll_goods_type_choice).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.ll_goods_type_choice).setOnClickListener(this);
        }
        view.findViewById(R.id.tv_reset).setOnClickListener(this);
        view.findViewById(R.id.tv_ok).setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData () {
        // Each call creates a fresh adapter and starts its request; the results arrive later in
        // callbacks.
        getCityList();
        getStoreList();
        getGoodsTypeList();
    }

    /**
     * 获取城市列表
     */
    private void getCityList () {
        // The new adapter is set before the request, so the grid is empty until the callback fills
        // it, and opening the picker again discards the previous list.
        cityAdapter = new CityAdapter(context);
        gvCity.setAdapter(cityAdapter);
        // Shadows the field: cities are requested for the currently picked store, or for 0 when
        // none is picked.
        int storeId = 0;
        if (storeShortModel != null) {
            storeId = storeShortModel.getStoreId();
        }
        CommonApiImpl.getDefault().getCityList(storeId, new ApiResult() {
            @Override
            public void onApiSuccess(String flag, JSONObject result) {
                JSONArray data = result.optJSONArray("d");
                // A missing or empty array leaves the new adapter with no items, not even the all
                // entry.
                if (data != null && data.length() > 0) {
                    Type type = new TypeToken<List<CityModel>>(){}.getType();
                    Gson gson = new Gson();
                    ArrayList<CityModel> cityModels = gson.fromJson(data.toString(), type);
                    // This only shows the name of a caller-fixed city; cityModel stays null, so
                    // doBtnOk keeps sending cityId.
                    if (cityId > 0) {
                        for (CityModel cityModel : cityModels) {
                            if (cityId == cityModel.getCityId()) {
                                tvCityName.setText(cityModel.getCityName());
                                break;
                            }
                        }
                    }
                    // The all entry is inserted at index 0 after the lookup, so each grid position
                    // is one more than the item's index in the response.
                    CityModel cityModel = new CityModel();
                    cityModel.setCityId(0);
                    cityModel.setCityName(context.getResources().getString(R.string.all));
                    cityModels.add(0, cityModel);
                    cityAdapter.setItems(cityModels);
                }
            }

            @Override
            public void onApiFailure(String flag, int e, String msg) {
                // On failure the grid still offers all, so the user can clear the choice.
                ArrayList<CityModel> cityModels = new ArrayList<>();
                CityModel cityModel = new CityModel();
                cityModel.setCityId(0);
                cityModel.setCityName(context.getResources().getString(R.string.all));
                cityModels.add(0, cityModel);
                cityAdapter.setItems(cityModels);
            }
        });
    }

    /**
     * 获取店铺列表
     */
    private void getStoreList () {
        storeAdapter = new StoreAdapter(context);
        gvStore.setAdapter(storeAdapter);
        // Stores are requested for the currently picked city, or for 0 when none is picked; the
        // two string arguments are passed as they are.
        int cityId = 0;
        if (cityModel != null) {
            cityId = cityModel.getCityId();
        }
        StoreApiImpl.getDefault().getShortStoreList(cityId, "1", "1", new ApiResult() {
            @Override
            public void onApiSuccess(String flag, JSONObject result) {
                JSONArray data = result.optJSONArray("d");
                if (data != null && data.length() > 0) {
                    Type type = new TypeToken<List<StoreShortModel>>(){}.getType();
                    Gson gson = new Gson();
                    ArrayList<StoreShortModel> storeShortModels = gson.fromJson(data.toString(), type);
                    // As with cities, a caller-fixed store only gets its name shown here.
                    if (storeId > 0) {
                        for (StoreShortModel storeShortModel : storeShortModels) {
                            if (storeId == storeShortModel.getStoreId()) {
                                tvStoreName.setText(storeShortModel.getShort_name());
                                break;
                            }
                        }
                    }
                    StoreShortModel storeShortModel = new StoreShortModel();
                    storeShortModel.setStoreId(0);
                    storeShortModel.setShort_name(context.getResources().getString(R.string.all));
                    storeShortModels.add(0, storeShortModel);
                    storeAdapter.setItems(storeShortModels);
                }
            }

            @Override
            public void onApiFailure(String flag, int e, String msg) {
                ArrayList<StoreShortModel> storeShortModels = new ArrayList<>();
                StoreShortModel storeShortModel = new StoreShortModel();
                storeShortModel.setStoreId(0);
                storeShortModel.setShort_name(context.getResources().getString(R.string.all));
                storeShortModels.add(0, storeShortModel);
                storeAdapter.setItems(storeShortModels);
            }
        });
    }

    /**
     * 获取商品类型列表
     */
    private void getGoodsTypeList () {
        goodsTypeAdapter = new GoodsTypeAdapter(context);
        gvGoodsType.setAdapter(goodsTypeAdapter);
        // The category request takes no city or store, so this list does not depend on the other
        // picks.
        MallApiImpl.getDefault().getGoodsCategoryList(new ApiResult() {
            @Override
            public void onApiSuccess(String flag, JSONObject result) {
                JSONArray data = result.optJSONArray("d");
                if (data != null && data.length() > 0) {
                    Type type = new TypeToken<List<GoodsTypeModel>>(){}.getType();
                    Gson gson = new Gson();
                    ArrayList<GoodsTypeModel> goodsTypeModels = gson.fromJson(data.toString(), type);
                    // goodsType is the argument value or the last id sent by OK, and a match only
                    // sets the label.
                    if (goodsType > 0) {
                        for (GoodsTypeModel goodsTypeModel : goodsTypeModels) {
                            if (goodsType == goodsTypeModel.getId()) {
                                tvGoodsTypeName.setText(goodsTypeModel.getName());
                                break;
                            }
                        }
                    }
                    GoodsTypeModel goodsTypeModel = new GoodsTypeModel();
                    goodsTypeModel.setId(0);
                    goodsTypeModel.setName(context.getResources().getString(R.string.all));
                    goodsTypeModels.add(0, goodsTypeModel);
                    goodsTypeAdapter.setItems(goodsTypeModels);
                }
            }

            @Override
            public void onApiFailure(String flag, int e, String msg) {
                ArrayList<GoodsTypeModel> goodsTypeModels = new ArrayList<>();
                GoodsTypeModel goodsTypeModel = new GoodsTypeModel();
                goodsTypeModel.setId(0);
                goodsTypeModel.setName(context.getResources().getString(R.string.all));
                goodsTypeModels.add(0, goodsTypeModel);
                goodsTypeAdapter.setItems(goodsTypeModels);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Rows whose listener was not attached in initView never reach this switch.
        switch (view.getId()) {
            case R.id.iv_filter_back:
                doFilterBack();
                break;
            case R.id.ll_city_choice:
                doCityChoice();
                break;
            case R.id.ll_store_choice:
                doStoreChoice();
                break;
            case R.id.tv_reset:
                doBtnReset();
                break;
            case R.id.tv_ok:
                doBtnOk();
                break;
            case R.id.ll_goods_type_choice:
                doGoodsTypeChoice();
                break;
        }
    }

    /**
     * 过滤条件返回
     */
    private void doFilterBack () {
        // At page 0 nothing happens. Each branch hides only its own grid before bringing back the
        // form, so it has to match the grid that the choice method showed.
        if (page == 1) {
            //城市列表
            page = 0;
            tvFilterTitle.setText(R.string.title_filter);
            llFilter.setVisibility(View.VISIBLE);
            gvCity.setVisibility(View.GONE);
            ivBack.setVisibility(View.GONE);
        } else if (page == 2) {
            //店铺列表
            page = 0;
            tvFilterTitle.setText(R.string.title_filter);
            llFilter.setVisibility(View.VISIBLE);
            gvStore.setVisibility(View.GONE);
            ivBack.setVisibility(View.GONE);
        } else if (page == 3) {
            //商品类型列表
            page = 0;
            tvFilterTitle.setText(R.string.title_filter);
            llFilter.setVisibility(View.VISIBLE);
            gvGoodsType.setVisibility(View.GONE);
            ivBack.setVisibility(View.GONE);
        }
    }

    /**
     * 选择城市
     */
    private void doCityChoice () {
        // The city list is reloaded on each visit, so a store picked since the last visit narrows
        // the cities.
        page = 1;
        tvFilterTitle.setText(R.string.title_filter_city);
        llFilter.setVisibility(View.GONE);
        gvCity.setVisibility(View.VISIBLE);
        ivBack.setVisibility(View.VISIBLE);
        getCityList();
    }

    /**
     * 选择店铺
     */
    private void doStoreChoice () {
        // The store list is reloaded on each visit, so it follows the currently picked city.
        page = 2;
        tvFilterTitle.setText(R.string.title_filter_store);
        llFilter.setVisibility(View.GONE);
        gvStore.setVisibility(View.VISIBLE);
        ivBack.setVisibility(View.VISIBLE);
        getStoreList();
    }

    /**
     * 选择商品类型
     */
    private void doGoodsTypeChoice () {
        page = 3;
        tvFilterTitle.setText(R.string.title_filter_goods_type);
        llFilter.setVisibility(View.GONE);
        gvGoodsType.setVisibility(View.VISIBLE);
        ivBack.setVisibility(View.VISIBLE);
        getGoodsTypeList();
    }

    /**
     * 重置
     */
    private void doBtnReset () {
        etMinScore.setText("");
        etMaxScore.setText("");
        // The selections are cleared and the ids return to the caller's values, so a city or
        // store fixed by the caller is still sent, and the goods type goes back to all.
        initBase();
        goodsType = 0;
        cityModel = null;
        tvCityName.setText(R.string.label_all);
        storeShortModel = null;
        tvStoreName.setText(R.string.label_all);
        goodsTypeModel = null;
        tvGoodsTypeName.setText(R.string.label_all);
    }

    /**
     * 确定
     */
    private void doBtnOk () {
        // Without a host that implements ActionListener, OK does nothing.
        if (listener != null) {
            String sMinScore = etMinScore.getText().toString();
            String sMaxScore = etMaxScore.getText().toString();
            int minScore = 0;
            int maxScore = 0;

            // The range is parsed only when both fields are filled; with either one empty, both
            // bounds are sent as 0. For example, min 100 and max 50 fails the check below and
            // shows a toast, while 50 and 100 pass.
            if (!TextUtils.isEmpty(sMinScore) && !TextUtils.isEmpty(sMaxScore)) {
                // Integer.valueOf throws NumberFormatException on text that is not a whole number
                // or is outside the int range, such as 3000000000; that ends with a toast and
                // nothing is sent.
                try {
                    minScore = Integer.valueOf(sMinScore);
                    maxScore = Integer.valueOf(sMaxScore);
                } catch (NumberFormatException e) {
                    showToast("请输入正确的积分");
                    return;
                }
                if (minScore > maxScore) {
                    showToast("最小积分不能大于最大积分");
                    return;
                }
            }
            // A picked model overrides the id, so picking the all entry sends 0.
            if (cityModel != null) {
                cityId = cityModel.getCityId();
            }
            if (storeShortModel != null) {
                storeId = storeShortModel.getStoreId();
            }
            // Integral mode sends min_score and max_score; otherwise the same two numbers go out
            // as min_price and max_price, together with goods_type.
            Bundle bundle = new Bundle();
            bundle.putInt("city_id", cityId);
            bundle.putInt("store_id", storeId);
            if (isIntegralGoods) {
                bundle.putInt("min_score", minScore);
                bundle.putInt("max_score", maxScore);
            } else {
                if (goodsTypeModel != null) {
                    goodsType = goodsTypeModel.getId();
                }
                bundle.putInt("goods_type", goodsType);
                bundle.putInt("min_price", minScore);
                bundle.putInt("max_price", maxScore);
            }
            listener.onGoodsFilter(bundle);
        }
    }

    /**
     * Renders each city as an item_filter_city cell labelled with its name; the holder kept in the
     * view's tag saves repeated findViewById calls on recycled cells.
     */
    private class CityAdapter extends FBaseAdapter<CityModel> {

        public CityAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_filter_city, parent, false);
                holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.tvLabel = (TextView) convertView.findViewById(R.id.tv_label);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            CityModel cityModel = (CityModel) getItem(position);
            holder.tvLabel.setText(cityModel.getCityName());

            return convertView;
        }

        private class ViewHolder {
            ImageView ivIcon;
            TextView tvLabel;
        }
    }

    /**
     * Same holder pattern as CityAdapter, with item_filter_store cells labelled by the store's
     * short name.
     */
    private class StoreAdapter extends FBaseAdapter<StoreShortModel> {

        public StoreAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_filter_store, parent, false);
                holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.tvLabel = (TextView) convertView.findViewById(R.id.tv_label);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            StoreShortModel storeShortModel = (StoreShortModel) getItem(position);
            holder.tvLabel.setText(storeShortModel.getShort_name());

            return convertView;
        }

        private class ViewHolder {
            ImageView ivIcon;
            TextView tvLabel;
        }
    }

    /**
     * Same holder pattern, labelled by the goods-type name and reusing the store cell layout.
     */
    private class GoodsTypeAdapter extends FBaseAdapter<GoodsTypeModel> {

        public GoodsTypeAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_filter_store, parent, false);
                holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.tvLabel = (TextView) convertView.findViewById(R.id.tv_label);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            GoodsTypeModel goodsTypeModel = (GoodsTypeModel) getItem(position);
            holder.tvLabel.setText(goodsTypeModel.getName());

            return convertView;
        }

        private class ViewHolder {
            ImageView ivIcon;
            TextView tvLabel;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // listener is set only when the host activity implements ActionListener; otherwise it
        // stays null.
        if (activity instanceof ActionListener) {
            listener = (GoodsFilterFragment.ActionListener) activity;
        }
    }

    /**
     * The host activity implements this to get the filter Bundle with city_id and store_id, plus
     * either min_score and max_score or goods_type, min_price and max_price.
     */
    public interface ActionListener {
        void onGoodsFilter(Bundle bundle);
    }

}

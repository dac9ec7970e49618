/*
 * A filter panel with a main page of city, store and brand rows, each opening a grid of choices
 * fetched from the server. The page field records which grid is showing. Tapping a grid item
 * records the pick, updates that row's label and returns to the main page through doFilterBack.
 * Preset ids from the arguments label the rows once the lists arrive. OK packs city_id and
 * brand_id into a Bundle for the host activity captured in onAttach, and each list filled by a
 * reply or a failure starts with an "all" entry of id 0.
 */
package com.quavalor.jy.qiche.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.quavalor.jy.qiche.core.api.NewCarApiImpl;
import com.quavalor.jy.qiche.core.api.StoreApiImpl;
import com.quavalor.jy.qiche.models.BrandModel;
import com.quavalor.jy.qiche.models.CityModel;
import com.quavalor.jy.qiche.models.GoodsTypeModel;
import com.quavalor.jy.qiche.models.StoreShortModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EnvelopeFilterFragment extends ZZBaseFragment implements View.OnClickListener {

    private View contentView;

    private ImageView ivBack;
    private TextView tvFilterTitle;
    private LinearLayout llFilter;
    private TextView tvCityName;
    private GridView gvCity;
    private CityAdapter cityAdapter;
    private TextView tvBrand;
    private GridView gvBrand;
    private BrandAdapter brandAdapter;
    private TextView tvStoreName;
    private GridView gvStore;
    private StoreAdapter storeAdapter;
    private TextView tvGoodsTypeName;
    private boolean isIntegralGoods = false;

    /**
     * Preset ids from the arguments. cityId and brandId are overwritten by picks on OK and cleared
     * by reset; storeId is only used to label the store row when the store list arrives.
     */
    private int cityId;
    private int storeId;
    private int brandId;
    /**
     * The current grid picks; null means nothing has been chosen since creation or the last reset.
     */
    private CityModel cityModel;
    private StoreShortModel storeShortModel;
    private BrandModel carBrandModel;
    /**
     * Set only in onAttach; while null, OK does nothing.
     */
    private ActionListener listener;
    /**
     * Which grid is showing: 0 is the main page, 1 the city grid, 2 the store grid and 3 the brand
     * grid, matching the branches of doFilterBack.
     */
    private int page;
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view survives recreation and is removed from its old parent so it can be returned
        // again.
        if (contentView != null) {
            ViewGroup vg = (ViewGroup) contentView.getParent();
            if (vg != null) vg.removeView(contentView);
        } else {
            contentView = inflater.inflate(R.layout.fragment_envelope_filter, null, false);
        }
        initBase();
        initView(contentView);
        initData();

        showContent();
        return contentView;
    }

    private void initBase() {
        // Without arguments every preset stays 0 and isIntegralGoods stays false. The brand preset
        // is read from the goods_type key, not from brand_id.
        Bundle arg = getArguments();
        if (arg != null) {
            isIntegralGoods = arg.getBoolean("integral_goods", false);
            cityId = arg.getInt("city_id", 0);
            storeId = arg.getInt("store_id", 0);
            brandId = arg.getInt("goods_type", 0);
        }
    }

    private void initView(View view) {
        tvFilterTitle = (TextView) view.findViewById(R.id.tv_filter_title);
        tvFilterTitle.setText(R.string.title_filter);
        tvCityName = (TextView) view.findViewById(R.id.tv_city_name);
        tvBrand = (TextView) view.findViewById(R.id.tv_brand);
        tvStoreName = (TextView) view.findViewById(R.id.tv_store_name);
        tvGoodsTypeName = (TextView) view.findViewById(R.id.tv_goods_type_name);
        llFilter = (LinearLayout) view.findViewById(R.id.ll_filter);
        gvCity = (GridView) view.findViewById(R.id.gv_city);
        // Each grid tap stores the adapter item, shows its name on the matching row, then leaves
        // the grid. The pick only reaches the host when OK is pressed.
        gvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                cityModel = (CityModel) cityAdapter.getItem(position);
                tvCityName.setText(cityModel.getCityName());

                doFilterBack();
            }
        });
        gvBrand = (GridView) view.findViewById(R.id.gv_brand);
        gvBrand.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                carBrandModel = (BrandModel) brandAdapter.getItem(position);
                tvBrand.setText(carBrandModel.getName());

                doFilterBack();
            }
        });
        gvStore = (GridView) view.findViewById(R.id.gv_store);
        gvStore.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                storeShortModel = (StoreShortModel) storeAdapter.getItem(position);
                tvStoreName.setText(storeShortModel.getShort_name());
                doFilterBack();
            }
        });


        ivBack = (ImageView) view.findViewById(R.id.iv_filter_back);
        ivBack.setOnClickListener(this);
        view.findViewById(R.id.tv_filter_action).setOnClickListener(this);
        view.findViewById(R.id.ll_city_choice).setOnClickListener(this);
        view.findViewById(R.id.ll_store_choice).setOnClickListener(this);
        view.findViewById(R.id.ll_brand_choice).setOnClickListener(this);
        view.findViewById(R.id.tv_reset).setOnClickListener(this);
        view.findViewById(R.id.tv_ok).setOnClickListener(this);

    }

    /**
     * Only the city and brand lists load at start. The store list loads when its row is opened,
     * because it depends on the city pick.
     */
    private void initData() {
        getCityList();
        getBrandList();
    }

    private void getCityList() {
        // A new adapter is made on every call, so the grid stays empty until the reply arrives,
        // and reopening the city page fetches again.
        cityAdapter = new CityAdapter(context);
        gvCity.setAdapter(cityAdapter);

        // Uses the picked store's id, or 0 when no store is picked; this local hides the storeId
        // field.
        int storeId = 0;
        if (storeShortModel != null ) {
            storeId = storeShortModel.getStoreId();
        }

        CommonApiImpl.getDefault().getCityList(storeId,new ApiResult() {
            @Override
            public void onApiSuccess(String flag, JSONObject json) {
                JSONArray jsonArray = json.optJSONArray("d");
                // A missing or empty "d" sets nothing, which leaves the new adapter empty with no
                // "all" entry.
                if(jsonArray != null && jsonArray.length() > 0){
                    Type type = new TypeToken<List<CityModel>>() {
                    }.getType();
                    Gson gson = new Gson();
                    ArrayList<CityModel> list = (ArrayList<CityModel>) gson.fromJson(jsonArray.toString(), type);
                    // With a preset city id, the row label shows that city's name from the reply.
                    // Example: ids 3 and 7 arrive and cityId is 7, so the label takes the second
                    // city's name and the grid shows all, 3, 7.
                    if ( cityId > 0) {
                        for (CityModel model : list) {
                            if (cityId == model.getCityId()) {
                                tvCityName.setText(model.getCityName());
                                break;
                            }
                        }
                    }
                    // The "all" entry with id 0 goes in front, so tapping position 0 and then OK
                    // sends city_id 0.
                    CityModel cModel = new CityModel();
                    cModel.setCityId(0);
                    cModel.setCityName(context.getResources().getString(R.string.all));

                    list.add(0, cModel);
                    cityAdapter.setItems(list);
                }
            }

            @Override
            public void onApiFailure(String flag, int errorCode, String errorMessage) {
                // On failure the grid still offers the single "all" entry instead of staying
                // blank.
                ArrayList<CityModel> list = new ArrayList<>();
                CityModel cModel = new CityModel();
                cModel.setCityId(0);
                cModel.setCityName(context.getResources().getString(R.string.all));

                list.add(0, cModel);

                cityAdapter.setItems(list);
            }

        });
    }

    private void getBrandList() {
        brandAdapter = new BrandAdapter(context);
        gvBrand.setAdapter(brandAdapter);
        // Follows the same steps as getCityList: a preset brandId labels the brand row, and "all"
        // with id 0 is put first on success or failure.
        NewCarApiImpl.getDefault().getCarBrand(0,1,new ApiResult() {
            @Override
            public void onApiSuccess(String flag, JSONObject json) {
                JSONArray jsonArray = json.optJSONArray("d");
                if(jsonArray != null && jsonArray.length() > 0){
                    Type type = new TypeToken<List<BrandModel>>() {
                    }.getType();
                    Gson gson = new Gson();
                    ArrayList<BrandModel> list = (ArrayList<BrandModel>) gson.fromJson(jsonArray.toString(), type);

                    if ( brandId > 0) {
                        for (BrandModel model : list) {
                            if (brandId == model.getId()) {
                                tvBrand.setText(model.getName());
                                break;
                            }
                        }
                    }
                    BrandModel cModel = new BrandModel();
                    cModel.setId(0);
                    cModel.setName(context.getResources().getString(R.string.all));

                    list.add(0, cModel);
                    brandAdapter.setItems(list);
                }
            }

            @Override
            public void onApiFailure(String flag, int errorCode, String errorMessage) {
                ArrayList<BrandModel> list = new ArrayList<>();
                BrandModel cModel = new BrandModel();
                cModel.setId(0);
                cModel.setName(context.getResources().getString(R.string.all));

                list.add(0, cModel);
                brandAdapter.setItems(list);
            }

        });

    }

    private void getStoreList() {
        storeAdapter = new StoreAdapter(context);
        gvStore.setAdapter(storeAdapter);

        // Stores are requested for the picked city's id, or 0 when no city is picked; picking
        // "all" also gives 0.
        int cid = 0;
        if (cityModel != null) {
            cid = cityModel.getCityId();
        }

        StoreApiImpl.getDefault().getShortStoreList(cid,"1","1",new ApiResult() {
            @Override
            public void onApiSuccess(String flag, JSONObject json) {
                JSONArray jsonArray = json.optJSONArray("d");
                if(jsonArray != null && jsonArray.length() > 0){
                    Type type = new TypeToken<List<StoreShortModel>>() {
                    }.getType();
                    Gson gson = new Gson();
                    ArrayList<StoreShortModel> list = (ArrayList<StoreShortModel>) gson.fromJson(jsonArray.toString(), type);
                    // This storeId is the field preset from the arguments, so the store row is
                    // labelled only when such an id was passed.
                    if ( storeId > 0) {
                        for (StoreShortModel sModel : list) {
                            if (storeId == sModel.getStoreId()) {
                                tvStoreName.setText(sModel.getShort_name());
                                break;
                            }
                        }
                    }
                    StoreShortModel sModel = new StoreShortModel();
                    sModel.setStoreId(0);
                    sModel.setShort_name(context.getResources().getString(R.string.all));

                    list.add(0, sModel);
                    storeAdapter.setItems(list);
                }
            }

            @Override
            public void onApiFailure(String flag, int errorCode, String errorMessage) {
                ArrayList<StoreShortModel> list = new ArrayList<>();
                StoreShortModel cModel = new StoreShortModel();
                cModel.setStoreId( 0);
                cModel.setShort_name(context.getResources().getString(R.string.all));

                list.add(0, cModel);
                storeAdapter.setItems(list);
            }

        });

    }

    @Override
    public void onClick(View v) {
        // Row clicks open a grid page; back, reset and OK act on the main page's state.
        switch (v.getId()) {
            case R.id.iv_filter_back:
                doFilterBack();
                break;
            case R.id.ll_city_choice:
                doCityChoice();
                break;
            case R.id.ll_brand_choice:
                doBrandChoice();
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
        }
    }

    /**
     * 从城市(1)、经销商(2)、品牌(3)选择页返回筛选主页
     */
    private void doFilterBack() {
        // Only the branch matching page runs, and each sets page back to 0. When page is already 0
        // nothing changes, so a call from the main page has no effect.
        if (page == 1) {
            page = 0;
            tvFilterTitle.setText(R.string.title_filter);
            llFilter.setVisibility(View.VISIBLE);
            gvCity.setVisibility(View.GONE);
            ivBack.setVisibility(View.GONE);
        }else if (page == 2) {
            page = 0;
            tvFilterTitle.setText(R.string.title_filter);
            llFilter.setVisibility(View.VISIBLE);
            gvStore.setVisibility(View.GONE);
            ivBack.setVisibility(View.GONE);
        }else if (page == 3) {
            page = 0;
            tvFilterTitle.setText(R.string.title_filter);
            llFilter.setVisibility(View.VISIBLE);
            gvBrand.setVisibility(View.GONE);
            ivBack.setVisibility(View.GONE);
        }
    }

    private void doCityChoice() {
        // Hides the main rows and shows the city grid with a back arrow; doFilterBack reverses
        // exactly these steps for page 1.
        page = 1;
        tvFilterTitle.setText(R.string.title_filter_city);
        llFilter.setVisibility(View.GONE);
        gvCity.setVisibility(View.VISIBLE);
        ivBack.setVisibility(View.VISIBLE);
        // Fetching again here lets the city list follow the current store pick.
        getCityList();
    }

    private void doStoreChoice() {
        page = 2;
        tvFilterTitle.setText(R.string.title_filter_store);
        llFilter.setVisibility(View.GONE);
        gvStore.setVisibility(View.VISIBLE);
        ivBack.setVisibility(View.VISIBLE);
        // The store list follows the current city pick, which is why it is fetched on opening
        // rather than at start.
        getStoreList();
    }

    private void doBrandChoice() {
        page = 3;
        tvFilterTitle.setText(R.string.title_filter_brand);
        llFilter.setVisibility(View.GONE);
        gvBrand.setVisibility(View.VISIBLE);
        ivBack.setVisibility(View.VISIBLE);
        // Each opening rebuilds the brand adapter and fetches the brands again.
        getBrandList();
    }



    /**
     * Clears the picks and labels, and the city and brand ids, so the next OK sends 0 for both.
     */
    private void doBtnReset() {

        cityId = 0;
        brandId = 0;
        cityModel = null;
        tvCityName.setText(R.string.label_all);
        tvBrand.setText(R.string.label_all);
        carBrandModel = null;
        storeShortModel = null;
        tvStoreName.setText(R.string.label_all);
    }

    /**
     * Does nothing when the host does not implement ActionListener. Picks overwrite cityId and
     * brandId, so they persist for later OKs until a reset. For example, with city_id 5 in the
     * arguments, picking "all" sends 0.
     */
    private void doBtnOk() {
        if (listener != null) {
            if (cityModel != null) {
                cityId = cityModel.getCityId();
            }
            if (carBrandModel != null) {
                brandId = carBrandModel.getId();
            }
            // Only city and brand are sent; the store pick only affects which cities getCityList
            // requests.
            Bundle filter = new Bundle();
            filter.putInt("city_id", cityId);
            filter.putInt("brand_id", brandId);
            listener.onGoodsFilter(filter);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only a host activity that implements ActionListener receives filter results.
        if (activity instanceof ActionListener)
            listener = (ActionListener) activity;
    }

    /**
     * 城市
     */
    private class CityAdapter extends FBaseAdapter<CityModel> {

        public CityAdapter(Context context) {
            super(context);
        }

        /**
         * Reuses convertView when one is given and reads its ViewHolder from the tag; it inflates
         * a row and caches the holder only for new rows. Only the label is filled, with the city
         * name.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_filter_city, container, false);
                holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.tvLabel = (TextView) convertView.findViewById(R.id.tv_label);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            CityModel model = (CityModel) getItem(position);
            holder.tvLabel.setText(model.getCityName());
            return convertView;
        }

        private class ViewHolder {
            ImageView ivIcon;
            TextView tvLabel;
        }
    }

    /**
     * 品牌
     */
    private class BrandAdapter extends FBaseAdapter<BrandModel> {

        public BrandAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Brand rows use the store item layout, so the brand and store grids share one
                // look.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_filter_store, container, false);
                holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.tvLabel = (TextView) convertView.findViewById(R.id.tv_label);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            BrandModel model = (BrandModel) getItem(position);
            holder.tvLabel.setText(model.getName());
            return convertView;
        }

        private class ViewHolder {
            ImageView ivIcon;
            TextView tvLabel;
        }
    }



    /**
     * 经销商
     */
    private class StoreAdapter extends FBaseAdapter<StoreShortModel> {

        public StoreAdapter(Context context) {
            super(context);
        }

        /**
         * Same reuse pattern as the other adapters; the label shows the store's short name.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_filter_store, container, false);
                holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.tvLabel = (TextView) convertView.findViewById(R.id.tv_label);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            StoreShortModel model = (StoreShortModel) getItem(position);
            holder.tvLabel.setText(model.getShort_name());
            return convertView;
        }

        private class ViewHolder {
            ImageView ivIcon;
            TextView tvLabel;
        }
    }

    /**
     * 商品类型
     */
    private class GoodsTypeAdapter extends FBaseAdapter<GoodsTypeModel> {

        public GoodsTypeAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_filter_store, container, false);
                holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.tvLabel = (TextView) convertView.findViewById(R.id.tv_label);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            GoodsTypeModel model = (GoodsTypeModel) getItem(position);
            holder.tvLabel.setText(model.getName());
            return convertView;
        }

        private class ViewHolder {
            ImageView ivIcon;
            TextView tvLabel;
        }
    }

    /**
     * Implemented by the host activity; onGoodsFilter receives the Bundle built in doBtnOk.
     */
    public interface ActionListener {
        void onGoodsFilter(Bundle filter);
    }


}

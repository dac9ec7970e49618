/*
 * Shows a used-car filter screen where the user picks a price range, a car level, an engine
 * displacement and a brand, then hands the confirmed choice to the hosting activity as a Bundle.
 * One content view holds a main panel and three grids. The page field records which grid covers
 * the main panel, and doFilterBack returns to it. Grid taps only record a pending model and update
 * its label; doBtnOk copies pending models into the confirmed fields and calls the listener, and
 * doBtnReset clears both. Level and displacement lists are built locally, while brands come from
 * an asynchronous API call.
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
import com.quavalor.jy.qiche.core.api.NewCarApiImpl;
import com.quavalor.jy.qiche.models.BrandModel;
import com.quavalor.jy.qiche.models.CarDisplacementModel;
import com.quavalor.jy.qiche.models.CarLevelModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UsedCarFilterFragment extends ZZBaseFragment implements
        View.OnClickListener {
    private View contentView;
    private ImageView ivBack;
    private EditText etMinPrice, etMaxPrice;
    private TextView tvFilterTitle;
    private TextView tvCarLevel, tvDisplacement, tvBrand;
    private LinearLayout llFilter;
    private GridView gvCarLevel, gvDisplacement, gvBrand;

    private OnFragmentInteractionListener listener;

    private CarLevelAdapter carLevelAdapter;
    private DisplacementAdapter displacementAdapter;
    private BrandAdapter brandAdapter;

    /**
     * Which screen is showing: 0 is the main filter panel, 1 the car level grid, 2 the
     * displacement grid and 3 the brand grid; doFilterBack reads it to know which grid to hide.
     */
    private int page;

    /**
     * Confirmed filter values. They change only in doBtnOk and doBtnReset, except carLevelId,
     * which initBase may also set from the arguments. A value of 0 means "all".
     */
    private int carLevelId;
    /**
     * Holds the range string of the chosen displacement, not its label; when it is null or empty
     * the displacement key is left out of the Bundle.
     */
    private String displacement;
    private int brandId;

    /**
     * Pending choices made in the grids; they take effect only when OK copies them into the
     * confirmed fields, and a null one leaves its confirmed value as it was.
     */
    private CarLevelModel carLevelModel;
    private CarDisplacementModel carDisplacementModel;
    private BrandModel carBrandModel;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept across calls, so a reused one must be detached from its old parent
        // before it is returned, because a view can have only one parent. The init steps below
        // still run every time, recreating adapters and listeners.
        if (null != contentView) {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (null != parent) {
                parent.removeView(contentView);
            }
        } else {
            contentView = inflater.inflate(R.layout.fragment_used_car_filter, null, false);
        }
        initBase();
        initView(contentView);
        initData();
        showContent();

        return contentView;
    }

    private void initBase() {
        Bundle bundle = getArguments();

        if (null != bundle) {
            // The confirmed level is read from the city_id argument and defaults to 0;
            // getCarLevelList then uses it to show the matching label.
            carLevelId = bundle.getInt("city_id", 0);
        }

    }

    private void initView(View view) {
        tvFilterTitle = (TextView) view.findViewById(R.id.tv_filter_title);
        tvFilterTitle.setText(R.string.title_filter);
        TextView tvPriceRange = (TextView)view.findViewById(R.id.tv_custom_range);
        etMinPrice = (EditText) view.findViewById(R.id.et_min_price);
        etMaxPrice = (EditText) view.findViewById(R.id.et_max_price);
        tvPriceRange.setText(R.string.label_price_range);
        etMinPrice.setHint(R.string.hint_min_price);
        etMaxPrice.setHint(R.string.hint_max_price);
        etMinPrice = (EditText) view.findViewById(R.id.et_min_price);
        etMaxPrice = (EditText) view.findViewById(R.id.et_max_price);

        tvCarLevel = (TextView) view.findViewById(R.id.tv_car_level);
        tvDisplacement = (TextView) view.findViewById(R.id.tv_displacement);
        tvBrand = (TextView) view.findViewById(R.id.tv_brand);

        llFilter = (LinearLayout) view.findViewById(R.id.ll_filter);

        gvCarLevel = (GridView) view.findViewById(R.id.gv_car_level);
        gvCarLevel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Position 0 is the "all" entry with id 0, so choosing it makes OK send level_id
                // 0.
                carLevelModel = (CarLevelModel) carLevelAdapter.getItem(position);
                tvCarLevel.setText(carLevelModel.getCityName());
                // page is 1 while this grid shows, so this returns to the main panel.
                doFilterBack();
            }
        });

        gvDisplacement = (GridView) view.findViewById(R.id.gv_displacement);
        gvDisplacement.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                carDisplacementModel = (CarDisplacementModel) displacementAdapter.getItem(position);
                tvDisplacement.setText(carDisplacementModel.getDisplacement());
                doFilterBack();
            }
        });

        gvBrand = (GridView) view.findViewById(R.id.gv_brand);
        gvBrand.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Position 0 is the "all" entry with id 0; after a failed load it is the only
                // entry.
                carBrandModel = (BrandModel) brandAdapter.getItem(position);
                tvBrand.setText(carBrandModel.getName());
                doFilterBack();
            }
        });

        ivBack = (ImageView) view.findViewById(R.id.iv_filter_back);
        ivBack.setOnClickListener(this);

        view.findViewById(R.id.tv_filter_action).setOnClickListener(this);
        view.findViewById(R.id.ll_car_level_select).setOnClickListener(this);
        view.findViewById(R.id.ll_car_displacement_select).setOnClickListener(this);
        view.findViewById(R.id.ll_car_brand_select).setOnClickListener(this);
        view.findViewById(R.id.tv_reset).setOnClickListener(this);
        view.findViewById(R.id.tv_ok).setOnClickListener(this);
    }

    /**
     * Runs on every view creation; each call builds new adapters and, for brands, issues a new
     * request.
     */
    private void initData() {
        getCarLevelList();
        getDisplacementList();
        getBrandList();
    }

    //获取车辆级别列表
    private void getCarLevelList() {
        // A fresh adapter is created on every call, including each time the level grid is opened,
        // so the grid always shows this rebuilt list.
        carLevelAdapter = new CarLevelAdapter(context);
        gvCarLevel.setAdapter(carLevelAdapter);

        ArrayList<CarLevelModel> list = new ArrayList<CarLevelModel>();
        list.add(new CarLevelModel(1, "SUV"));
        list.add(new CarLevelModel(2, "MPV"));
        list.add(new CarLevelModel(3, "轿车"));
        list.add(new CarLevelModel(4, "跑车"));
        list.add(new CarLevelModel(5, "商务车"));

        // The label lookup runs before the "all" entry is added and uses the confirmed id, not the
        // pending model; a confirmed id of 3 shows the name of the third fixed level, and 0 leaves
        // the label untouched.
        int carLevelId = this.carLevelId;
        if (carLevelId > 0) {
            for (CarLevelModel carLevel : list) {
                if (carLevelId == carLevel.getCityId()) {
                    tvCarLevel.setText(carLevel.getCityName());
                    break;
                }
            }
        }

        CarLevelModel model = new CarLevelModel();
        model.setCityId(0);
        model.setCityName(getResources().getString(R.string.all));
        // The "all" entry goes to index 0, so the grid shows six items with ids 0 to 5.
        list.add(0, model);

        carLevelAdapter.setItems(list);
    }

    //获取排量列表
    private void getDisplacementList() {
        displacementAdapter = new DisplacementAdapter(context);
        gvDisplacement.setAdapter(displacementAdapter);

        ArrayList<CarDisplacementModel> list = new ArrayList<CarDisplacementModel>();
        // Each entry has an id, a display label and a range string; OK sends the range, so picking
        // "1.1-1.6L" sends "1.0-1.6".
        list.add(new CarDisplacementModel(1, "1.0L及以下", "0-1.0"));
        list.add(new CarDisplacementModel(2, "1.1-1.6L", "1.0-1.6"));
        list.add(new CarDisplacementModel(3, "1.7-2.0L", "1.7-2.0"));
        list.add(new CarDisplacementModel(4, "2.1-2.5L", "2.1-2.5"));
        list.add(new CarDisplacementModel(5, "2.6-3.0L", "2.6-3.0"));
        list.add(new CarDisplacementModel(6, "3.1-4.0L", "3.1-4.0"));
        list.add(new CarDisplacementModel(7, "4.0L以上", "4.1-10.0"));

        // The "all" entry gets only an id and a label, so OK sends whatever range string the model
        // holds by default. Unlike the level list, the label is not restored from the confirmed
        // value here.
        CarDisplacementModel model = new CarDisplacementModel();
        model.setDisId(0);
        model.setDisplacement(getResources().getString(R.string.all));
        list.add(0, model);

        displacementAdapter.setItems(list);
    }

    //获取品牌列表
    private void getBrandList() {
        brandAdapter = new BrandAdapter(context);
        gvBrand.setAdapter(brandAdapter);

        // The reply arrives later, and the callbacks write to whatever adapter the brandAdapter
        // field holds at that time, which is the newest one if the grid was reopened meanwhile.
        NewCarApiImpl.getDefault().getCarBrand(0, 1, new ApiResult() {
            @Override
            public void onApiSuccess(String flag, JSONObject json) {
                JSONArray jsonArr = json.optJSONArray("d");
                // When "d" is missing or empty, setItems is never called for this new adapter, not
                // even with an "all" entry.
                if (jsonArr != null && jsonArr.length() > 0) {
                    Type listType = new TypeToken<List<BrandModel>>() {
                    }.getType();
                    Gson gson = new Gson();
                    ArrayList<BrandModel> list = gson.fromJson(jsonArr.toString(), listType);

                    // Matches the confirmed brand id against the parsed list, before the "all"
                    // entry is added, to restore its label.
                    int brandId = UsedCarFilterFragment.this.brandId;
                    if (brandId > 0) {
                        for (BrandModel brand : list) {
                            if (brandId == brand.getId()) {
                                tvBrand.setText(brand.getName());
                                break;
                            }
                        }
                    }

                    BrandModel model = new BrandModel();
                    model.setId(0);
                    model.setName(context.getResources().getString(R.string.all));
                    list.add(0, model);

                    brandAdapter.setItems(list);
                }
            }

            @Override
            public void onApiFailure(String flag, int errNo, String msg) {
                // On failure the grid gets only the "all" entry, so the brand can still be set
                // back to 0.
                ArrayList<BrandModel> list = new ArrayList<BrandModel>();

                BrandModel model = new BrandModel();
                model.setId(0);
                model.setName(context.getResources().getString(R.string.all));
                list.add(0, model);

                brandAdapter.setItems(list);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_car_level_select://选择车辆级别
                doCarLevelSelect();
                break;
            case R.id.ll_car_displacement_select://选择排量
                doCarDisplacementSelect();
                break;
            case R.id.ll_car_brand_select://选择品牌
                doCarBrandSelect();
                break;
            case R.id.iv_filter_back:
                doFilterBack();
                break;
            case R.id.tv_reset://重置
                doBtnReset();
                break;
            case R.id.tv_ok://确定
                doBtnOk();
                break;
            default:
                break;
        }
    }

    private void doCarLevelSelect() {
        // Marks the level grid as open so doFilterBack knows which grid to hide; the list is
        // rebuilt on each opening.
        page = 1;
        tvFilterTitle.setText(R.string.title_filter_car_level);
        llFilter.setVisibility(View.GONE);
        gvCarLevel.setVisibility(View.VISIBLE);
        ivBack.setVisibility(View.VISIBLE);
        getCarLevelList();
    }

    private void doCarDisplacementSelect() {
        page = 2;
        tvFilterTitle.setText(R.string.title_filter_car_displacement);
        llFilter.setVisibility(View.GONE);
        gvDisplacement.setVisibility(View.VISIBLE);
        ivBack.setVisibility(View.VISIBLE);
        getDisplacementList();
    }

    private void doCarBrandSelect() {
        page = 3;
        tvFilterTitle.setText(R.string.title_filter_car_brand);
        llFilter.setVisibility(View.GONE);
        gvBrand.setVisibility(View.VISIBLE);
        ivBack.setVisibility(View.VISIBLE);
        // Each opening sends a new brand request.
        getBrandList();
    }

    private void doFilterBack() {
        // With page 0 nothing changes, since the main panel is already showing. Each branch resets
        // page to 0 and hides only its own grid.
        if (page == 1) {
            page = 0;
            tvFilterTitle.setText(R.string.title_filter);
            llFilter.setVisibility(View.VISIBLE);
            gvCarLevel.setVisibility(View.GONE);
            ivBack.setVisibility(View.GONE);
        } else if (page == 2) {
            page = 0;
            tvFilterTitle.setText(R.string.title_filter);
            llFilter.setVisibility(View.VISIBLE);
            gvDisplacement.setVisibility(View.GONE);
            ivBack.setVisibility(View.GONE);
        } else if (page == 3) {
            page = 0;
            tvFilterTitle.setText(R.string.title_filter);
            llFilter.setVisibility(View.VISIBLE);
            gvBrand.setVisibility(View.GONE);
            ivBack.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the pending models, the labels and the confirmed values, so the next OK sends "all".
     */
    private void doBtnReset() {
        // Prices are cleared too and page is left as it is; the listener is not called, so nothing
        // is sent until OK is pressed.
        etMinPrice.setText("");
        etMaxPrice.setText("");
        carLevelId = 0;
        displacement = null;
        brandId = 0;

        carLevelModel = null;
        tvCarLevel.setText(R.string.label_all);

        carDisplacementModel = null;
        tvDisplacement.setText(R.string.label_all);

        carBrandModel = null;
        tvBrand.setText(R.string.label_all);
    }

    private void doBtnOk() {
        // While no listener is attached, OK does nothing at all, not even the price checks.
        if (null != listener) {
            String sMinScore = etMinPrice.getText().toString();
            String sMaxScore = etMaxPrice.getText().toString();
            int minScore = 0;
            int maxScore = 0;
            // Prices are parsed only when both fields are filled; with one empty, both stay 0 and
            // the filled one is ignored. Equal prices pass.
            if (!TextUtils.isEmpty(sMinScore) && !TextUtils.isEmpty(sMaxScore)) {
                try {
                    // Integer.valueOf rejects decimals such as 12.5 and values beyond the int
                    // range; the method then returns before any confirmed value changes.
                    minScore = Integer.valueOf(sMinScore);
                    maxScore = Integer.valueOf(sMaxScore);
                } catch (NumberFormatException e) {
                    showToast("请输入正确的价格");
                    return;
                }

                // For example, min 50 and max 20 stop here with a toast and nothing is sent.
                if (minScore > maxScore) {
                    showToast("最低价格不能大于最高价格");
                    return;
                }
            }

            // Copying happens only after the price checks pass. A pending model left from an
            // earlier OK is copied again, and confirmed values persist, so a later OK resends them
            // unless they are changed or reset.
            if (null != carLevelModel) {
                carLevelId = carLevelModel.getCityId();
            }
            if (null != carDisplacementModel) {
                displacement = carDisplacementModel.getS_displacement();
            }
            if (null != carBrandModel) {
                brandId = carBrandModel.getId();
            }

            // Example: SUV, "1.1-1.6L", no brand ever chosen, and prices 5 and 10 give level_id 1,
            // displacement "1.0-1.6", brand_id 0, min_price 5 and max_price 10.
            Bundle bundle = new Bundle();
            bundle.putInt("level_id", carLevelId);


            if (!TextUtils.isEmpty(displacement)) {
                bundle.putString("displacement", displacement);
            }

            bundle.putInt("brand_id", brandId);
            bundle.putInt("min_price", minScore);
            bundle.putInt("max_price", maxScore);


            listener.onGoodsFilter(bundle);
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only an activity implementing the interface is kept; any other host leaves listener
        // null.
        if (activity instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) activity;
        }
    }

    public interface OnFragmentInteractionListener {
        /**
         * Receives the Bundle with level_id, brand_id, min_price, max_price and, when set,
         * displacement.
         */
        void onGoodsFilter(Bundle bundle);
    }

    //车级适配器
    private class CarLevelAdapter extends FBaseAdapter<CarLevelModel> {
        public CarLevelAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the row view and its holder when the grid recycles one; only the label text
            // is set per position, and the icon view is looked up but left as inflated.
            ViewHolder holder;
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_filter_city, parent, false);
                holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.tvLabel = (TextView) convertView.findViewById(R.id.tv_label);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            CarLevelModel model = (CarLevelModel) getItem(position);
            holder.tvLabel.setText(model.getCityName());

            return convertView;
        }

        private class ViewHolder {
            ImageView ivIcon;
            TextView tvLabel;
        }
    }

    //排量适配器
    private class DisplacementAdapter extends FBaseAdapter<CarDisplacementModel> {
        public DisplacementAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (null == convertView) {
                holder = new ViewHolder();
                // Same pattern as the level adapter, but with the item_filter_store row and the
                // displacement label.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_filter_store, parent, false);
                holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.tvLabel = (TextView) convertView.findViewById(R.id.tv_label);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            CarDisplacementModel model = (CarDisplacementModel) getItem(position);
            holder.tvLabel.setText(model.getDisplacement());

            return convertView;
        }

        private class ViewHolder {
            ImageView ivIcon;
            TextView tvLabel;
        }
    }

    //品牌适配器
    private class BrandAdapter extends FBaseAdapter<BrandModel> {
        public BrandAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (null == convertView) {
                holder = new ViewHolder();
                // Shares the item_filter_store row with the displacement grid and shows the brand
                // name.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_filter_store, parent, false);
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

}

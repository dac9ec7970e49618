/*
 * Collects a traffic-violation query. On creation it asks the common API for the city list, and
 * onApiSuccess turns the reply into city models plus a matching list of names. Tapping the city
 * field then opens a chooser dialog, and the chosen city sets the plate prefix and the hints for
 * the frame and engine fields. Pressing the query button reads and checks the inputs, then starts
 * QueryResultActivity with the city, city code, prefixed plate, frame number and engine number as
 * extras.
 */
package com.quavalor.jy.qiche.activity.illegal;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavalor.jy.qiche.BaseActivity;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.CommonApiImpl;
import com.quavalor.jy.qiche.models.PeccancyCityModel;
import com.quavalor.jy.qiche.utils.CustomToast;
import com.quavalor.jy.qiche.view.ClearEditText;
import com.quavalor.jy.qiche.view.dialog.CityChooseDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IllegalQueryActivity extends BaseActivity implements View.OnClickListener, ApiResult {

    private static final String TAG = "IllegalQueryActivity";
    private TextView tvCity;
    private TextView tvCarStartNum;
    private ClearEditText etCarNum;
    private ClearEditText etBodyNum;
    private ClearEditText etEngineNum;
    private TextView tvSaveQuery;
    private List<PeccancyCityModel> cityModelList;
    /**
     * Holds the names in the same order as cityModelList, so a position in the dialog maps back to
     * the model at that index.
     */
    private List<String> cityStrs;
    /**
     * Holds the chosen city. It stays null until a dialog item is picked, and checkInfo refuses to
     * go on while it is null.
     */
    private PeccancyCityModel model;
    private String carId;
    private String frameNo;
    private String engineNo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_illegal_query);
        initView();
        // The reply comes back through this activity's onApiSuccess or onApiFailure. Until it
        // arrives, tapping the city field does nothing.
        CommonApiImpl.getDefault().getPeccancyCityList(this);
    }


    private void initTitle() {
        showBackView();
        showStatusView();
        showTitleView(getResources().getString(R.string.query_illegal_info));
    }

    private void initView() {
        initTitle();
        tvCity = (TextView) findViewById(R.id.tv_city);
        tvCarStartNum = (TextView) findViewById(R.id.tv_car_start_num);
        etCarNum = (ClearEditText) findViewById(R.id.et_car_num);
        etBodyNum = (ClearEditText) findViewById(R.id.et_body_num);
        etEngineNum = (ClearEditText) findViewById(R.id.et_engine_num);
        tvSaveQuery = (TextView) findViewById(R.id.tv_save_query);
        tvCity.setOnClickListener(this);
        tvSaveQuery.setOnClickListener(this);

    }

    private void updateView() {
        if (model != null) {
            tvCity.setText(model.getName());
            tvCarStartNum.setText(model.getAbbr());
            // The hints come from the chosen city's classno and engineno values, so they change
            // each time a different city is picked.
            etBodyNum.setHint(model.getClassno());
            etEngineNum.setHint(model.getEngineno());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_city:
                // Skips the dialog while the city list has not loaded yet or came back empty.
                if (cityStrs != null && cityStrs.size() > 0) {
                    showCityDialog();
                }
                break;
            case R.id.tv_save_query:
                // checkInfo also stores carId, frameNo and engineNo, which the extras below read,
                // so it must run first.
                if (checkInfo()) {
                    Intent intent = new Intent(this, QueryResultActivity.class);
                    Log.d(TAG, "onClick.model = " + model);
                    // Joins the city's abbreviation with the typed number. For example,
                    // abbreviation "X" and input "12345" give "X12345".
                    intent.putExtra("car_id", model.getAbbr() + carId);
                    intent.putExtra("city", model.getName());
                    intent.putExtra("cityCode", model.getCode());
                    intent.putExtra("frameNo", frameNo);
                    intent.putExtra("engineNo", engineNo);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Tests the city, then the plate, then the frame and engine numbers, and shows only the first
     * message that fails. Either a frame number or an engine number is enough to pass.
     */
    private boolean checkInfo() {
        boolean b = false;
        carId = etCarNum.getText().toString();
        frameNo = etBodyNum.getText().toString();
        engineNo = etEngineNum.getText().toString();
        if (model == null) {
            CustomToast.showToast(context, "请选择查询城市！");
        } else if (TextUtils.isEmpty(carId)) {
            CustomToast.showToast(context, "请添加车牌号码！");
        } else if (TextUtils.isEmpty(frameNo) && TextUtils.isEmpty(engineNo)) {
            CustomToast.showToast(context, "请添加机架号或发动机号！");
        } else {
            b = true;
        }
        return b;
    }

    private void showCityDialog() {
        CityChooseDialog.Builder builder = new CityChooseDialog.Builder(context);
        builder.setTitle("请选择违章城市");
        builder.setContent(cityStrs);
        builder.setListItemClickLister(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "onItemClick.position = " + position);
                // The position indexes cityModelList directly, because the dialog was filled with
                // cityStrs, which is built in the same order.
                model = cityModelList.get(position);
                updateView();
            }
        });
        builder.create().show();
    }

    @Override
    public void onApiSuccess(String flag, JSONObject result) {
        // The flag is the request path, and replies for any other path are ignored.
        if ("/api/common/peccancy/page".equals(flag)) {
            Log.d(TAG, "onApiSuccess.result = " + result);

            try {
                Type type = new TypeToken<List<PeccancyCityModel>>() {
                }.getType();
                Gson gson = new Gson();
                // The "d" field holds the city array as a JSON string. If it is missing,
                // JSONException is caught, and cityModelList and cityStrs keep their earlier
                // values.
                cityModelList = gson.fromJson(result.getString("d"), type);
                int cityNum = cityModelList.size();
                cityStrs = new ArrayList<>(cityNum);
                for (int i = 0; i < cityNum; i++) {
                    cityStrs.add(cityModelList.get(i).getName());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onApiFailure(String flag, int code, String msg) {
        // A failed request only shows its message, so the city dialog stays unavailable.
        CustomToast.showToast(this, msg);
    }
}

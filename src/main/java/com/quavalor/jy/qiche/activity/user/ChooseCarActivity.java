/*
 * Lets the user pick one of their saved cars and return its id. The list is reloaded from the
 * user-car API on every onResume, so a car added through SelectBrandActivity, opened from the
 * title action, appears on return. A tap stores the row position in isChosed and highlights it in
 * the adapter. The confirm button looks up that row and returns its id as "car_id" with RESULT_OK.
 */
package com.quavalor.jy.qiche.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavalor.jy.qiche.BaseActivity;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.activity.newcar.SelectBrandActivity;
import com.quavalor.jy.qiche.adapter.ChooseCarListAdapter;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.UserApiImpl;
import com.quavalor.jy.qiche.models.MyCarModel;
import com.quavalor.jy.qiche.models.TitleAction;
import com.quavalor.jy.qiche.utils.CustomToast;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>选择爱车</p>
 */
public class ChooseCarActivity extends BaseActivity implements ApiResult {

    private static final String TAG = "ChooseCarActivity";
    private ListView carList;
    private List<MyCarModel> myCarList;
    private ChooseCarListAdapter carAdapter;
    /**
     * Position of the tapped row; -1 means nothing has been chosen yet and blocks confirm.
     */
    private int isChosed = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_car);
        initBase();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show and again whenever the activity comes back to the front.
        UserApiImpl.getDefault().userCarList(this);
    }

    private void initBase() {
        context = this;
        showStatusView();
        showTitleView(R.string.title_activity_choose_car);
        showBackView();

        TitleAction action = new TitleAction(2);
        showAction(action);
    }

    private void initView() {
        carList = (ListView) findViewById(R.id.car_list);
        carAdapter = new ChooseCarListAdapter(context);
        carList.setAdapter(carAdapter);

        findViewById(R.id.action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SelectBrandActivity.class);
                intent.putExtra("requestType", "addCar");
                startActivity(intent);
            }
        });
        findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isChosed == -1) {
                    CustomToast.showToast(context, "请选择一辆爱车！");
                } else {
                    // Reads the car from the adapter rather than myCarList, using the stored
                    // position.
                    MyCarModel model = (MyCarModel) carAdapter.getItem(isChosed);
                    int carId = model.getId();
                    Log.d(TAG, "onClick.carId = " + carId);
                    Intent intent = new Intent();
                    intent.putExtra("car_id", carId);
                    setResult(RESULT_OK,intent);
                    finish();
                }
            }
        });
        carList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "onItemClick.position = " + position);
                isChosed = position;
                carAdapter.setChoiceCar(position);
            }
        });
    }

    @Override
    public void onApiSuccess(String flag, JSONObject result) {
        switch (flag) {
            // Only the car-list response is handled; other flags are ignored.
            case "/api/user/car/list":
                try {
                    // The car array is read from key "d" and turned by Gson into MyCarModel
                    // objects. A missing "d" throws JSONException, which is caught below and
                    // leaves the current list unchanged.
                    List<MyCarModel> tmpList = new Gson().fromJson(result.getString("d"), new TypeToken<List<MyCarModel>>() {
                    }.getType());
                    Log.d(TAG, "onApiSuccess.tmpList.size = " + tmpList.size());
                    carAdapter.setItems(tmpList);
                    myCarList = tmpList;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onApiFailure(String flag, int code, String result) {
        // The server message is shown as is.
        CustomToast.showToast(context, result);
        Log.d(TAG, "onApiFailure.error = " + result);
    }
}

/*
 * Lists the user's cars in a swipeable list, reloading them from the user API on each resume, and
 * lets the user open a car for editing, add one through brand selection, delete one or mark one as
 * default. Delete and set-default buttons inside rows report to this activity's onClick, which
 * finds the row through carList.getPositionForView. Deletion updates the list right after the
 * request is sent, while the default flag moves only when the server confirms. newDefault and
 * oldDefault carry row positions from the set-default tap to its reply.
 */
package com.quavalor.jy.qiche.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavalor.jy.qiche.BaseActivity;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.activity.MainActivity;
import com.quavalor.jy.qiche.activity.newcar.SelectBrandActivity;
import com.quavalor.jy.qiche.adapter.MyCarListAdapter;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.UserApiImpl;
import com.quavalor.jy.qiche.models.MyCarModel;
import com.quavalor.jy.qiche.utils.CustomToast;
import com.roamer.slidelistview.SlideListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CarManagementActivity extends BaseActivity implements View.OnClickListener, ApiResult {

    private static final String TAG = "CarManagementActivity";
    private SlideListView carList;
    private MyCarModel carModel;
    /**
     * Mirrors the adapter's items and is replaced with the same list on load and delete, so row
     * positions index both alike.
     */
    private List<MyCarModel> myCarList = new ArrayList<>();
    private MyCarListAdapter carAdapter;
    private TextView addCarBtn;
    /**
     * Row tapped as new default, waiting for the server reply.
     */
    private int newDefault;
    /**
     * Row holding the current default; zero doubles as "unknown", in which case the reply handler
     * scans for the flagged row.
     */
    private int oldDefault;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_management);
        initBase();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume shows changes made in CarInfoActivity or through brand
        // selection once the user comes back.
        UserApiImpl.getDefault().userCarList(this);
    }

    private void initBase() {
        context = this;
        showTitleView(R.string.title_activity_car_management);
        showBackView();
        showStatusView();
    }

    private void initView() {
        carList = (SlideListView) findViewById(R.id.car_list);
        findViewById(R.id.back).setOnClickListener(this);
        addCarBtn = (TextView) findViewById(R.id.add_car_btn);
        addCarBtn.setOnClickListener(this);

        carAdapter = new MyCarListAdapter(context);
        // Row delete and set-default buttons are routed to this activity's onClick.
        carAdapter.setDeleteClickListener(this);
        carAdapter.setDefaultClickListener(this);
        carList.setAdapter(carAdapter);
        carList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the car form in edit mode with the row's id and logo.
                Intent intent = new Intent(context, CarInfoActivity.class);
                if (myCarList != null) {
                    intent.putExtra("car_id", myCarList.get(position).getId());
                    intent.putExtra("brand_logo", myCarList.get(position).getLogo());
                }
                startActivity(intent);
            }
        });

        carList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                Log.d(TAG, "onScrollStateChanged.scrollState = " + scrollState);
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_car_btn :
                Intent intent = new Intent(context, SelectBrandActivity.class);
                intent.putExtra("requestType", "addCar");
                startActivity(intent);
                break;
            case R.id.delete :
                int position = carList.getPositionForView(v);
                Log.d(TAG, "onClick.position = " + position + ", v = " + v);
                carModel = myCarList.get(position);
                // The default car can only be deleted when it is the last one
                if (myCarList.size() == 1 || !carModel.isIs_default()) {
                    // The row is removed locally right after the request is sent, without waiting
                    // for the reply; a copy is built so the adapter and myCarList get the same new
                    // list.
                    UserApiImpl.getDefault().userCarDelete(String.valueOf(myCarList.get(position).getId()), this);
                    List<MyCarModel> tmpList = new ArrayList<>(myCarList);
                    tmpList.remove(position);
                    carAdapter.setItems(tmpList);
                    myCarList = tmpList;
                    // Rows have moved: the default is found again by a scan.
                    oldDefault = 0;
                } else {
                    CustomToast.showToast(context, R.string.delete_default_car_hint);
                }
                break;
            case R.id.setDefault :
                position = carList.getPositionForView(v);
                Log.d(TAG, "onClick.position = " + position + ", v = " + v);
                // The flag itself is moved only in onApiSuccess once the server confirms.
                UserApiImpl.getDefault().userCarSetDefault(String.valueOf(myCarList.get(position).getId()), this);
                newDefault = position;
                break;
            case R.id.back:
                intent = new Intent(context, MainActivity.class);
                // Returns to the main screen on tab 3 instead of just closing.
                intent.putExtra("tabId", 3);
                startActivity(intent);
                finish();
                break;

        }
    }

    @Override
    public void onApiSuccess(String flag, JSONObject result) {
        switch (flag) {
            case "/api/user/car/list":
                try {
                    // The "d" string holds a JSON array, parsed through a TypeToken into a list of
                    // car models.
                    List<MyCarModel> tmpList = new Gson()
                            .fromJson(result.getString("d"),
                                    new TypeToken<List<MyCarModel>>() {}.getType());
                    Log.d(TAG, "onApiSuccess.tmpList.size = " + tmpList.size());
                    carAdapter.setItems(tmpList);
                    myCarList = tmpList;
                    // Positions may have changed, so the old default is found again by a scan.
                    oldDefault = 0;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "/api/user/car/default" :
                // Example: rows 0 to 2 with the default at 2, after a load; tapping row 1 scans
                // and clears row 2, flags row 1 and stores 1, so a later tap on row 0 clears row 1
                // directly.
                if (oldDefault == 0) {
                    int length = myCarList.size();
                    for (int i = 0; i < length; i++) {
                        MyCarModel tmpModel = myCarList.get(i);
                        if (tmpModel.isIs_default()) {
                            tmpModel.setIs_default(false);
                            break;
                        }
                    }
                } else {
                    (myCarList.get(oldDefault)).setIs_default(false);
                }

                (myCarList.get(newDefault)).setIs_default(true);
                oldDefault = newDefault;
                carAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onApiFailure(String flag, int code, String error) {
        CustomToast.showToast(context, error);
        Log.d(TAG, "onApiFailure.error = " + error);
    }
}

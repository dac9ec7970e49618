/*
 * Shows the result of a violation query. onCreate builds the list with a header, shows a progress
 * dialog, and calls initData. initData reads the extras, sends the inquiry and fills the header
 * with the query values. When the reply arrives, onApiSuccess hides the dialog, writes the count
 * and total fine into the header, and appends the entries to the list behind the adapter.
 * onApiFailure hides the dialog and shows the message.
 */
package com.quavalor.jy.qiche.activity.illegal;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavalor.jy.qiche.BaseActivity;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.adapter.IllegalInfoAdapter;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.CommonApiImpl;
import com.quavalor.jy.qiche.models.IllegalResultModel;
import com.quavalor.jy.qiche.utils.CustomToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class QueryResultActivity extends BaseActivity implements ApiResult {

    private TextView tvCity;
    private TextView tvCarNum;
    private TextView tvBodyNum;
    private TextView tvEngineNum;
    private TextView tvIllegalNum;
    private TextView tvTotleFine;
    private ListView lvIllegalItem;
    /**
     * This same list instance is handed to the adapter. It has to be filled in place and followed
     * by notifyDataSetChanged, not replaced.
     */
    private List<IllegalResultModel.ListsEntity> listsEntities;
    private IllegalInfoAdapter illegalInfoAdapter;
    private String carId;
    private String city;
    private String cityCode;
    private String frameNo;
    private String engineNo;
    private Intent intent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_result);
        listsEntities = new ArrayList<>();
        intent = getIntent();
        initView();
        // The dialog is shown before the request is sent, and each of the two API callbacks hides
        // it.
        showProgressDialog();
        initData();
    }

    private void initTitle() {
        showBackView();
        showStatusView();
        showTitleView(getResources().getString(R.string.query_result));
    }

    private void initView() {
        initTitle();
        // The header is inflated without a parent and added before setAdapter, which older Android
        // versions require for a header view.
        View header = LayoutInflater.from(this).inflate(R.layout.layout_illegal_result_header, null);
        lvIllegalItem = (ListView) findViewById(R.id.lv_illegal_item);
        lvIllegalItem.addHeaderView(header);
        tvCity = (TextView) header.findViewById(R.id.tv_city);
        tvCarNum = (TextView) header.findViewById(R.id.tv_car_num);
        tvBodyNum = (TextView) header.findViewById(R.id.tv_body_num);
        tvEngineNum = (TextView) header.findViewById(R.id.tv_engine_num);
        tvIllegalNum = (TextView) header.findViewById(R.id.tv_illegal_num);
        tvTotleFine = (TextView) header.findViewById(R.id.tv_totle_fine);
        illegalInfoAdapter = new IllegalInfoAdapter(this, listsEntities);
        lvIllegalItem.setAdapter(illegalInfoAdapter);
    }

    private void initData() {
        Intent intent = getIntent();
        carId = intent.getStringExtra("car_id");
        city = intent.getStringExtra("city");
        cityCode = intent.getStringExtra("cityCode");
        // A missing extra leaves the field null, and updateView then keeps that header text as the
        // layout defines it.
        if (intent.hasExtra("frameNo")) {
            frameNo = intent.getStringExtra("frameNo");
        }
        if (intent.hasExtra("engineNo")) {
            engineNo = intent.getStringExtra("engineNo");
        }
        // The request is only started here. Its reply arrives later through onApiSuccess or
        // onApiFailure, after the header has been filled below.
        CommonApiImpl.getDefault().getPeccancyInfo(carId, cityCode, frameNo, engineNo, this);
        updateView();
    }

    private void updateView() {
        tvCity.setText(city);
        tvCarNum.setText(carId);
        if (frameNo != null) {
            tvBodyNum.setText(frameNo);
        }
        if (engineNo != null) {
            tvEngineNum.setText(engineNo);
        }
    }

    @Override
    public void onApiSuccess(String flag, JSONObject result) {
        hideProgressDialog();
        // Replies for any path other than the inquiry are ignored.
        if (flag.equals("/api/common/peccancy/inquire")) {
            Gson gson = new Gson();
            IllegalResultModel illegalResultModel = gson.fromJson(result.optString("d"), IllegalResultModel.class);
            if (illegalResultModel.getLists() != null && illegalResultModel.getLists().size() > 0) {
                tvIllegalNum.setText(String.valueOf(illegalResultModel.getLists().size()));
                // Each fine is added with its fraction, so "200.5" and "100.5" give 301.
                // A money value that is not numeric makes Double.valueOf throw.
                BigDecimal totle = BigDecimal.ZERO;
                for (IllegalResultModel.ListsEntity info : illegalResultModel.getLists()) {
                    totle = totle.add(BigDecimal.valueOf(Double.valueOf(info.getMoney())));
                }
                // For a sum of 300.0, stripTrailingZeros gives 3E+2 and toPlainString turns it
                // into "300", so no exponent or trailing zeros are shown.
                tvTotleFine.setText(totle.stripTrailingZeros().toPlainString());
                // New entries are appended, so the list shows the header followed by one row for
                // each returned violation.
                listsEntities.addAll(illegalResultModel.getLists());
                illegalInfoAdapter.notifyDataSetChanged();
            } else {
                // A missing or empty violation list shows zero for both the count and the total
                // fine.
                tvTotleFine.setText("0");
                tvIllegalNum.setText("0");
            }

        }
    }

    @Override
    public void onApiFailure(String flag, int code, String msg) {
        hideProgressDialog();
        CustomToast.showToast(this, msg);
    }
}

/*
 * Lets the user pick one insurer and a set of coverage items, then submits them as a quote order.
 * On create, the intent extras are read, three insurer radio buttons are built, and the item list
 * is fetched through InsuranceApiImpl. The parsed models fill both insuranceItemModels and
 * InsuranceAdapter, so one list position addresses the same item in each. Rows with choices open a
 * single-choice dialog and rows without them toggle. The commit button needs an insurer and at
 * least one item, then posts a semicolon-separated id string. On success the page either returns
 * RESULT_OK or shows a dialog that leads to MainActivity, by its button or after three seconds
 * through mHandler.
 */
package com.quavalor.jy.qiche.activity.insurance;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavalor.jy.qiche.BaseActivity;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.activity.MainActivity;
import com.quavalor.jy.qiche.activity.session.ConsultantSessionActivity;
import com.quavalor.jy.qiche.adapter.InsuranceAdapter;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.InsuranceApiImpl;
import com.quavalor.jy.qiche.models.InsuranceItemModel;
import com.quavalor.jy.qiche.utils.CustomToast;
import com.quavalor.jy.qiche.utils.Logutil;
import com.quavalor.jy.qiche.view.MyListView;
import com.quavalor.jy.qiche.view.injectview.InjectView;
import com.quavalor.jy.qiche.view.injectview.Injector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保险报价选择页面
 */
public class SelectInsuranceActivity extends BaseActivity implements View.OnClickListener {
    @InjectView(R.id.sv_select_insurance)
    private ScrollView svSelectInsurance;
    @InjectView(R.id.lv_insurance_item)
    private MyListView lvInsuranceItem;
    @InjectView(R.id.tv_session)
    private TextView tvSession;
    @InjectView(R.id.tv_tel)
    private TextView tvTel;
    @InjectView(R.id.tv_commit_order)
    private TextView tvCommitOrder;
    @InjectView(R.id.rg_select_insurance)
    private RadioGroup rgRadioGroup;
    /**
     * Insurer entries added in initView; their order is the order of the radio buttons.
     */
    private ArrayList<InsuranceCompany> insurances = new ArrayList<>();

    private InsuranceAdapter insuranceAdapter;
    /**
     * isFromList is 1 when the caller expects a result back; the ids come from intent extras and
     * default to 0, except company_id, which the radio group listener sets.
     */
    private int isFromList,car_id,store_id,staff_id,company_id;
    /**
     * Holds an empty list until the server response replaces it; submitInsuranceOrder and
     * showSinChosDia index it by adapter position, so it must hold the same items in the same
     * order as the adapter.
     */
    private List<InsuranceItemModel> insuranceItemModels;

    /**
     * Confirmation dialog from a successful submit; mHandler checks whether it is still showing
     * before it redirects.
     */
    private Dialog dialog;
    /**
     * staff_tel serves both as the chat "fid" extra and as the number to dial; addr is sent with
     * the order.
     */
    private String staff_tel,addr;
    /**
     * Keys each radio button's id to its insurer, so the checked-change listener can find the
     * company for checkedId.
     */
    private Map<Integer, InsuranceCompany> mapRadioInsurance = new HashMap<>();
    /**
     * Stays false until some radio button is checked; the commit button shows a toast and returns
     * while it is false.
     */
    private boolean isCompanySelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_insurance);
        // Fills the @InjectView fields; it must run after setContentView and before initView,
        // which uses those views.
        Injector.get(this).inject();
        initBase();
        initView();
        initData();
    }

    private void initBase() {
        Intent data = getIntent();
        if (data != null) {
            isFromList = data.getIntExtra("isFromList", 0);
            car_id = data.getIntExtra("car_id", 0);
            store_id = data.getIntExtra("store_id", 0);
            staff_id = data.getIntExtra("staff_id",0);
            staff_tel = data.getStringExtra("staff_tel");
            addr = data.getStringExtra("address");
        }
        insuranceItemModels=new ArrayList<>();
    }

    private void initTitle() {
        showBackView();
        showStatusView();
        showTitleView("东风标致");
    }

    private void initView() {
        initTitle();
        insurances.add(new InsuranceCompany("picc", R.drawable.insurance_picc, 1));
        insurances.add(new InsuranceCompany("cpic", R.drawable.insurance_cpic, 2));
        insurances.add(new InsuranceCompany("pingan", R.drawable.insurance_pingan, 3));

        for (InsuranceCompany insuranceCompany : insurances) {
            // Inflated against the group for its layout params but not attached; addView below
            // attaches it.
            RadioButton rb = (RadioButton) LayoutInflater.from(this)
                    .inflate(R.layout.item_radio_button, rgRadioGroup, false);
            rb.setBackgroundResource(insuranceCompany.getIcon());
            rgRadioGroup.addView(rb);
            // The id is read after addView because RadioGroup assigns a generated id to a child
            // that has none when it is added.
            mapRadioInsurance.put(rb.getId(), insuranceCompany);
        }

        rgRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Logutil.i("checkedId=" + checkedId);
                InsuranceCompany insuranceCompany = mapRadioInsurance.get(checkedId);
                // For example, checking the third button stores id 3 in company_id.
                isCompanySelected = true;
                company_id=insuranceCompany.getId();

            }
        });

        insuranceAdapter=new InsuranceAdapter(this);
        lvInsuranceItem.setAdapter(insuranceAdapter);
        lvInsuranceItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                InsuranceItemModel insuranceItemModel=((InsuranceItemModel)insuranceAdapter.getItem(position));
                // Type 0 rows, which have no choices, toggle on each tap; type 1 rows open the
                // choice dialog, which always marks them selected, so tapping them again reopens
                // the dialog instead of deselecting.
                if (insuranceItemModel.getType()==0){
                    insuranceAdapter.setSelected(position, !(insuranceAdapter.getSelected(position)));
                    insuranceAdapter.notifyDataSetChanged();
                }else {
                    showSinChosDia(position);
                }
            }
        });
        svSelectInsurance.smoothScrollTo(0, 0);
        tvSession.setOnClickListener(this);
        tvTel.setOnClickListener(this);
        tvCommitOrder.setText(R.string.bottom_bar_commit_order);
        tvCommitOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isCompanySelected) {
                    CustomToast.showToast(SelectInsuranceActivity.this, "请选择保险公司");
                    return;
                }
                // The map goes from adapter position to a selected flag; if it is null or empty
                // the click does nothing.
                HashMap<Integer, Boolean> hashMap = insuranceAdapter.getIsSelected();
                if(hashMap!=null){
                    if(hashMap.size()>0){
                        ArrayList<Integer> selectIndex=new ArrayList<>();
                        for(Map.Entry<Integer, Boolean> m : hashMap.entrySet()) {
                            if(m.getValue()) {
                                selectIndex.add(m.getKey());
                            }
                        }

                        // For example, {0:true, 2:false, 3:true} gives [0, 3], which is logged
                        // before submitting; submitInsuranceOrder scans the adapter again rather
                        // than using this list.
                        if(selectIndex.size()>0){
                            for (Integer i:selectIndex){
                                Logutil.i("selected index="+i);
                            }
                            submitInsuranceOrder();
                        }else{
                            CustomToast.showToast(SelectInsuranceActivity.this, "请选择保险项目");
                            return;
                        }

                    }
                }
            }
        });
    }

    private void initData() {
        getInsuranceItems();
    }

    private void submitInsuranceOrder(){
        showProgressDialog();
        // Each selected row adds one id and a ";". A row with choices adds the id of the choice
        // whose text equals its subname, and a plain row adds its own id. Plain row id 5 plus a
        // row whose subname matches choice id 12 gives "5;12;".
        StringBuffer sb=new StringBuffer();
        for (int i=0;i<insuranceAdapter.getCount();i++){
            if (insuranceAdapter.getSelected(i)){
                if (insuranceItemModels.get(i).getChoices()!=null&&insuranceItemModels.get(i).getChoices().size()>0){
                    for (int j=0;j<insuranceItemModels.get(i).getChoices().size();j++){
                        if(insuranceItemModels.get(i).getSubname().equals(insuranceItemModels.get(i).getChoices().get(j).getChoice())){
                            sb.append(insuranceItemModels.get(i).getChoices().get(j).getId());
                        }
                    }
                }else {
                    sb.append(insuranceItemModels.get(i).getId());
                }
                sb.append(";");
            }
        }


        // company_id is sent as its decimal string, such as "2".
        InsuranceApiImpl.getDefault().insuranceOrderAdd(car_id, store_id, staff_id, sb.toString(), company_id+"", addr, new ApiResult() {
            @Override
            public void onApiSuccess(String flag, final JSONObject result) {
                hideProgressDialog();
                // A caller waiting for a result gets RESULT_OK at once; otherwise the user is told
                // the order was placed and sent to MainActivity.
                if (isFromList == 1) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    dialog = new AlertDialog.Builder(SelectInsuranceActivity.this)
                            .setMessage("订单已提交，请等待您的订单报价，您可以去我的订单中查看订单。现在为您跳转到首页")
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (isFromList == 1) {
                                        setResult(RESULT_OK);
                                    } else {
                                        Intent intent = new Intent(SelectInsuranceActivity.this, MainActivity.class);
                                        // With CLEAR_TOP, an existing MainActivity in the task is
                                        // brought forward and the activities above it are removed.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                    }
                                    finish();
                                }
                            }).create();
                    // Without cancel, the back key cannot close the dialog, so only its button or
                    // the timer below ends this screen.
                    dialog.setCancelable(false);
                    dialog.show();
                    // After 3000 ms, message 1 goes to mHandler, which redirects only if the
                    // dialog is still open. A redirect already done through the button is
                    // therefore not repeated.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mHandler.obtainMessage(1).sendToTarget();
                        }
                    }, 3000);
                }
            }

            @Override
            public void onApiFailure(String flag, int errorCode, String errorString) {
                hideProgressDialog();
                showToast(errorString);
            }
        });
    }

    private void getInsuranceItems(){
        showProgressDialog();
        InsuranceApiImpl.getDefault().insuranceItems(new ApiResult() {
            @Override
            public void onApiSuccess(String flag, JSONObject result) {
                hideProgressDialog();
                Gson gson = new Gson();
                try {
                    // The items sit as a JSON array under "d"."items". The TypeToken gives Gson
                    // the full List<InsuranceItemModel> type, which erasure would otherwise lose.
                    // A missing "d" throws JSONException, which is caught and leaves the list
                    // unchanged.
                    JSONObject jsonObject=result.getJSONObject("d");
                    insuranceItemModels=gson.fromJson(jsonObject.optString("items"),new TypeToken<List<InsuranceItemModel>>() {}.getType());
                    for(int i=0;i<insuranceItemModels.size();i++){
                        // Rows with choices become type 1 and start with the first choice's text
                        // as subname, so the submit step finds a matching choice id even if the
                        // dialog was never opened.
                        if(insuranceItemModels.get(i).getChoices()!=null&&insuranceItemModels.get(i).getChoices().size()>0){
                            insuranceItemModels.get(i).setType(1);
                            insuranceItemModels.get(i).setSubname(insuranceItemModels.get(i).getChoices().get(0).getChoice());
                        }else {
                            insuranceItemModels.get(i).setType(0);
                        }
                    }
                    insuranceAdapter.setItems(insuranceItemModels);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onApiFailure(String flag, int errorCode, String errorString) {
                hideProgressDialog();
                showToast(errorString);
            }
        });
    }
    private void showSinChosDia(final int position){
        // Labels keep the choice order, so the dialog's which index equals the choice index.
        final String[] mList=new String[insuranceItemModels.get(position).getChoices().size()];
        for (int i=0;i<insuranceItemModels.get(position).getChoices().size();i++){
            mList[i]=insuranceItemModels.get(position).getChoices().get(i).getChoice();
        }
        AlertDialog.Builder sinChosDia = new android.app.AlertDialog.Builder(this);
        sinChosDia.setItems(mList,new Dialog.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                InsuranceItemModel insuranceItemModel=((InsuranceItemModel)insuranceAdapter.getItem(position));
                // The chosen text becomes the row's subname; submitInsuranceOrder compares it with
                // each choice's text to pick the id it sends.
                insuranceItemModel.setSubname(mList[which]);
                insuranceAdapter.setSelected(position,true);
                insuranceAdapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });
        sinChosDia.create().show();
    }

    /**
     * Insurer entry: name, the drawable used as its radio button background, and the id sent as
     * company_id.
     */
    private class InsuranceCompany {
        String name;
        int icon;
        int id;

        public InsuranceCompany(String name, int icon, int id) {
            this.name = name;
            this.icon = icon;
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getIcon() {

            return icon;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    @Override
    public void onClick(View v) {
        // Handles only the chat and dial views; the commit button has its own listener.
        switch (v.getId()) {
            case R.id.tv_session:
                onClickSession();
                break;
            case R.id.tv_tel:
                onClickTel();
                break;
        }
    }

    private void onClickSession() {
        Intent intent = new Intent(this, ConsultantSessionActivity.class);
        intent.putExtra("fid", staff_tel);
        startActivity(intent);
    }

    private void onClickTel() {
        // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
        // the user.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + staff_tel));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Handles message 1, posted three seconds after a successful submit that did not return a
     * result.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Acts only while the confirmation is still showing: it closes the dialog,
                    // opens MainActivity and finishes this page.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        Intent intent = new Intent(SelectInsuranceActivity.this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                    break;
            }
        }
    };
}

/*
 * Shows a new-car cost calculator: it takes a car id from the launching intent, fetches that car's
 * title, promoted price, displacement and seat count from the new-car API, and prices each fee
 * against a rule table read from the bundled asset insurance.txt. setupPage turns that table into
 * two groups of rows, mandatory fees and commercial insurance, for an expandable list. It picks
 * each amount by matching the car's displacement or seat count against banded rules, and scales
 * some amounts by the promoted price or by other rows. Tapping a row either opens an option dialog
 * or changes its selection in the adapter. The adapter's selection-change listener runs
 * calculateFee, which recomputes the rows that depend on other rows and shows the bare price plus
 * the adapter's total. onCreate must inject views before initView touches them, and must read
 * car_id before initData starts the request.
 */
package com.quavalor.jy.qiche.activity.newcar;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavalor.jy.qiche.BaseActivity;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.adapter.CarCalculateAdapter;
import com.quavalor.jy.qiche.adapter.CarCalculateAdapter.DataModel;
import com.quavalor.jy.qiche.adapter.CarCalculateAdapter.OnSelectedChangeListener;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.NewCarApi;
import com.quavalor.jy.qiche.core.api.NewCarApiImpl;
import com.quavalor.jy.qiche.models.CarCalculateDataModel;
import com.quavalor.jy.qiche.models.CarCalculateDataModel.CarBodyScratchBean;
import com.quavalor.jy.qiche.models.CarCalculateDataModel.CarPersonnelLiabilityBean;
import com.quavalor.jy.qiche.models.CarCalculateDataModel.CommercialInsuranceBean;
import com.quavalor.jy.qiche.models.CarCalculateDataModel.CompulsoryInsuranceBean;
import com.quavalor.jy.qiche.models.CarCalculateDataModel.GlassBreakageBean;
import com.quavalor.jy.qiche.models.CarCalculateDataModel.ItemListBean;
import com.quavalor.jy.qiche.models.CarCalculateDataModel.LicenseFeeBean;
import com.quavalor.jy.qiche.models.CarCalculateDataModel.NonDeductibleSpecialBean;
import com.quavalor.jy.qiche.models.CarCalculateDataModel.ObligatoryBean;
import com.quavalor.jy.qiche.models.CarCalculateDataModel.PurchaseTaxBean;
import com.quavalor.jy.qiche.models.CarCalculateDataModel.RobberyAndTheftBean;
import com.quavalor.jy.qiche.models.CarCalculateDataModel.SortListBean;
import com.quavalor.jy.qiche.models.CarCalculateDataModel.SpontaneousLossOfIgnitionBean;
import com.quavalor.jy.qiche.models.CarCalculateDataModel.ThirdPartyLiabilityBean;
import com.quavalor.jy.qiche.models.CarCalculateDataModel.TravelTaxBean;
import com.quavalor.jy.qiche.models.CarCalculateDataModel.VehicleDamageBean;
import com.quavalor.jy.qiche.models.CarCalculateDataModel.WadingBean;
import com.quavalor.jy.qiche.models.CarCalculateModel;
import com.quavalor.jy.qiche.view.injectview.InjectView;
import com.quavalor.jy.qiche.view.injectview.Injector;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CarCalculateActivity extends BaseActivity {

    /**
     * Read from the intent extra "car_id" and defaults to 0; loadData skips the request only when
     * it is negative, so 0 is still sent.
     */
    private int                           car_id;


    /**
     * Copied from the loaded car model in setupPage, shown as the bare price and used as the base
     * of the displayed total.
     */
    private double                        promotePrice;

    /**
     * Kept as fields rather than locals because calculateFee recomputes the non-deductible and
     * wading rows from the current third-party and vehicle-damage amounts; each stays null when
     * its section is absent from the rule table.
     */
    private DataModel                     thirdPartyLiabilityModel;
    private DataModel                     vehicleDamageModel;
    private DataModel                     wadingModel;
    private DataModel                     nonDeductibleSpecialModel;
    /**
     * Rule beans whose rate factors calculateFee multiplies again on every selection change.
     */
    private NonDeductibleSpecialBean      nonDeductibleSpecial;
    private WadingBean                    wading;

    /**
     * Filled by Injector in onCreate; null until inject has run.
     */
    @InjectView(R.id.exp_list)
    private ExpandableListView            expList;

    @InjectView(R.id.tv_car_price)
    private TextView                      tvCarPrice;
    @InjectView(R.id.tv_total_price)
    private TextView                      tvTotalPrice;

    /**
     * Created only in setupPage once the rule table parses, so it is null while the request is
     * pending or if the asset cannot be read.
     */
    private CarCalculateAdapter           adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_calculate);
        // Injection has to come before initView, which calls methods on expList straight away.
        Injector.get(this).inject();
        initBase();
        initView();
        initData();
    }

    private void initBase() {
        // Reset to 0 so a missing intent or a missing extra both leave the same default.
        car_id = 0;
        Intent intent = getIntent();
        if (intent != null) {
            car_id = intent.getIntExtra("car_id", 0);
        }
    }

    private void initTitle() {
        showBackView();
        showStatusView();
        showTitleView("计算器");
    }

    private void initView() {
        initTitle();
        // The same divider drawable is used between child rows and between groups.
        expList.setChildDivider(getResources().getDrawable(R.drawable.divider));
        expList.setDivider(getResources().getDrawable(R.drawable.divider));
        expList.setOnChildClickListener(new OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition,
                    final int childPosition, long id) {
                // Three cases: rows with options open a picker, commercial rows (type 1) toggle,
                // and mandatory rows (type 0) are forced to selected, so a tap can never deselect
                // a mandatory fee.
                DataModel model = (DataModel) adapter.getChild(groupPosition, childPosition);
                // Third-party liability, glass breakage and car body scratch get option lists in
                // setupPage, so only those can reach the picker.
                if (model.getList() != null && model.getList().size() > 0) {
                    showChoiceDialog(groupPosition, childPosition);
                } else if (model.getType() != 0) {
                    adapter.setSelected(groupPosition, childPosition, !adapter.getSelected(groupPosition, childPosition));
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.setSelected(groupPosition, childPosition, true);
                    adapter.notifyDataSetChanged();
                }

                // Returning true consumes the click so the list does no default handling of its
                // own.
                return true;
            }
        });
    }

    private void showChoiceDialog(final int groupPosition, final int childPosition) {
        final DataModel model = (DataModel) adapter.getChild(groupPosition, childPosition);
        // Copies the option labels into an array because setItems takes a String array; index i
        // here lines up with index i of model.getList().
        final String[] mList = new String[model.getList().size()];
        for (int i = 0; i < model.getList().size(); i++) {
            mList[i] = model.getList().get(i).getItem();
        }
        Builder choiceDlg = new Builder(this);
        choiceDlg.setItems(mList, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which indexes mList, and both were built from model.getList() in the same order,
                // so the label and the value come from the same option.
                DataModel model = (DataModel) adapter.getChild(groupPosition, childPosition);
                model.setSubName(mList[which]);
                // Picking an option replaces the row's money with that option's value and marks
                // the row selected; it is not toggled, so choosing again keeps it on.
                model.setMoney(model.getList().get(which).getValue());
                adapter.setSelected(groupPosition, childPosition, true);
                adapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });
        AlertDialog dlg = choiceDlg.create();
        dlg.show();
    }

    private void initData() {
        // The progress dialog is hidden in every path of loadData: the early return, success and
        // failure.
        showProgressDialog();
        loadData();
    }

    private void loadData() {
        // Only negative ids are rejected; the default 0 from initBase still triggers a request.
        if (car_id < 0) {
            hideProgressDialog();
            return;
        }
        NewCarApi newCarApi = NewCarApiImpl.getDefault();
        newCarApi.carCalculate(car_id, new ApiResult() {

            @Override
            public void onApiSuccess(String flag, JSONObject result) {
                hideProgressDialog();
                Gson gson = new Gson();
                // The car data sits under the key "d" as a JSON string and is parsed separately
                // with Gson.
                CarCalculateModel carCalculateModel = gson.fromJson(result.optString("d"), CarCalculateModel.class);
                setupPage(carCalculateModel);
            }

            @Override
            public void onApiFailure(String flag, int code, String error) {
                hideProgressDialog();
                // On failure no page is built, so the list stays empty and only the error text is
                // shown.
                showToast(error);
            }
        });
    }

    private void setupPage(CarCalculateModel carCalculateModel) {
        // Fee rules come from the bundled asset, not the server; if the asset is empty or
        // unreadable nothing is built and the list stays blank.
        String content = getInsuranceFeeItems();
        if (!TextUtils.isEmpty(content)) {
            Gson gson = new Gson();
            CarCalculateDataModel dataModel = gson.fromJson(content, CarCalculateDataModel.class);

            if (dataModel == null) {
                return;
            }
            // Two group titles: index 0 for mandatory fees, index 1 for commercial insurance.
            String[] groupData = new String[2];
            List<List<DataModel>> groupOfFriendData = new ArrayList<List<DataModel>>();
            // Each fee row is built only if its section exists in the rule table; a missing
            // section simply leaves out that row.
            ObligatoryBean obligatory = dataModel.getObligatory();
            if (obligatory != null) {
                groupData[0] = obligatory.getName();
                List<DataModel> children = new ArrayList<DataModel>();
                PurchaseTaxBean purchaseTax = obligatory.getPurchase_tax();
                if (purchaseTax != null) {
                    DataModel model = new DataModel();
                    model.setType(0);
                    model.setName(purchaseTax.getName());
                    double value = 0.0;
                    // Band lookup used throughout: the first rule with min < displacement <= max
                    // wins, and a max of 0 or less marks an open-ended top band; if nothing
                    // matches, the rate stays 0.
                    List<SortListBean> sort_list = purchaseTax.getSort_list();
                    if (sort_list != null && sort_list.size() > 0) {
                        for (SortListBean sortListBean : sort_list) {
                            // Lower bounds are strict, so with bands (0, 1.6] and (1.6, 0] a
                            // displacement of 1.6 falls in the first band and 1.7 in the open
                            // second one.
                            if (sortListBean.getMin_displacement() < carCalculateModel.getDisplacement()) {
                                if (sortListBean.getMax_displacement() > 0) {
                                    if (carCalculateModel.getDisplacement() <= sortListBean.getMax_displacement()) {
                                        value = sortListBean.getValue();
                                        break;
                                    }
                                } else {
                                    value = sortListBean.getValue();
                                    break;
                                }
                            }
                        }
                    }
                    // The purchase-tax band value is a rate applied to the promoted price; for
                    // example a rate of 0.1 on a price of 100000 gives 10000.
                    value = value * carCalculateModel.getPromote_price();
                    // Adding 0.5 before the int cast rounds half up for non-negative amounts:
                    // 123.4 becomes 123, 123.5 becomes 124.
                    model.setMoney((int) (value + 0.5));
                    children.add(model);
                }
                // Compulsory insurance uses the same band rule but on seat count, and takes the
                // band value as a flat amount.
                CompulsoryInsuranceBean compulsory_insurance = obligatory.getCompulsory_insurance();
                if (compulsory_insurance != null) {
                    DataModel model = new DataModel();
                    model.setType(0);
                    model.setName(compulsory_insurance.getName());
                    double value = 0.0;
                    List<SortListBean> sort_list = compulsory_insurance.getSort_list();
                    if (sort_list != null && sort_list.size() > 0) {
                        for (SortListBean sortListBean : sort_list) {
                            if (sortListBean.getMin_seat() < carCalculateModel.getSeat_num()) {
                                if (sortListBean.getMax_seat() > 0) {
                                    if (carCalculateModel.getSeat_num() <= sortListBean.getMax_seat()) {
                                        value = sortListBean.getValue();
                                        break;
                                    }
                                } else {
                                    value = sortListBean.getValue();
                                    break;
                                }
                            }
                        }
                    }
                    model.setMoney((int) (value + 0.5));
                    children.add(model);
                }
                // Travel tax bands on displacement like purchase tax, but uses the matched value
                // directly without the price factor.
                TravelTaxBean travel_tax = obligatory.getTravel_tax();
                if (travel_tax != null) {
                    DataModel model = new DataModel();
                    model.setType(0);
                    model.setName(travel_tax.getName());
                    double value = 0.0;
                    List<SortListBean> sort_list = travel_tax.getSort_list();
                    if (sort_list != null && sort_list.size() > 0) {
                        for (SortListBean sortListBean : sort_list) {
                            if (sortListBean.getMin_displacement() < carCalculateModel.getDisplacement()) {
                                if (sortListBean.getMax_displacement() > 0) {
                                    if (carCalculateModel.getDisplacement() <= sortListBean.getMax_displacement()) {
                                        value = sortListBean.getValue();
                                        break;
                                    }
                                } else {
                                    value = sortListBean.getValue();
                                    break;
                                }
                            }
                        }
                    }
                    model.setMoney((int) (value + 0.5));
                    children.add(model);
                }
                // The licence fee is a single flat value with no bands.
                LicenseFeeBean licenseFee = obligatory.getLicense_fee();
                if (licenseFee != null) {
                    DataModel model = new DataModel();
                    model.setType(0);
                    model.setName(licenseFee.getName());
                    double value = licenseFee.getValue();
                    model.setMoney((int) (value + 0.5));
                    children.add(model);
                }
                // Mandatory rows are type 0, so taps can only select them, never clear them.
                groupOfFriendData.add(children);
            }
            CommercialInsuranceBean commercial_insurance = dataModel.getCommercial_insurance();
            if (commercial_insurance != null) {
                groupData[1] = commercial_insurance.getName();
                List<DataModel> children = new ArrayList<DataModel>();
                // The matching seat band supplies this row's option list, and its first option is
                // preselected as both label and amount; get(0) expects a non-empty item_list in
                // the matched band.
                ThirdPartyLiabilityBean thirdPartyLiabilityBean = commercial_insurance.getThird_party_liability();
                if (thirdPartyLiabilityBean != null) {
                    thirdPartyLiabilityModel = new DataModel();
                    thirdPartyLiabilityModel.setType(1);
                    thirdPartyLiabilityModel.setName(thirdPartyLiabilityBean.getName());
                    double value = 0.0;
                    List<SortListBean> sort_list = thirdPartyLiabilityBean.getSort_list();
                    if (sort_list != null && sort_list.size() > 0) {
                        for (SortListBean sortListBean : sort_list) {
                            if (sortListBean.getMin_seat() < carCalculateModel.getSeat_num()) {
                                if (sortListBean.getMax_seat() > 0) {
                                    if (carCalculateModel.getSeat_num() <= sortListBean.getMax_seat()) {
                                        thirdPartyLiabilityModel.setList(sortListBean.getItem_list());
                                        thirdPartyLiabilityModel.setSubName(sortListBean.getItem_list().get(0).getItem());
                                        value = sortListBean.getItem_list().get(0).getValue();
                                        break;
                                    }
                                } else {
                                    thirdPartyLiabilityModel.setList(sortListBean.getItem_list());
                                    thirdPartyLiabilityModel.setSubName(sortListBean.getItem_list().get(0).getItem());
                                    value = sortListBean.getItem_list().get(0).getValue();
                                    break;
                                }
                            }
                        }
                    }
                    thirdPartyLiabilityModel.setMoney((int) (value + 0.5));
                    children.add(thirdPartyLiabilityModel);
                }
                // Vehicle damage is a seat-band base plus 0.01088 times the promoted price; for
                // example a base of 500 on a price of 100000 gives 500 + 1088 = 1588.
                VehicleDamageBean vehicle_damage = commercial_insurance.getVehicle_damage();
                if (vehicle_damage != null) {
                    vehicleDamageModel = new DataModel();
                    vehicleDamageModel.setType(1);
                    vehicleDamageModel.setName(vehicle_damage.getName());
                    double value = 0.0;
                    List<SortListBean> sort_list = vehicle_damage.getSort_list();
                    if (sort_list != null && sort_list.size() > 0) {
                        for (SortListBean sortListBean : sort_list) {
                            if (sortListBean.getMin_seat() < carCalculateModel.getSeat_num()) {
                                if (sortListBean.getMax_seat() > 0) {
                                    if (carCalculateModel.getSeat_num() <= sortListBean.getMax_seat()) {
                                        value = sortListBean.getValue();
                                        break;
                                    }
                                } else {
                                    value = sortListBean.getValue();
                                    break;
                                }
                            }
                        }
                    }
                    value = value + 0.01088 * carCalculateModel.getPromote_price();
                    vehicleDamageModel.setMoney((int) (value + 0.5));
                    children.add(vehicleDamageModel);
                }
                // Must be built after vehicle damage and third-party liability, because it reads
                // both of their amounts through those fields.
                nonDeductibleSpecial = commercial_insurance.getNon_deductible_special();
                if (nonDeductibleSpecial != null) {
                    nonDeductibleSpecialModel = new DataModel();
                    nonDeductibleSpecialModel.setType(1);
                    nonDeductibleSpecialModel.setName(nonDeductibleSpecial.getName());
                    double value = nonDeductibleSpecial.getValue();
                    // For example a rate of 0.15 on 1588 + 1000 gives 388.2, which rounds to 388.
                    value = value * (vehicleDamageModel.getMoney() + thirdPartyLiabilityModel.getMoney());
                    nonDeductibleSpecialModel.setMoney((int) (value + 0.5));
                    children.add(nonDeductibleSpecialModel);
                }
                // Robbery and theft is 459 plus the promoted price times the displacement-band
                // rate.
                RobberyAndTheftBean robbery_and_theft = commercial_insurance.getRobbery_and_theft();
                if (robbery_and_theft != null) {
                    DataModel model = new DataModel();
                    model.setType(1);
                    model.setName(robbery_and_theft.getName());
                    double value = 0.0;
                    List<SortListBean> sort_list = robbery_and_theft.getSort_list();
                    if (sort_list != null && sort_list.size() > 0) {
                        for (SortListBean sortListBean : sort_list) {
                            if (sortListBean.getMin_displacement() < carCalculateModel.getDisplacement()) {
                                if (sortListBean.getMax_displacement() > 0) {
                                    if (carCalculateModel.getDisplacement() <= sortListBean.getMax_displacement()) {
                                        value = sortListBean.getValue();
                                        break;
                                    }
                                } else {
                                    value = sortListBean.getValue();
                                    break;
                                }
                            }
                        }
                    }
                    value = 459 + carCalculateModel.getPromote_price() * value;
                    model.setMoney((int) (value + 0.5));
                    children.add(model);
                }
                GlassBreakageBean glass_breakage = commercial_insurance.getGlass_breakage();
                if (glass_breakage != null) {
                    DataModel model = new DataModel();
                    model.setType(1);
                    model.setName(glass_breakage.getName());
                    List<ItemListBean> item_list = glass_breakage.getItem_list();
                    if (item_list != null && item_list.size() > 0) {
                        model.setList(item_list);
                        // Each option's value is overwritten in place, turning its rate into a
                        // rounded amount for this car; later picks in showChoiceDialog then read
                        // ready amounts.
                        for (ItemListBean listBean : item_list) {
                            double value = listBean.getValue();
                            value = value * carCalculateModel.getPromote_price();
                            listBean.setValue((int) (value + 0.5));
                        }
                        // The first option is preselected; if there are no options the row keeps
                        // its name only and no amount is set here.
                        model.setSubName(item_list.get(0).getItem());
                        model.setMoney(item_list.get(0).getValue());
                    }
                    children.add(model);
                }
                SpontaneousLossOfIgnitionBean spontaneous_loss_of_ignition = commercial_insurance
                        .getSpontaneous_loss_of_ignition();
                if (spontaneous_loss_of_ignition != null) {
                    DataModel model = new DataModel();
                    model.setType(1);
                    model.setName(spontaneous_loss_of_ignition.getName());
                    // Spontaneous ignition loss is a flat rate times the promoted price.
                    double value = spontaneous_loss_of_ignition.getValue();
                    value = value * carCalculateModel.getPromote_price();
                    model.setMoney((int) (value + 0.5));
                    children.add(model);
                }
                // Kept in a field so calculateFee can apply the same rate again after vehicle
                // damage changes.
                wading = commercial_insurance.getWading();
                if (wading != null) {
                    wadingModel = new DataModel();
                    wadingModel.setType(1);
                    wadingModel.setName(wading.getName());
                    double value = wading.getValue();
                    // Wading is a share of the vehicle-damage amount, so vehicleDamageModel has to
                    // be built before this row.
                    value = value * vehicleDamageModel.getMoney();
                    wadingModel.setMoney((int) (value + 0.5));
                    children.add(wadingModel);
                }
                CarBodyScratchBean car_body_scratch = commercial_insurance.getCar_body_scratch();
                if (car_body_scratch != null) {
                    DataModel model = new DataModel();
                    model.setType(1);
                    model.setName(car_body_scratch.getName());
                    List<ItemListBean> item_list = car_body_scratch.getItem_list();
                    // Scratch options already carry amounts, unlike glass breakage, so only the
                    // first option's value is rounded into the row.
                    if (item_list != null && item_list.size() > 0) {
                        model.setList(item_list);
                        model.setSubName(item_list.get(0).getItem());
                        double value = item_list.get(0).getValue();
                        model.setMoney((int) (value + 0.5));
                    }
                    children.add(model);
                }
                // Car personnel liability uses the seat bands and takes the matched value as a
                // flat amount.
                CarPersonnelLiabilityBean car_personnel_liability = commercial_insurance.getCar_personnel_liability();
                if (car_personnel_liability != null) {
                    DataModel model = new DataModel();
                    model.setType(1);
                    model.setName(car_personnel_liability.getName());
                    double value = 0.0;
                    List<SortListBean> sort_list = car_personnel_liability.getSort_list();
                    if (sort_list != null && sort_list.size() > 0) {
                        for (SortListBean sortListBean : sort_list) {
                            if (sortListBean.getMin_seat() < carCalculateModel.getSeat_num()) {
                                if (sortListBean.getMax_seat() > 0) {
                                    if (carCalculateModel.getSeat_num() <= sortListBean.getMax_seat()) {
                                        value = sortListBean.getValue();
                                        break;
                                    }
                                } else {
                                    value = sortListBean.getValue();
                                    break;
                                }
                            }
                        }
                    }
                    model.setMoney((int) (value + 0.5));
                    children.add(model);
                }
                groupOfFriendData.add(children);
            }
            adapter = new CarCalculateAdapter(groupOfFriendData, groupData, this);
            // Every selection change in the adapter goes back through calculateFee, so the derived
            // rows and the total stay in step.
            adapter.setOnSelectedChangeListener(new OnSelectedChangeListener() {

                @Override
                public void onSelectedChange() {
                    calculateFee();
                }
            });
            expList.setAdapter(adapter);
            // Expands both groups at once, and the group click handler returns true, so groups can
            // never be collapsed by tapping.
            for (int i = 0; i < groupData.length; i++) {
                expList.expandGroup(i, false);
            }
            expList.setOnGroupClickListener(new OnGroupClickListener() {

                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    return true;
                }
            });
            
            // Replaces the generic title set in initTitle with the car's own title.
            showTitleView(carCalculateModel.getTitle());
            promotePrice = carCalculateModel.getPromote_price();
            tvCarPrice.setText("裸车价格：" + promotePrice);
            // Computes the first total straight away so the total view is filled before any tap.
            calculateFee();
        }
    }

    private void calculateFee() {
        // The non-deductible amount follows third-party and vehicle damage, and third-party can
        // change when an option is picked, so it is recomputed here each time.
        if (nonDeductibleSpecial != null && vehicleDamageModel != null && thirdPartyLiabilityModel != null
                && nonDeductibleSpecialModel != null) {
            double value = nonDeductibleSpecial.getValue();
            value = value * (vehicleDamageModel.getMoney() + thirdPartyLiabilityModel.getMoney());
            nonDeductibleSpecialModel.setMoney((int) (value + 0.5));
        }
        // Wading follows vehicle damage in the same way and is refreshed before the total is read.
        if (wading != null && vehicleDamageModel != null && wadingModel != null) {
            double value = wading.getValue();
            value = value * vehicleDamageModel.getMoney();
            wadingModel.setMoney((int) (value + 0.5));
        }
        // The derived rows are updated above first, so the adapter's total already includes their
        // new amounts.
        tvTotalPrice.setText(promotePrice + adapter.calculateFee() + "(元)");
        // Redraws the list so recomputed amounts show in their rows, not only in the total.
        adapter.notifyDataSetChanged();
    }

    private String getInsuranceFeeItems() {
        // Returns the whole asset as one string, or null on any read error; setupPage treats null
        // and empty the same.
        String result = null;
        BufferedReader bufReader = null;
        try {
            InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open("insurance.txt"));
            bufReader = new BufferedReader(inputReader);
            String line = "";
            result = "";
            while ((line = bufReader.readLine()) != null)
                result += line;
        } catch (Exception e) {
            e.printStackTrace();
            // Any partial text is dropped so a half-read table is never parsed.
            result = null;
        } finally {
            // Closing the outer reader also closes the asset stream beneath it; a failure to close
            // is only logged.
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}

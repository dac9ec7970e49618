/*
 * Drives an Android screen for booking car maintenance: it loads the car, store, item categories,
 * packages and time slots through TakeCareApiImpl, lets the user pick items or packages, a date, a
 * slot, an arrival way and an adviser, then submits the order. Every server reply comes back
 * through onApiSuccess or onApiFailure, keyed by the request path. The three item lists are shared
 * with their adapters and refilled in place. totalMoney is kept up to date one tap at a time
 * rather than recomputed. onCreate runs initBase, initView and initData in that order, and a store
 * or car change from another screen repeats the page load.
 */
package com.quavalor.jy.qiche.activity.takecare;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.ZZBaseActivity;
import com.quavalor.jy.qiche.activity.AdviserActivity;
import com.quavalor.jy.qiche.activity.ServerStorectivity;
import com.quavalor.jy.qiche.activity.session.ConsultantSessionActivity;
import com.quavalor.jy.qiche.activity.user.ChooseCarActivity;
import com.quavalor.jy.qiche.adapter.SelectTimeAdapter;
import com.quavalor.jy.qiche.adapter.TakeCareItemAdapter;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.StoreApiImpl;
import com.quavalor.jy.qiche.core.api.TakeCareApiImpl;
import com.quavalor.jy.qiche.core.manager.UserManager;
import com.quavalor.jy.qiche.models.StaffModel;
import com.quavalor.jy.qiche.models.StoreModel;
import com.quavalor.jy.qiche.models.TakeCareItemModel;
import com.quavalor.jy.qiche.models.TakeCarePageModel;
import com.quavalor.jy.qiche.models.TitleAction;
import com.quavalor.jy.qiche.utils.CustomToast;
import com.quavalor.jy.qiche.utils.LocationUtils;
import com.quavalor.jy.qiche.utils.Logutil;
import com.quavalor.jy.qiche.utils.TimeRender;
import com.quavalor.jy.qiche.utils.Util;
import com.quavalor.jy.qiche.view.MyDatePickerDialog;
import com.quavalor.jy.qiche.view.MyGridView;
import com.quavalor.jy.qiche.view.MyListView;
import com.quavalor.jy.qiche.view.PackedDialog;
import com.quavalor.jy.qiche.view.PickCarAgreementDialog;
import com.quavalor.jy.qiche.view.dialog.EditDialog;
import com.quavalor.jy.qiche.view.uihelper.AdviserInfoUIHelper;
import com.quavalor.jy.qiche.view.uihelper.StoreInfoUIHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 汽车保养订单生成页
 */

public class TakeCareActivity extends ZZBaseActivity implements View.OnClickListener,
        ApiResult, AdapterView.OnItemClickListener, DatePickerDialog.OnDateSetListener {

    private static final String TAG = "TakeCareActivity";

    private LinearLayout llStoreInfo, llAdviserInfo;

    private TextView tvCarMileage, tvBaseMaintain, tvPeriodicMaintain, tvPartsReplaceMaintain, tvSelectTime, tvMaintainSum,
            tvSession, tvTel, tvCommitOrder;
    private LinearLayout llSelectTime;
    private CheckBox chWay1, chWay2;
    private RadioGroup rgSelectTime;
    private RadioButton rbTime1, rbTime2, rbTime3, rbTime4;
    private MyListView lvBaseMaintain, lvPeriodicMaintain, lvPartsReplaceMaintain;
    /**
     * Each list is the backing list handed to its TakeCareItemAdapter, so API callbacks clear and
     * refill these same instances rather than assigning new lists.
     */
    private List<TakeCareItemModel> baseMaintainItems;
    private List<TakeCareItemModel> periodicMaintainItems;
    private List<TakeCareItemModel> partsReplaceMaintainItems;
    /**
     * Packages from the last page or items response; showPacketDialog looks one up here by
     * package_id when a tapped item offers a bundle.
     */
    private List<TakeCarePageModel.PackagesEntity> packagesEntities;

    private MyGridView gvTime;
    private EditDialog milesDialog;

    /**
     * Car id sent with the page and commit requests; it stays 0 until the page response or a
     * car-chooser result sets it.
     */
    private int car_id;
    /**
     * Running order total, never recomputed from the lists: showPacketDialog adds or subtracts one
     * price per tap, and page or item reloads reset it to 0. For example, adding a 30.00 item and
     * then confirming an 80.00 package on another item gives 110.00.
     */
    private double totalMoney;
    private StoreModel storeModel = new StoreModel();
    /**
     * Set at submit time to 1 when the first arrival checkbox is checked, otherwise 2.
     */
    private int arriveWay;
    /**
     * Chosen time slot text; empty means no slot, which blocks submission. It is set by the radio
     * group or by the grid's handler message, and cleared whenever the date, store or car changes.
     */
    private String selectedTime;
    /**
     * Adviser picked through AdviserActivity; a staff id of 0 or less counts as no adviser, and
     * checkStaff uses that to block submit, chat and call.
     */
    private StaffModel staffModel = new StaffModel();

    private TakeCareItemAdapter baseMaintainAdapter;
    private TakeCareItemAdapter periodicMaintainAdapter;
    private TakeCareItemAdapter partsReplaceMaintainAdapter;
    private SelectTimeAdapter selectTimeAdapter;

    private StoreInfoUIHelper storeInfoUIHelper;
    private AdviserInfoUIHelper adviserInfoUIHelper;

    /**
     * Request codes for startActivityForResult; the car chooser uses the literal 2001 instead, and
     * onActivityResult dispatches on all three.
     */
    private final static int REQUEST_CODE_CHANGE_STORE = 1;
    private final static int REQUEST_CODE_CHANGE_STAFF = 2;

    /**
     * Filled from the page response's car: brand_id is passed to the store chooser and model_id to
     * the mileage-based item request.
     */
    private int brand_id, model_id;

    @Override
    public int getLayoutId() {
        return R.layout.activity_take_care;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseMaintainItems = new ArrayList<>();
        periodicMaintainItems = new ArrayList<>();
        partsReplaceMaintainItems = new ArrayList<>();
        packagesEntities = new ArrayList<>();
        initBase();
        initView();
        initData();
    }

    /**
     * Reads the store id from the launching intent, 0 if absent, and clears the slot. It also runs
     * again after a car change, which puts the store back to the intent's value.
     */
    private void initBase() {
        Intent intent = getIntent();
        storeModel.setStoreId(intent.getIntExtra("store_id", 0));
        selectedTime = "";
    }

    /**
     * Requests the page data; the reply arrives in onApiSuccess or onApiFailure under
     * /api/care/order/page. Coordinates are sent as strings from the last known location, or both
     * null when no location is known.
     */
    private void initData() {
        showLoading();
        Logutil.i("location=" + LocationUtils.getLastKnownLocation(this));
        if (LocationUtils.getLastKnownLocation(this) != null) {
            TakeCareApiImpl.getDefault().tcOrderPage(storeModel.getStoreId(), car_id,
                    String.valueOf(LocationUtils.getLastKnownLocation(this).getLongitude()), String.valueOf(LocationUtils.getLastKnownLocation(this).getLatitude()), this);
        } else {
            TakeCareApiImpl.getDefault().tcOrderPage(storeModel.getStoreId(), car_id, null, null, this);
        }
    }

    /**
     * The title action opens the car chooser; its result, request code 2001, reloads the page for
     * the chosen car.
     */
    private void initTitle() {
        showBackView();
        showStatusView();
        showAction(new TitleAction(3));
        findViewById(R.id.action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ChooseCarActivity.class);
                startActivityForResult(intent, 2001);
            }
        });
    }

    /**
     * With a store id from the intent, the store is labelled current and gets no change listener.
     * With none, it is labelled recommended and can be swapped through ServerStorectivity, which
     * receives the brand_id learned from the page load. The adviser can always be swapped;
     * AdviserActivity receives the current store id and a staff_type of 7.
     */
    private void initStoreAdviser() {
        llStoreInfo = (LinearLayout) findViewById(R.id.ll_store_info);
        llAdviserInfo = (LinearLayout) findViewById(R.id.ll_adviser_info);
        storeInfoUIHelper = new StoreInfoUIHelper(this, llStoreInfo);
        if (storeModel.getStoreId() > 0) {
            storeInfoUIHelper.setTitle(getResources().getString(R.string.current_store));
        } else {
            storeInfoUIHelper.setTitle(getResources().getString(R.string.recommend_store));
            storeInfoUIHelper.setOnClickChange(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TakeCareActivity.this, ServerStorectivity.class);
                    intent.putExtra("brand_id", brand_id);
                    startActivityForResult(intent, REQUEST_CODE_CHANGE_STORE);
                }
            });
        }

        adviserInfoUIHelper = new AdviserInfoUIHelper(this, llAdviserInfo);
        adviserInfoUIHelper.setTitle(getResources().getString(R.string.recommend_adviser));
        adviserInfoUIHelper.setOnClickChange(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TakeCareActivity.this, AdviserActivity.class);
                intent.putExtra("store_id", storeModel.getStoreId());
                intent.putExtra("staff_type", 7);
                startActivityForResult(intent, REQUEST_CODE_CHANGE_STAFF);
            }
        });
    }

    /**
     * Binds views and listeners, then builds the three item adapters over the still-empty lists
     * and the time-slot adapter, which reports picks back through mHandler.
     */
    private void initView() {
        initTitle();
        initStoreAdviser();
        tvCarMileage = (TextView) findViewById(R.id.tv_car_mileage);
        tvBaseMaintain = (TextView) findViewById(R.id.tv_base_maintain);
        lvBaseMaintain = (MyListView) findViewById(R.id.lv_base_maintain);
        tvPeriodicMaintain = (TextView) findViewById(R.id.tv_periodic_maintain);
        lvPeriodicMaintain = (MyListView) findViewById(R.id.lv_periodic_maintain);
        tvPartsReplaceMaintain = (TextView) findViewById(R.id.tv_parts_replace_maintain);
        lvPartsReplaceMaintain = (MyListView) findViewById(R.id.lv_parts_replace_maintain);

        llSelectTime = (LinearLayout) findViewById(R.id.ll_select_time);
        tvSelectTime = (TextView) findViewById(R.id.tv_select_time);
        rgSelectTime = (RadioGroup) findViewById(R.id.rg_select_time);
        rbTime1 = (RadioButton) findViewById(R.id.rb_time1);
        rbTime2 = (RadioButton) findViewById(R.id.rb_time2);
        rbTime3 = (RadioButton) findViewById(R.id.rb_time3);
        rbTime4 = (RadioButton) findViewById(R.id.rb_time4);

        chWay1 = (CheckBox) findViewById(R.id.ch_way1);
        chWay2 = (CheckBox) findViewById(R.id.ch_way2);

        // Checking the first way unchecks the second, so through this path at most one stays
        // checked.
        chWay1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Logutil.i("onCheckedChanged" + isChecked);
                if (isChecked) {
                    chWay2.setChecked(false);
                }
            }
        });

        chWay2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Checking the second way shows the pick-up agreement loaded from assets.
                // Declining unchecks the second way again, and agreeing unchecks the first, so the
                // two become exclusive only once the dialog is answered.
                if (isChecked) {
                    PickCarAgreementDialog.Builder builder = new PickCarAgreementDialog.Builder(TakeCareActivity.this);
                    builder.setContent(getFromAssets("pick_car_file.html"));
                    builder.setNegativeButton(R.string.text_disagree, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            chWay2.setChecked(false);
                        }
                    });
                    builder.setPositiveButton(R.string.text_agree, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            chWay1.setChecked(false);
                        }
                    });
                    builder.create().show();

                }
            }
        });

        tvMaintainSum = (TextView) findViewById(R.id.tv_maintain_sum);
        tvSession = (TextView) findViewById(R.id.tv_session);
        tvTel = (TextView) findViewById(R.id.tv_tel);
        tvCommitOrder = (TextView) findViewById(R.id.tv_commit_order);

        // Defaults the service date label to today; onDateSet replaces it later, and commit sends
        // the label text as is.
        tvSelectTime.setText(TimeRender.getDate("yyyy-MM-dd"));

        llSelectTime.setOnClickListener(this);

        lvBaseMaintain.setOnItemClickListener(this);
        lvPeriodicMaintain.setOnItemClickListener(this);
        lvPartsReplaceMaintain.setOnItemClickListener(this);

        tvBaseMaintain.setOnClickListener(this);
        tvPeriodicMaintain.setOnClickListener(this);
        tvPartsReplaceMaintain.setOnClickListener(this);
        tvCarMileage.setOnClickListener(this);
        tvSession.setOnClickListener(this);
        tvTel.setOnClickListener(this);
        tvCommitOrder.setOnClickListener(this);

        // The checked radio button's label becomes the slot text sent on submit.
        rgSelectTime.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.rb_time1:
                        selectedTime = rbTime1.getText().toString();
                        break;
                    case R.id.rb_time2:
                        selectedTime = rbTime2.getText().toString();
                        break;
                    case R.id.rb_time3:
                        selectedTime = rbTime3.getText().toString();
                        break;
                    case R.id.rb_time4:
                        selectedTime = rbTime4.getText().toString();
                        break;
                }
            }
        });

        lvBaseMaintain.setOnItemClickListener(this);
        lvPeriodicMaintain.setOnItemClickListener(this);
        baseMaintainAdapter = new TakeCareItemAdapter(this, baseMaintainItems);
        periodicMaintainAdapter = new TakeCareItemAdapter(this, periodicMaintainItems);
        partsReplaceMaintainAdapter = new TakeCareItemAdapter(this, partsReplaceMaintainItems);
        lvPartsReplaceMaintain.setOnItemClickListener(this);

        lvBaseMaintain.setAdapter(baseMaintainAdapter);
        lvPeriodicMaintain.setAdapter(periodicMaintainAdapter);
        lvPartsReplaceMaintain.setAdapter(partsReplaceMaintainAdapter);

        // SelectTimeAdapter is given mHandler and sends it what == 2 messages carrying the slot
        // text and its position.
        gvTime = (MyGridView) findViewById(R.id.gv_time);
        selectTimeAdapter = new SelectTimeAdapter(this, mHandler);
        gvTime.setAdapter(selectTimeAdapter);
    }

    /**
     * New adapters replace the old ones over the same lists, so selection state held by the old
     * adapters does not carry over to the new items.
     */
    private void newItemAdapters() {
        baseMaintainAdapter = new TakeCareItemAdapter(this, baseMaintainItems);
        periodicMaintainAdapter = new TakeCareItemAdapter(this, periodicMaintainItems);
        partsReplaceMaintainAdapter = new TakeCareItemAdapter(this, partsReplaceMaintainItems);
        lvBaseMaintain.setAdapter(baseMaintainAdapter);
        lvPeriodicMaintain.setAdapter(periodicMaintainAdapter);
        lvPartsReplaceMaintain.setAdapter(partsReplaceMaintainAdapter);
    }

    /**
     * Reads an asset file as one string by joining its lines with no separator, so line breaks are
     * dropped. Any exception yields null, and the reader is closed in finally whether or not
     * reading succeeded.
     */
    private String getFromAssets(String fileName) {
        String Result = null;
        BufferedReader bufReader = null;
        try {
            InputStreamReader inputReader = new InputStreamReader(
                    getResources().getAssets().open(fileName));
            bufReader = new BufferedReader(inputReader);
            String line = "";
            // Reset to empty only after the file opened, so an empty asset returns an empty string
            // rather than null.
            Result = "";
            while ((line = bufReader.readLine()) != null) {
                Result += line;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Result = null;
        } finally {
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return Result;
    }

    /**
     * Builds a fresh dialog on each tap and keeps it in milesDialog so the confirm listener can
     * read its text.
     */
    private void setMilesInfo() {

        milesDialog = new EditDialog.Builder(context)
                .setTitle("车辆里程")
                .setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.text_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String miles = milesDialog.getContent();
                        // Empty input only shows a toast; the dialog is not dismissed from this
                        // branch, so the user can try again.
                        if (TextUtils.isEmpty(miles)) {
                            CustomToast.showToast(context, "请输入里程数");
                        } else {
                            // The server replies under /api/care/items with the items for this
                            // store, mileage and model_id. The label is updated at once, before
                            // that reply arrives.
                            TakeCareApiImpl.getDefault().tcChangeItems(storeModel.getStoreId(), Integer.valueOf(miles), model_id, TakeCareActivity.this);
                            tvCarMileage.setText(miles + "km");
                            milesDialog.dismiss();
                        }
                    }
                }).createView();

        milesDialog.show();
    }

    /**
     * A store id of 0 or less hides the store block. Otherwise every field is refreshed, and the
     * banner path is prefixed with Constant.DOMAIN to form the image URL.
     */
    private void setupStoreInfo() {
        if (storeModel.getStoreId() <= 0) {
            storeInfoUIHelper.setContentVisible(View.GONE);
        } else {
            storeInfoUIHelper.setName(storeModel.getName());
            storeInfoUIHelper.setAddress(storeModel.getAddress());
            storeInfoUIHelper.setTel(storeModel.getPhone());
            storeInfoUIHelper.displayCover(TakeCareActivity.this, Constant.DOMAIN + storeModel.getBanner());
            storeInfoUIHelper.setStore(storeModel);
            storeInfoUIHelper.setContentVisible(View.VISIBLE);
        }
    }

    /**
     * A staff id of 0 or less hides the adviser block. Otherwise the avatar path is prefixed with
     * Constant.DOMAIN and the model is handed to the helper.
     */
    private void setupStaffInfo() {
        if (staffModel.getStaff_id() <= 0) {
            adviserInfoUIHelper.setAdviserContent(View.GONE);
        } else {
            adviserInfoUIHelper.setName(staffModel.getName());
            adviserInfoUIHelper.setScore(String.valueOf(staffModel.getScore()));
            adviserInfoUIHelper.setTel(staffModel.getPhone());
            adviserInfoUIHelper.displayAvatar(TakeCareActivity.this, Constant.DOMAIN + staffModel.getAvatar());
            adviserInfoUIHelper.setAdviserContent(View.VISIBLE);
            adviserInfoUIHelper.setAdviser(staffModel);
        }
    }

    /**
     * Receives slot picks from SelectTimeAdapter. For what == 2, obj is the slot text and arg1 its
     * position. Picking the current slot again is ignored; otherwise only that position is marked
     * selected and the grid redraws. For example, picking position 2 clears the flag on 0, 1 and 3
     * and sets it on 2.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    if (!selectedTime.equals((String) msg.obj)) {
                        selectedTime = (String) msg.obj;

                        int position = msg.arg1;
                        for (int i = 0; i < selectTimeAdapter.getCount(); i++) {
                            if (position == i) {
                                ((StoreModel.QuantumsEntity) selectTimeAdapter.getItem(i)).setSelected(true);
                            } else {
                                ((StoreModel.QuantumsEntity) selectTimeAdapter.getItem(i)).setSelected(false);
                            }
                        }
                        selectTimeAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    /**
     * Adjusts totalMoney for a tapped item, treating the passed checkbox as the state before the
     * tap: unchecked means the item is being added, checked means it is being removed. Adding an
     * item with a package_id offers its package; confirming adds the package price and cancelling
     * adds the item's promote_price. Removing subtracts whichever price was added, chosen by
     * isSelectedPacket.
     */
    private void showPacketDialog(final CheckBox cb, final List<TakeCareItemModel> maintainItems, final int position, final TakeCareItemAdapter adapter) {
        if (!cb.isChecked()) {//当选中该美容品目的时候需要显示是否有套餐推荐
            if (maintainItems.get(position).getPackage_id() != 0) {
                String imgStr = null;
                String packetName = null;
                String packetOldPrice = null;
                String packetNewPrice = null;
                String saveMoney = null;
                // Scans every package for the item's package_id; if several match, the dialog
                // shows the last one's fields. The item stores a match only when it holds none
                // yet, so a later removal can subtract that stored package price.
                for (TakeCarePageModel.PackagesEntity packet : packagesEntities) {
                    if (packet.getPackage_id() == maintainItems.get(position).getPackage_id()) {
                        if (maintainItems.get(position).getPacket() == null) {
                            maintainItems.get(position).setPacket(packet);
                        }
                        imgStr = packet.getBanner();
                        packetName = packet.getName();
                        packetOldPrice = packet.getOriginal_price();
                        packetNewPrice = packet.getPrice();
                        saveMoney = packet.getSaved_money();
                    }
                }
                // Copied to a final local so the confirm listener can use it; an empty or null
                // price adds nothing to the total.
                final String packetPrice = packetNewPrice;
                new PackedDialog.Builder(TakeCareActivity.this)
                        .setTitle(R.string.recommend_packed)
                        .setImgUrl(imgStr)
                        .setMessage1(packetName)
                        .setMessage2(packetOldPrice)
                        .setMessage3(packetNewPrice, saveMoney)
                        .setPositiveButton(R.string.text_confirm, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                maintainItems.get(position).setSelectedPacket(true);
                                Logutil.i("packetPrice=" + packetPrice + " ");
                                if (!TextUtils.isEmpty(packetPrice)) {
                                    totalMoney = totalMoney + Double.valueOf(packetPrice);
                                }
                                adapter.notifyDataSetChanged();
                                tvMaintainSum.setText(getResources().getString(R.string.bottom_bar_trolley_price, Util.formatDecimal("0.00", totalMoney)));
                            }
                        })
                        .setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Declining the package keeps the item as a single service, so its
                                // own promote_price is added. For example, a total of 50.00 and a
                                // promote_price of 30.00 give 80.00.
                                maintainItems.get(position).setSelectedPacket(false);
                                totalMoney = totalMoney + Double.valueOf(maintainItems.get(position).getPromote_price());
                                adapter.notifyDataSetChanged();
                                tvMaintainSum.setText(getResources().getString(R.string.bottom_bar_trolley_price, Util.formatDecimal("0.00", totalMoney)));
                            }
                        }).create().show();
            } else {
                // Items without a package add their promote_price straight away.
                totalMoney = totalMoney + Double.valueOf(maintainItems.get(position).getPromote_price());
                adapter.notifyDataSetChanged();
                tvMaintainSum.setText(getResources().getString(R.string.bottom_bar_trolley_price, Util.formatDecimal("0.00", totalMoney)));
            }
        } else {
            // Removal mirrors what was added: a confirmed package subtracts its stored package
            // price, otherwise the promote_price is subtracted. For example, unticking an item
            // whose 80.00 package was confirmed takes a 110.00 total to 30.00. The packet flag is
            // cleared so a later re-add starts again.
            if (maintainItems.get(position).isSelectedPacket()) {
                maintainItems.get(position).setSelectedPacket(false);
                if (maintainItems.get(position).getPacket() != null) {
                    totalMoney = totalMoney - Double.valueOf(maintainItems.get(position).getPacket().getPrice());
                }
            } else {
                totalMoney = totalMoney - Double.valueOf(maintainItems.get(position).getPromote_price());
            }
            adapter.notifyDataSetChanged();
            tvMaintainSum.setText(getResources().getString(R.string.bottom_bar_trolley_price, Util.formatDecimal("0.00", totalMoney)));
        }
    }

    /**
     * The row's ViewHolder comes from the view tag. The list's adapter map gets the opposite of
     * the checkbox's current state for this position. showPacketDialog then adjusts the total from
     * that same pre-tap state. Commit later reads the map to decide which rows were picked.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        TakeCareItemAdapter.ViewHolder holder = (TakeCareItemAdapter.ViewHolder) view.getTag();
        switch (parent.getId()) {
            case R.id.lv_base_maintain:
                baseMaintainAdapter.getIsSelected().put(position, holder.cbTakecarePrice.isChecked() ? false : true);
                showPacketDialog(holder.cbTakecarePrice, baseMaintainItems, position, baseMaintainAdapter);
                break;
            case R.id.lv_periodic_maintain:
                periodicMaintainAdapter.getIsSelected().put(position, holder.cbTakecarePrice.isChecked() ? false : true);
                showPacketDialog(holder.cbTakecarePrice, periodicMaintainItems, position, periodicMaintainAdapter);
                break;
            case R.id.lv_parts_replace_maintain:
                partsReplaceMaintainAdapter.getIsSelected().put(position, holder.cbTakecarePrice.isChecked() ? false : true);
                showPacketDialog(holder.cbTakecarePrice, partsReplaceMaintainItems, position, partsReplaceMaintainAdapter);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_select_time:
                // The date picker opens on today; onDateSet receives the user's choice.
                Calendar calendar = Calendar.getInstance(Locale.getDefault());
                Date date = new Date();
                calendar.setTime(date);
                MyDatePickerDialog dialog = new MyDatePickerDialog(this, this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();
                break;
            case R.id.tv_car_mileage:
                setMilesInfo();
                break;
            case R.id.tv_base_maintain:
                // Each category header toggles its list between visible and gone, or shows a toast
                // when the category has no items.
                if (baseMaintainItems.size() == 0) {
                    CustomToast.showToast(this, "暂无保养项目");
                } else {
                    if (lvBaseMaintain.getVisibility() == View.GONE) {
                        lvBaseMaintain.setVisibility(View.VISIBLE);
                    } else {
                        lvBaseMaintain.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.tv_periodic_maintain:
                if (periodicMaintainItems.size() == 0) {
                    CustomToast.showToast(this, "暂无保养项目");
                } else {
                    if (lvPeriodicMaintain.getVisibility() == View.GONE) {
                        lvPeriodicMaintain.setVisibility(View.VISIBLE);
                    } else {
                        lvPeriodicMaintain.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.tv_parts_replace_maintain:
                if (partsReplaceMaintainItems.size() == 0) {
                    CustomToast.showToast(this, "暂无保养项目");
                } else {
                    if (lvPartsReplaceMaintain.getVisibility() == View.GONE) {
                        lvPartsReplaceMaintain.setVisibility(View.VISIBLE);
                    } else {
                        lvPartsReplaceMaintain.setVisibility(View.GONE);
                    }
                }
                break;

            case R.id.tv_session:
                onClickSession();
                break;
            case R.id.tv_tel:
                onClickTel();
                break;
            case R.id.tv_commit_order:
                // Without an adviser, checkStaff shows a toast and nothing is sent.
                if (checkStaff()) {
                    // Selected rows are split into two id strings, each id followed by a
                    // semicolon. Rows taken as a package add their package_id to
                    // packetMaintainItems; others add their own id to sbMaintainItems. For
                    // example, item 5 picked alone and item 7 picked with package 12 give "5;" and
                    // "12;".
                    StringBuffer sbMaintainItems = new StringBuffer();
                    StringBuffer packetMaintainItems = new StringBuffer();
                    for (int i = 0; i < baseMaintainAdapter.getCount(); i++) {
                        if (baseMaintainAdapter.getIsSelected().get(i)) {
                            if (baseMaintainItems.get(i).isSelectedPacket()) {//判断保养商品是单点服务还是选择了套餐服务
                                packetMaintainItems.append(baseMaintainItems.get(i).getPackage_id());
                                packetMaintainItems.append(";");
                            } else {
                                sbMaintainItems.append(baseMaintainItems.get(i).getId());
                                sbMaintainItems.append(";");
                            }

                        }
                    }

                    for (int i = 0; i < periodicMaintainAdapter.getCount(); i++) {
                        if (periodicMaintainAdapter.getIsSelected().get(i)) {
                            if (periodicMaintainItems.get(i).isSelectedPacket()) {//判断保养商品是单点服务还是选择了套餐服务
                                packetMaintainItems.append(periodicMaintainItems.get(i).getPackage_id());
                                packetMaintainItems.append(";");
                            } else {
                                sbMaintainItems.append(periodicMaintainItems.get(i).getId());
                                sbMaintainItems.append(";");
                            }
                        }
                    }

                    for (int i = 0; i < partsReplaceMaintainAdapter.getCount(); i++) {
                        if (partsReplaceMaintainAdapter.getIsSelected().get(i)) {
                            if (partsReplaceMaintainItems.get(i).isSelectedPacket()) {//判断保养商品是单点服务还是选择了套餐服务
                                packetMaintainItems.append(partsReplaceMaintainItems.get(i).getPackage_id());
                                packetMaintainItems.append(";");
                            } else {
                                sbMaintainItems.append(partsReplaceMaintainItems.get(i).getId());
                                sbMaintainItems.append(";");
                            }
                        }
                    }

                    // Checks run in this order and stop at the first toast: at least one item or
                    // package, then a slot, then an arrival way.
                    if (TextUtils.isEmpty(sbMaintainItems.toString()) && TextUtils.isEmpty(packetMaintainItems.toString())) {
                        CustomToast.showToast(this, "请选择保养项目");
                    } else if (TextUtils.isEmpty(selectedTime)) {
                        CustomToast.showToast(this, "请选择预约时段");
                    } else if (!chWay1.isChecked() && !chWay2.isChecked()) {
                        CustomToast.showToast(this, "请选择到店方式");
                    } else {
                        arriveWay = chWay1.isChecked() ? 1 : 2;
                        showProgressDialog();
                        // The mileage label is passed through Util.subStr with "k", the total is
                        // formatted to two decimals, and the date label is sent as shown. Success
                        // arrives as /api/care/order/add.
                        TakeCareApiImpl.getDefault().tcOrderCommit(car_id,
                                storeModel.getStoreId(),
                                staffModel.getStaff_id(),
                                Util.subStr(tvCarMileage.getText().toString(), "k"),
                                sbMaintainItems.toString(),
                                Util.formatDecimal("0.00", totalMoney),
                                packetMaintainItems.toString(),
                                selectedTime,
                                tvSelectTime.getText().toString(),
                                arriveWay,
                                this);
                    }
                }
                break;
        }
    }

    /**
     * Opening the chat needs a logged-in user for whom UserManager.isCustom holds and a chosen
     * adviser, checked in that order. The adviser's phone is passed as the fid extra.
     */
    private void onClickSession() {
        if (checkLogin() && UserManager.getInstance().isCustom(this) && checkStaff()) {
            String phone = staffModel.getPhone();
            Intent intent = new Intent(this, ConsultantSessionActivity.class);
            intent.putExtra("fid", phone);
            startActivity(intent);
        }
    }

    /**
     * Opens the dialer with the adviser's number without placing the call. checkStaff runs first,
     * so a missing adviser shows a toast even when isCustom is false.
     */
    private void onClickTel() {
        if (checkStaff() && UserManager.getInstance().isCustom(this)) {
            String phone = staffModel.getPhone();
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Returns true only for a staff id above 0; otherwise it shows the choose-adviser toast. A
     * null staffModel counts as id 0.
     */
    private boolean checkStaff() {
        boolean hasStaff = false;
        int staffId = staffModel != null ? staffModel.getStaff_id() : 0;
        if (staffId <= 0) {
            showToast(getResources().getString(R.string.toast_choice_staff));
        } else {
            hasStaff = true;
        }
        return hasStaff;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, and each branch also requires non-null data.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CHANGE_STORE:
                    if (data != null) {
                        int store_id = data.getIntExtra("store_id", 0);
                        // Choosing the same store again changes nothing. A different store copies
                        // its fields from the extras and clears the adviser picked for the old
                        // store. It then replaces the item adapters to drop selections, clears the
                        // slot and reloads the page without coordinates.
                        if (storeModel.getStoreId() != store_id) {
                            storeModel.setStoreId(data.getIntExtra("store_id", 0));
                            String storeName = data.getStringExtra("store_name");
                            storeModel.setName(storeName);
                            String storeAddress = data.getStringExtra("store_address");
                            storeModel.setAddress(storeAddress);
                            String storeTel = data.getStringExtra("store_tel");
                            storeModel.setPhone(storeTel);
                            String storeBanner = data.getStringExtra("store_cover");
                            storeModel.setBanner(storeBanner);
                            setupStoreInfo();
                            staffModel.clear();
                            setupStaffInfo();
                            newItemAdapters();
                            selectedTime = "";
                            showLoading();
                            TakeCareApiImpl.getDefault().tcOrderPage(storeModel.getStoreId(), car_id, null, null, this);
                        }
                    }
                    break;
                case REQUEST_CODE_CHANGE_STAFF:
                    if (data != null) {
                        // Adviser fields come straight from the extras; a missing staff_id yields
                        // 0, which setupStaffInfo treats as no adviser.
                        staffModel.setStaff_id(data.getIntExtra("staff_id", 0));
                        String staffName = data.getStringExtra("staff_name");
                        staffModel.setName(staffName);
                        String staffScore = data.getStringExtra("staff_score");
                        staffModel.setScore(staffScore);
                        String staffTel = data.getStringExtra("staff_tel");
                        staffModel.setPhone(staffTel);
                        String staffBanner = data.getStringExtra("staff_cover");
                        staffModel.setAvatar(staffBanner);
                        setupStaffInfo();
                    }
                    break;
                case 2001:
                    if (data != null) {

                        // A new car reloads the page: initBase restores the intent's store id and
                        // clears the slot, initData sends the new car_id, and the date label goes
                        // back to today.
                        car_id = data.getIntExtra("car_id", 0);
                        Log.d(TAG, "onActivityResult.car_id = " + car_id);
                        showTitleView("汽车保养");
                        initBase();
                        initData();
                        tvSelectTime.setText(TimeRender.getDate("yyyy-MM-dd"));
                    }
                    break;
            }
        }
    }

    @Override
    public void onApiSuccess(String flag, JSONObject result) {
        // Every successful reply hides the progress dialog before dispatching on the request path.
        hideProgressDialog();
        Gson gson = new Gson();
        switch (flag) {
            case "/api/care/order/page":
                TakeCarePageModel takeCarePageModel = gson.fromJson(result.optString("d"), TakeCarePageModel.class);
                // Replaces the current store only when the reply includes one; otherwise the
                // existing model, possibly holding just an id, is kept and shown.
                StoreModel storeModel = takeCarePageModel.getStore();
                if (null != storeModel) {
                    this.storeModel = storeModel;
                }
                setupStoreInfo();
                car_id = takeCarePageModel.getCar().getId();
                brand_id = takeCarePageModel.getCar().getBrand_id();
                model_id = takeCarePageModel.getCar().getModel_id();
                showTitleView(takeCarePageModel.getCar().getModel());
                tvCarMileage.setText(takeCarePageModel.getCar().getMileage() + "km");

                // A page load resets the total along with the three lists and the packages, so
                // prices of earlier picks are not carried into the new items.
                totalMoney = 0.00;
                tvMaintainSum.setText(getResources().getString(R.string.bottom_bar_trolley_price, Util.formatDecimal("0.00", totalMoney)));
                packagesEntities.clear();
                baseMaintainItems.clear();
                periodicMaintainItems.clear();
                partsReplaceMaintainItems.clear();
                if (takeCarePageModel.getPackages() != null) {
                    packagesEntities.addAll(takeCarePageModel.getPackages());
                }
                if (takeCarePageModel.getCates() != null && takeCarePageModel.getCates().size() > 0) {
                    for (int i = 0; i < takeCarePageModel.getCates().size(); i++) {
                        Logutil.i("malong+type" + takeCarePageModel.getCates().get(i).getCate_type());
                        // cate_type 1, 2 and 3 fill the base, periodic and parts-replacement
                        // lists; other types are skipped. A category with null items hides its
                        // list.
                        switch (takeCarePageModel.getCates().get(i).getCate_type()) {
                            case 1:
                                if (takeCarePageModel.getCates().get(i).getItems() != null) {
                                    baseMaintainItems.addAll(takeCarePageModel.getCates().get(i).getItems());
                                    lvBaseMaintain.setVisibility(View.VISIBLE);
                                } else {
                                    lvBaseMaintain.setVisibility(View.GONE);
                                }
                                break;
                            case 2:
                                if (takeCarePageModel.getCates().get(i).getItems() != null) {
                                    periodicMaintainItems.addAll(takeCarePageModel.getCates().get(i).getItems());
                                    lvPeriodicMaintain.setVisibility(View.VISIBLE);
                                } else {
                                    lvPeriodicMaintain.setVisibility(View.GONE);
                                }
                                break;
                            case 3:
                                if (takeCarePageModel.getCates().get(i).getItems() != null) {
                                    partsReplaceMaintainItems.addAll(takeCarePageModel.getCates().get(i).getItems());
                                    lvPartsReplaceMaintain.setVisibility(View.VISIBLE);
                                } else {
                                    lvPartsReplaceMaintain.setVisibility(View.GONE);
                                }
                                break;
                        }
                    }
                }
                // The adapters wrap these same list instances, so notifying them shows the
                // refilled rows.
                baseMaintainAdapter.notifyDataSetChanged();
                periodicMaintainAdapter.notifyDataSetChanged();
                partsReplaceMaintainAdapter.notifyDataSetChanged();
                // Time slots come from the store in this reply; when there are none, the grid
                // keeps its previous slots.
                if (this.storeModel.getQuantums() != null && this.storeModel.getQuantums().size() > 0) {
                    selectTimeAdapter.setItems(this.storeModel.getQuantums());
                }
                showContent();
                break;
            // The order was created; the confirmation page receives the returned order_no.
            case "/api/care/order/add":
                Intent intent = new Intent(this, TCConfirmOrderActivity.class);
                intent.putExtra("order_no", result.optString("order_no"));
                startActivity(intent);
                break;
            case "/api/care/items":
                // Reply to a mileage change. Lists and packages are refilled as in a page load,
                // but list visibility is left alone. New adapters are built so their selection
                // maps match the new rows and the zeroed total.
                TakeCarePageModel itemModel = gson.fromJson(result.optString("d"), TakeCarePageModel.class);
                packagesEntities.clear();
                baseMaintainItems.clear();
                periodicMaintainItems.clear();
                partsReplaceMaintainItems.clear();
                if (itemModel.getPackages() != null) {
                    packagesEntities.addAll(itemModel.getPackages());
                }
                if (itemModel.getCates() != null && itemModel.getCates().size() > 0) {
                    for (int i = 0; i < itemModel.getCates().size(); i++) {
                        Logutil.i("malong+type" + itemModel.getCates().get(i).getCate_type());
                        switch (itemModel.getCates().get(i).getCate_type()) {
                            case 1:
                                if (itemModel.getCates().get(i).getItems() != null) {
                                    baseMaintainItems.addAll(itemModel.getCates().get(i).getItems());
                                }
                                break;
                            case 2:
                                if (itemModel.getCates().get(i).getItems() != null) {
                                    periodicMaintainItems.addAll(itemModel.getCates().get(i).getItems());
                                }
                                break;
                            case 3:
                                if (itemModel.getCates().get(i).getItems() != null) {
                                    partsReplaceMaintainItems.addAll(itemModel.getCates().get(i).getItems());
                                }
                                break;
                        }
                    }
                }
                totalMoney = 0.00;
                tvMaintainSum.setText(getResources().getString(R.string.bottom_bar_trolley_price, Util.formatDecimal("0.00", totalMoney)));
                newItemAdapters();
                baseMaintainAdapter.notifyDataSetChanged();
                periodicMaintainAdapter.notifyDataSetChanged();
                partsReplaceMaintainAdapter.notifyDataSetChanged();
                break;
            case "/get_quantums_list":
                // Slots for the date chosen in onDateSet; an empty or null list leaves the grid's
                // current slots in place.
                List<StoreModel.QuantumsEntity> quantumsEntities = gson.fromJson(result.optString("d"),
                        new TypeToken<List<StoreModel.QuantumsEntity>>() {
                        }.getType());
                if (quantumsEntities != null && quantumsEntities.size() > 0) {
                    selectTimeAdapter.setItems(quantumsEntities);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onApiFailure(String flag, int code, String error) {
        // Only the page request gets a full-screen state. A positive code is a business error: 44
        // shows an add-car prompt that opens the car chooser with request code 2001, 49 and 50
        // show an empty state, and any other code keeps the content and shows a toast. A code of 0
        // or below shows a network error whose button retries initData.
        if (flag.equals("/api/care/order/page")) {
            if (code > 0) {
                //服务器业务错误
                if (code == 44) {
                    String retry = getResources().getString(R.string.add_new_car);
                    showError(R.mipmap.ic_error_add_car, error, null, retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ChooseCarActivity.class);
                            startActivityForResult(intent, 2001);
                        }
                    });
                } else if (code == 49) {
                    showEmpty(R.mipmap.ic_error_empty, error, "");
                } else if (code == 50) {
                    showEmpty(R.mipmap.ic_error_empty, error, "");
                } else {
                    showContent();
                    showToast(error);
                }
            } else {
                String retry = getResources().getString(R.string.btn_get_vcode_retry);
                String errorTitle = getResources().getString(R.string.error_title_load_data);
                String errorContent = getResources().getString(R.string.error_content_no_network);
                showError(R.mipmap.ic_error_no_wifi, errorTitle, errorContent, retry, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        initData();
                    }
                });
            }
        } else {
            // Other requests only hide the progress dialog and show the error as a toast, leaving
            // the screen as it was.
            hideProgressDialog();
            CustomToast.showToast(this, error);
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        String month="";
        // monthOfYear is zero-based, so one is added before zero-padding to two digits. For
        // example, monthOfYear 2 and dayOfMonth 5 give "03" and "05".
        if (monthOfYear + 1 < 10) {
             month = "0" + (monthOfYear + 1);
        } else {
            month = "" + (monthOfYear + 1);
        }
        String day="";
        if (dayOfMonth < 10) {
            day = "0" + dayOfMonth;
        } else {
            day = "" + dayOfMonth;
        }

        Date selectedDate = TimeRender.getTime("yyyy-MM-dd", year + "-" + month + "-" + day);
        // Today is formatted and then parsed with the same pattern as the selection, so both
        // values are built the same way. The current day is accepted and only earlier days are
        // rejected.
        Date today = TimeRender.getTime("yyyy-MM-dd", TimeRender.getDate("yyyy-MM-dd"));

        if (selectedDate.getTime() < today.getTime()) {
            CustomToast.showToast(this, "设置日期应大于当前日期");
        } else {
            tvSelectTime.setText(year + "-" + month + "-" + day);
            // A new date makes the old slot invalid, so it is cleared and slots for that date are
            // requested for this store; they arrive as /get_quantums_list.
            selectedTime = "";
            showProgressDialog();
            StoreApiImpl.getDefault().getQuantumsList(storeModel.getStoreId(), 3, tvSelectTime.getText().toString(), this);
        }
    }
}

/*
 * Builds the "mine" tab: it inflates the profile layout, sends each clickable row to a
 * user-related screen, and fills in the profile and wallet figures. initData runs from both
 * onCreateView and onResume. When the login check passes, it shows the user cached in UserManager,
 * or asks UserManager to fetch the user with this fragment as the listener, so that
 * onActionSuccess rereads the user and calls updateInfo. It also requests home info from
 * UserApiImpl, and the "/user_home" answer reaches onApiSuccess, which parses the wallet into the
 * inner Wallet class and writes balance, red envelope and points.
 */
package com.quavalor.jy.qiche.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.BaseFragment;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.activity.user.AccountBalanceActivity;
import com.quavalor.jy.qiche.activity.user.AccountPointsActivity;
import com.quavalor.jy.qiche.activity.user.AccountRedEnvelopeActivity;
import com.quavalor.jy.qiche.activity.user.AllOrderActivity;
import com.quavalor.jy.qiche.activity.user.CarManagementActivity;
import com.quavalor.jy.qiche.activity.user.EnvelopeActivity;
import com.quavalor.jy.qiche.activity.user.MessageListActivity;
import com.quavalor.jy.qiche.activity.user.MyFavouritesActivity;
import com.quavalor.jy.qiche.activity.user.PersonalInfoActivity;
import com.quavalor.jy.qiche.activity.user.SettingActivity;
import com.quavalor.jy.qiche.activity.user.TrolleyActivity;
import com.quavalor.jy.qiche.activity.userorder.InsuranceOrderActivity;
import com.quavalor.jy.qiche.activity.userorder.MaintainCarOrderActivity;
import com.quavalor.jy.qiche.activity.userorder.NewCarOrderActivity;
import com.quavalor.jy.qiche.activity.userorder.RepairCarOrderActivity;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.UserApiImpl;
import com.quavalor.jy.qiche.core.listener.OnActionListener;
import com.quavalor.jy.qiche.core.manager.UserManager;
import com.quavalor.jy.qiche.models.UserInfo;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements three callback interfaces so one object can serve as the click handler for every row,
 * the UserManager action listener and the API result receiver.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener, OnActionListener, ApiResult {

    private static final String TAG = "MineFragment";

    /**
     * Host activity, set in initView. It is used to start activities and as the Picasso context,
     * so it is null until onCreateView has run.
     */
    private Context context;

    /**
     * Snapshot of the current user taken from UserManager in initData and onActionSuccess;
     * updateInfo reads only this field.
     */
    private UserInfo user;

    private UserManager userManager;

    /**
     * View references resolved once in initView; updateInfo and onApiSuccess write into them, so
     * both depend on onCreateView having run first.
     */
    private ImageView myPhotoIv;
    private TextView myNameText, myPhoneText;
    private TextView myAccountText;
    private TextView myRedEnvelopeText;
    private TextView myPointsText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigns the view field inherited from BaseFragment rather than a local, so the base
        // class can reach the inflated layout.
        view =  inflater.inflate(R.layout.fragment_mine, container, false);
        // The manager must be set and the views bound before initData, because initData may call
        // updateInfo, which writes into the text views.
        userManager = UserManager.getInstance();
        initView(view);
        initData();
        return view;
    }

    private void initTitle() {
        showStatusView();
        showTitleView(getResources().getString(R.string.text_mine));
    }

    private void initView(View view) {
        // Captured here so that the click handlers and Picasso all share the same activity
        // context.
        context = getActivity();
        initTitle();

        myPhotoIv = (ImageView) view.findViewById(R.id.my_photo_iv);
        myNameText = (TextView) view.findViewById(R.id.my_name_text);
        myPhoneText = (TextView) view.findViewById(R.id.my_phone_text);
        myAccountText = (TextView) view.findViewById(R.id.my_account_text);
        myRedEnvelopeText = (TextView) view.findViewById(R.id.my_red_envelope_text);
        myPointsText = (TextView) view.findViewById(R.id.my_points_text);

        // Every row registers this fragment, and onClick picks the target screen from the clicked
        // view's id.
        view.findViewById(R.id.layout_my_info).setOnClickListener(this);
        view.findViewById(R.id.layout_my_order).setOnClickListener(this);
        view.findViewById(R.id.layout_order_unpaid).setOnClickListener(this);
        view.findViewById(R.id.layout_order_uncommented).setOnClickListener(this);
        view.findViewById(R.id.layout_order_completed).setOnClickListener(this);
        view.findViewById(R.id.layout_order_canceled).setOnClickListener(this);
        view.findViewById(R.id.layout_account_balance).setOnClickListener(this);
        view.findViewById(R.id.layout_my_points).setOnClickListener(this);
        view.findViewById(R.id.layout_my_red_envelope).setOnClickListener(this);
        view.findViewById(R.id.layout_attach_envelope).setOnClickListener(this);
        view.findViewById(R.id.layout_my_trolley).setOnClickListener(this);
        view.findViewById(R.id.layout_my_message).setOnClickListener(this);
        view.findViewById(R.id.layout_my_favorite).setOnClickListener(this);
        view.findViewById(R.id.layout_car_management).setOnClickListener(this);
        view.findViewById(R.id.layout_recent_viewed).setOnClickListener(this);
        view.findViewById(R.id.layout_setting).setOnClickListener(this);
    }

    private void initData() {
        // When this check fails, nothing is loaded, and the fields keep whatever they last showed.
        if (!checkLogin(false)) {
            return;
        }
        user = userManager.getUser();
        // A null username marks the cached user as not yet filled in. The fetch then runs
        // asynchronously and its result arrives in onActionSuccess; otherwise the cached data is
        // drawn at once.
        if (user.getUsername() == null) {
            userManager.getUserInfo(this);
        } else {
            updateInfo();
        }

        // The wallet request is sent whether or not the user was cached, and its reply is told
        // apart by the "/user_home" flag.
        UserApiImpl.getDefault().userGetHomeInfo(this);
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick.v = " + v);
        // Every row is gated by this check. The car management row also calls checkLogin(true)
        // before opening its screen.
        if (!checkLogin()) {
            return;
        }
        Intent intent;
        switch (v.getId()) {
            case R.id.layout_my_info:
                intent = new Intent(context, PersonalInfoActivity.class);
                context.startActivity(intent);
                break;
            case R.id.layout_setting:
                intent = new Intent(context, SettingActivity.class);
                context.startActivity(intent);
                break;
            case R.id.layout_my_order:
                intent = new Intent(context, AllOrderActivity.class);
                context.startActivity(intent);
                break;

            // The order-status rows open the per-category order screens as mapped in these cases.
            case R.id.layout_order_unpaid:
                intent = new Intent(context, NewCarOrderActivity.class);
                context.startActivity(intent);
                break;

            case R.id.layout_order_uncommented:
                intent = new Intent(context, MaintainCarOrderActivity.class);
                context.startActivity(intent);
                break;

            case R.id.layout_order_completed:
                intent = new Intent(context, RepairCarOrderActivity.class);
                context.startActivity(intent);
                break;

            case R.id.layout_order_canceled:
                intent = new Intent(context, InsuranceOrderActivity.class);
                context.startActivity(intent);
                break;

            case R.id.layout_account_balance:
                intent = new Intent(context, AccountBalanceActivity.class);
                context.startActivity(intent);
                break;

            case R.id.layout_my_red_envelope:
                intent = new Intent(context, AccountRedEnvelopeActivity.class);
                context.startActivity(intent);
                break;

            case R.id.layout_my_points:
                intent = new Intent(context, AccountPointsActivity.class);
                context.startActivity(intent);
                break;

            case R.id.layout_attach_envelope:
                intent = new Intent(context, EnvelopeActivity.class);
                context.startActivity(intent);
                break;

            case R.id.layout_my_trolley:
                intent = new Intent(context, TrolleyActivity.class);
                context.startActivity(intent);
                break;

            case R.id.layout_my_message:
                intent = new Intent(context, MessageListActivity.class);
                context.startActivity(intent);
                break;

            case R.id.layout_my_favorite:
                intent = new Intent(context, MyFavouritesActivity.class);
                context.startActivity(intent);
                break;

            case R.id.layout_car_management:
                if (checkLogin(true)) {
                    intent = new Intent(context, CarManagementActivity.class);
                    context.startActivity(intent);
                }
                break;

            // The recent-viewed row is wired as clickable but starts nothing.
            case R.id.layout_recent_viewed:
                break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    /**
     * Name and phone are always overwritten. The avatar loads only when a head path exists, as
     * Constant.DOMAIN plus that path, for example DOMAIN + "/a.png", with the default avatar shown
     * while loading and on error. A null head leaves the image view as it was.
     */
    private void updateInfo() {
        myNameText.setText(user.getUsername());
        myPhoneText.setText(user.getMobile());
        if (user.getHead() != null) {
            Picasso.with(context)
                    .load(Constant.DOMAIN + user.getHead())
                    .placeholder(R.mipmap.ic_default_user_avatar)
                    .error(R.mipmap.ic_default_user_avatar)
                    .into(myPhotoIv);
        }
    }

    @Override
    public void onActionSuccess() {
        user = userManager.getUser();
        updateInfo();
    }

    @Override
    public void onActionFailure(int error, String message) {
        Log.d(TAG, "onActionFailure.error = " + error);
    }

    @Override
    public void onApiSuccess(String flag, JSONObject result) {
        // Only the home-info reply is handled, and other flags fall through silently.
        if ("/user_home".equals(flag)) {
            try {
                Log.d(TAG, "onApiSuccess.result = " + result);
                Gson gson = new Gson();
                // The wallet arrives as a JSON string under "dict_wallet" and is parsed a second
                // time with Gson. A missing key throws a JSONException, which is printed, and the
                // figures stay unchanged.
                Wallet wallet = gson.fromJson(result.getString("dict_wallet"), Wallet.class);
                if (wallet != null) {
                    // Balance is a double, so a value of 12.5 shows as "12.5". Red envelope and
                    // points are ints shown as whole numbers.
                    myAccountText.setText(String.valueOf(wallet.getBalance()));
                    myRedEnvelopeText.setText(String.valueOf(wallet.getBonus()));
                    myPointsText.setText(String.valueOf(wallet.getIntegral()));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onApiFailure(String flag, int code, String error) {
        // A failure is only logged, and the wallet figures keep their previous values.
        Log.d(TAG, "onApiFailure.error = " + error);
    }

    /**
     * Gson target for the "dict_wallet" object. Fields are filled by matching the JSON key names
     * bonus, balance and integral, and keys absent from the JSON leave the field at 0.
     */
    class Wallet {
        private int bonus;
        private double balance;
        private int integral;

        public void setBonus(int bonus) {
            this.bonus = bonus;
        }

        public void setBalance(double balance) {
            this.balance = balance;
        }

        public void setIntegral(int integral) {
            this.integral = integral;
        }

        public int getBonus() {
            return bonus;
        }

        public double getBalance() {
            return balance;
        }

        public int getIntegral() {
            return integral;
        }
    }
}

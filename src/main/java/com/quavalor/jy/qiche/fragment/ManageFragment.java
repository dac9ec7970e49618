/*
 * Builds the staff profile screen. onCreateView gives every row one click listener, and onResume
 * reloads the profile from UserManager each time the screen returns. A logged-in user whose
 * username is not yet loaded triggers getUserInfo, and its success callback fills in the name,
 * duty, store and avatar and shows the rows of the staff role. Clicks first check login, then map
 * each row id to the activity it opens; the statistics row picks the leader or the staff screen by
 * role.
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

import com.quavalor.jy.qiche.BaseFragment;
import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.activity.SessionManageActivity;
import com.quavalor.jy.qiche.activity.staff.AgentServiceOrderActivity;
import com.quavalor.jy.qiche.activity.staff.BrowseCarOrderActivity;
import com.quavalor.jy.qiche.activity.staff.CarGoodsOrderActivity;
import com.quavalor.jy.qiche.activity.staff.InsuranceOrderActivity;
import com.quavalor.jy.qiche.activity.staff.MaintainCarOrderActivity;
import com.quavalor.jy.qiche.activity.staff.ManagerNewCarOrderActivity;
import com.quavalor.jy.qiche.activity.staff.NewCarOrderActivity;
import com.quavalor.jy.qiche.activity.staff.RepairCarOrderActivity;
import com.quavalor.jy.qiche.activity.user.OrderStatisticLeaderActivity;
import com.quavalor.jy.qiche.activity.user.OrderStatisticStaffActivity;
import com.quavalor.jy.qiche.activity.user.SettingActivity;
import com.quavalor.jy.qiche.activity.user.StaffInfoActivity;
import com.quavalor.jy.qiche.core.listener.OnActionListener;
import com.quavalor.jy.qiche.core.manager.UserManager;
import com.quavalor.jy.qiche.models.UserInfo;
import com.squareup.picasso.Picasso;

/**
 * Staff home: the staff member's profile and the order and statistics screens of the staff role
 * (Constant.StaffRoles). Sales staff handle new-car and viewing orders, service staff maintenance,
 * repair, agency and goods orders (the goods screen's third tab: points-mall orders), insurance
 * agents insurance orders; the store manager and the store sales manager audit new-car prices.
 * Leaders get the leader statistics, sales, service and insurance staff their own. Every staff
 * member reaches their chat sessions (SessionManageActivity).
 */
public class ManageFragment extends BaseFragment implements View.OnClickListener, OnActionListener {

    private static final String TAG = "ManageFragment";

    private Context context;
    private UserManager userManager;

    private ImageView myPhotoIv;
    private TextView myNameText, staffDutyText, staffStoreText;

    /**
     * Every row that gets this fragment as its click listener. Each id needs a case in onClick or
     * its click does nothing, and the layout must contain each id, because the found view is used
     * directly.
     */
    private final int[] rowIds = {R.id.layout_staff_info, R.id.layout_new_car_order, R.id.layout_browse_car_order,
            R.id.layout_new_car_audit, R.id.layout_maintain_car_order, R.id.layout_repair_car_order,
            R.id.layout_agent_service_order, R.id.layout_car_goods_order, R.id.layout_insurance_order,
            R.id.layout_session, R.id.layout_order_statistic, R.id.layout_setting};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // view is the base-class field that setRowVisible searches later, so it must be set before
        // initData runs in onResume.
        view = inflater.inflate(R.layout.fragment_manage, container, false);
        context = getActivity();
        userManager = UserManager.getInstance();
        showStatusView();
        showTitleView(getResources().getString(R.string.text_mine));
        myPhotoIv = (ImageView) view.findViewById(R.id.my_photo_iv);
        myNameText = (TextView) view.findViewById(R.id.my_name_text);
        staffDutyText = (TextView) view.findViewById(R.id.tv_staff_duty);
        staffStoreText = (TextView) view.findViewById(R.id.tv_staff_store);
        for (int id : rowIds) {
            view.findViewById(id).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every return, so a changed avatar or a late profile shows.
        initData();
    }

    private void initData() {
        // When logged out, the rows are set as for STAFF_NONE, and the profile is neither shown
        // nor fetched.
        if (!checkLogin(false)) {
            showRoleRows(Constant.StaffRoles.STAFF_NONE);
            return;
        }
        // The role comes with the profile; without it the profile is fetched first.
        if (userManager.getUser().getUsername() == null) {
            // getUserInfo reports back through onActionSuccess or onActionFailure on this
            // fragment.
            userManager.getUserInfo(this);
        } else {
            updateInfo();
        }
    }

    private void updateInfo() {
        UserInfo user = userManager.getUser();
        myNameText.setText(user.getUsername());
        String[] staffTypeNames = getResources().getStringArray(R.array.staff_type);
        int role = userManager.getStaffRole();
        // The role indexes the staff_type names. A role below 0 or past the end of the array, such
        // as -1, leaves the duty text empty instead of throwing.
        staffDutyText.setText(role >= 0 && role < staffTypeNames.length ? staffTypeNames[role] : "");
        staffStoreText.setText(user.getStore());
        // Without a head path the avatar view keeps what it showed before. With one, Picasso loads
        // the path appended to Constant.DOMAIN and shows the default avatar while loading and on
        // error.
        if (user.getHead() != null) {
            Picasso.with(context)
                    .load(Constant.DOMAIN + user.getHead())
                    .placeholder(R.mipmap.ic_default_user_avatar)
                    .error(R.mipmap.ic_default_user_avatar)
                    .into(myPhotoIv);
        }
        showRoleRows(role);
    }

    /**
     * Shows the rows of the role's screens and hides the others.
     */
    private void showRoleRows(int role) {
        // Each flag turns on its own group of rows, so a role outside these groups sees none of
        // the order or audit rows.
        boolean sale = role == Constant.StaffRoles.STAFF_SALE;
        boolean service = role == Constant.StaffRoles.STAFF_SERVICE;
        boolean insurance = role == Constant.StaffRoles.STAFF_INSURANCE;
        boolean audit = role == Constant.StaffRoles.STORE_MANAGER
                || role == Constant.StaffRoles.STORE_SALES_MANAGER;
        setRowVisible(R.id.layout_new_car_order, sale);
        setRowVisible(R.id.layout_browse_car_order, sale);
        setRowVisible(R.id.layout_new_car_audit, audit);
        setRowVisible(R.id.layout_maintain_car_order, service);
        setRowVisible(R.id.layout_repair_car_order, service);
        setRowVisible(R.id.layout_agent_service_order, service);
        setRowVisible(R.id.layout_car_goods_order, service);
        setRowVisible(R.id.layout_insurance_order, insurance);
        // Statistics show for leaders as well as for sales, service and insurance staff; onClick
        // then picks the leader screen when isLeader holds.
        setRowVisible(R.id.layout_order_statistic,
                Constant.StaffRoles.isLeader(role) || sale || service || insurance);
    }

    private void setRowVisible(int id, boolean visible) {
        // GONE, unlike INVISIBLE, makes a hidden row take no space in the layout.
        view.findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Every row, including settings, needs a login before any screen opens.
        if (!checkLogin()) {
            return;
        }
        Class<?> target = null;
        switch (v.getId()) {
            case R.id.layout_staff_info:
                target = StaffInfoActivity.class;
                break;
            case R.id.layout_new_car_order:
                target = NewCarOrderActivity.class;
                break;
            case R.id.layout_browse_car_order:
                target = BrowseCarOrderActivity.class;
                break;
            case R.id.layout_new_car_audit:
                target = ManagerNewCarOrderActivity.class;
                break;
            case R.id.layout_maintain_car_order:
                target = MaintainCarOrderActivity.class;
                break;
            case R.id.layout_repair_car_order:
                target = RepairCarOrderActivity.class;
                break;
            case R.id.layout_agent_service_order:
                target = AgentServiceOrderActivity.class;
                break;
            case R.id.layout_car_goods_order:
                target = CarGoodsOrderActivity.class;
                break;
            case R.id.layout_insurance_order:
                target = InsuranceOrderActivity.class;
                break;
            case R.id.layout_session:
                target = SessionManageActivity.class;
                break;
            case R.id.layout_order_statistic:
                // The role is read again at click time, so a profile loaded after the rows were
                // shown decides which screen opens.
                target = Constant.StaffRoles.isLeader(userManager.getStaffRole())
                        ? OrderStatisticLeaderActivity.class : OrderStatisticStaffActivity.class;
                break;
            case R.id.layout_setting:
                target = SettingActivity.class;
                break;
        }
        // An id without a case leaves target null, and the click does nothing.
        if (target != null) {
            startActivity(new Intent(context, target));
        }
    }

    @Override
    public void onActionSuccess() {
        // The profile may arrive after the fragment has left its activity.
        if (isAdded()) {
            updateInfo();
        }
    }

    @Override
    public void onActionFailure(int error, String message) {
        // A failure is only logged. The name, duty and rows keep what they showed, and the next
        // onResume asks again while the username is still missing.
        Log.d(TAG, "onActionFailure.error = " + error);
    }
}

/*
 * Renders UserCarRepairModel orders into item_car_repair_order_list rows. Each row shows the
 * store, the booked time slot, mileage, the service description, consultant and a tappable phone
 * number. getView recycles rows through a ViewHolder kept in the view tag and uses the status to
 * choose buttons: 1 shows comment and delete, and 2 shows delete only. The host supplies the
 * comment and delete listeners through the setters, and they are attached while rows are bound.
 */
package com.quavalor.jy.qiche.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.models.UserCarRepairModel;

public class UserCarRepairOrderAdapter extends FBaseAdapter<UserCarRepairModel> {
    private static final String TAG = "UserCarRepairOrderAdapter";
    /**
     * Shared by all rows and attached during getView. A null listener is skipped, so the button
     * gets no listener from this adapter.
     */
    private View.OnClickListener deleteActionListener;
    private View.OnClickListener commentActionListener;

    public void setDeleteOrderClickListener(View.OnClickListener deleteActionListener) {
        this.deleteActionListener = deleteActionListener;
    }

    public void setCommentOrderClickListener(View.OnClickListener commentActionListener) {
        this.commentActionListener = commentActionListener;
    }

    public UserCarRepairOrderAdapter(Context context) {
        super(context);

    }

    @Override
    public View getView(int postion, View convertView, ViewGroup viewGroup) {
        // list is typed by the generic parameter. A null entry skips every data binding below.
        UserCarRepairModel carOrder = list.get(postion);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_car_repair_order_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The underline marks the phone as tappable. OR-ing keeps the paint's other flags.
        holder.phoneTv.getPaint().setFlags(holder.phoneTv.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // A new listener is created on each bind. It reads the number from the TextView's current
        // text and opens the dialer with it through ACTION_DIAL without placing the call.
        holder.phoneTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Adapter","onClick.v = " + v);
                Intent intent = new Intent(Intent.ACTION_DIAL);
                String number=((TextView)v).getText().toString();
                Uri data = Uri.parse("tel:" + number);
                intent.setData(data);
                context.startActivity(intent);
            }
        });

        if (carOrder != null) {
            //店名
            holder.storeNameTv.setText(carOrder.getStore_name());
            //预约时间、维修保养公里数、服务描述
            holder.appointmentTime.setText(carOrder.getOrder_quantum());
            // A literal km suffix is appended to the mileage value. For example, a mileage of
            // 12000 shows as "12000km".
            holder.carMileage.setText(carOrder.getMileage() + "km");
            holder.repairDescription.setText(carOrder.getDesc());
            //我的顾问、联系电话
            holder.consultantNameTv.setText(carOrder.getStaff_name());
            holder.phoneTv.setText(carOrder.getStaff_phone());

            // Example: status 1 shows comment on actionBtn1 and delete on actionBtn2. Status 2
            // hides actionBtn1 and keeps delete. Any other code leaves both buttons as they were.
            switch (carOrder.getStatus()) {
                case 1:
                    //可见按钮A：评价订单、删除订单
                    holder.actionBtn1.setVisibility(View.VISIBLE);
                    holder.actionBtn1.setText(R.string.order_action_comment);
                    if (commentActionListener != null) {
                        holder.actionBtn1.setOnClickListener(commentActionListener);
                    }
                    holder.actionBtn2.setText(R.string.order_action_delete);
                    if (deleteActionListener != null) {
                        holder.actionBtn2.setOnClickListener(deleteActionListener);
                    }
                    break;
                case 2:
                    //可见按钮B：删除订单
                    holder.actionBtn1.setVisibility(View.GONE);
                    holder.actionBtn2.setText(R.string.order_action_delete);
                    if (deleteActionListener != null) {
                        holder.actionBtn2.setOnClickListener(deleteActionListener);
                    }
                    break;
            }
        }
        return convertView;
    }

    /**
     * Holds the row's child views, each found once in the constructor so getView only reads
     * fields.
     */
    public static class ViewHolder {
        private ImageView carIcon;
        private TextView storeNameTv;
        private TextView orderStateTv;
        private TextView appointmentTime;
        private TextView carMileage;
        private TextView repairDescription;
        private TextView consultantNameTv;
        private TextView phoneTv;
        private TextView actionBtn1;
        private TextView actionBtn2;
        private LinearLayout layStore;

        ViewHolder(View view) {
            layStore = (LinearLayout) view.findViewById(R.id.lay_store);
            carIcon = (ImageView) view.findViewById(R.id.car_icon);
            storeNameTv = (TextView) view.findViewById(R.id.store_name_tv);
            orderStateTv = (TextView) view.findViewById(R.id.order_state_tv);
            appointmentTime = (TextView) view.findViewById(R.id.appointment_time);
            carMileage = (TextView) view.findViewById(R.id.car_mileage);
            repairDescription = (TextView) view.findViewById(R.id.repair_description);
            consultantNameTv = (TextView) view.findViewById(R.id.consultant_name_tv);
            phoneTv = (TextView) view.findViewById(R.id.phone_tv);
            actionBtn1 = (TextView) view.findViewById(R.id.action_btn1);
            actionBtn2 = (TextView) view.findViewById(R.id.action_btn2);
        }
    }

}

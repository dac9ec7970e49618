/*
 * Turns each service-agent order into one list row, reusing rows through a ViewHolder stored in
 * the row's tag. getView writes the store, the consultant, the phone and the service item name. It
 * then styles the phone as a link that opens the dialer. Depending on status, it attaches the
 * delete and comment listeners supplied through the two setters to the action buttons.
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
import com.quavalor.jy.qiche.models.UserAgentOrderModel;

/**
 * 服务代办
 */
public class UserServiceAgentOrderAdapter extends FBaseAdapter<UserAgentOrderModel> {
    /**
     * Read on every bind. A null listener means the attach step is skipped, so the button keeps
     * any listener it already had.
     */
    private View.OnClickListener deleteActionListener;
    private View.OnClickListener commentActionListener;

    public void setDeleteOrderClickListener(View.OnClickListener listener) {
        deleteActionListener = listener;
    }

    public void setCommentOrderClickListener(View.OnClickListener listener) {
        commentActionListener = listener;
    }

    public UserServiceAgentOrderAdapter(Context context) {
        super(context);
    }

    /**
     * Finds each child view once, at inflation, so rebinding a recycled row needs no lookups.
     */
    public static class ViewHolder {
        private LinearLayout layStore;
        private ImageView carIcon;
        private TextView storeNameTv;
        private TextView orderStateTv;
        private TextView serviceType;
        private TextView consultantNameTv;
        private TextView phoneTv;
        private TextView actionBtn1;
        private TextView actionBtn2;

        ViewHolder(View view) {
            layStore = (LinearLayout) view.findViewById(R.id.lay_store);
            carIcon = (ImageView) view.findViewById(R.id.car_icon);
            storeNameTv = (TextView) view.findViewById(R.id.store_name_tv);
            orderStateTv = (TextView) view.findViewById(R.id.order_state_tv);
            serviceType = (TextView) view.findViewById(R.id.service_type);
            consultantNameTv = (TextView) view.findViewById(R.id.consultant_name_tv);
            phoneTv = (TextView) view.findViewById(R.id.phone_tv);
            actionBtn1 = (TextView) view.findViewById(R.id.action_btn1);
            actionBtn2 = (TextView) view.findViewById(R.id.action_btn2);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with no parent. The holder is stored in the tag for the else branch to read
            // back on reuse.
            convertView = inflater.inflate(R.layout.item_service_agent_order_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Fetched through getItem after the holder is ready. The model is used with no null check
        // here, so every entry must be non-null.
        UserAgentOrderModel model = getItem(position);
        holder.storeNameTv.setText(model.getStore_name());
        holder.consultantNameTv.setText(model.getStaff_name());
        holder.phoneTv.setText(model.getStaff_phone());
        holder.serviceType.setText(model.getItem_name());
        // The underline is added to the paint's other flags. It runs on every bind.
        holder.phoneTv.getPaint().setFlags(holder.phoneTv.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);//下划线
        // Reads the phone view's text at click time, wraps it in a tel: URI and opens the dialer
        // with ACTION_DIAL, which does not place the call.
        holder.phoneTv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d("Adapter", "onClick.v = " + v);
                Intent intent = new Intent(Intent.ACTION_DIAL);
                String phoneNumber = ((TextView) v).getText().toString();
                Uri data = Uri.parse("tel:" + phoneNumber);
                intent.setData(data);
                context.startActivity(intent);
            }
        });
        // Status 1 shows comment and delete. Status 2 hides the first button and keeps delete.
        // Other values change neither button.
        switch (model.getStatus()) {
            case 1://待评价
                // Made visible explicitly because a recycled row may come from a status-2 order,
                // where this button was hidden.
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
            case 2://已完成
                holder.actionBtn1.setVisibility(View.GONE);
                holder.actionBtn2.setText(R.string.order_action_delete);
                if (deleteActionListener != null) {
                    holder.actionBtn2.setOnClickListener(deleteActionListener);
                }
                break;
        }
        return convertView;
    }
}

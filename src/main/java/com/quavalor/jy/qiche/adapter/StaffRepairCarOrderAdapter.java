/*
 * Binds repair orders into list rows. Each row shows the customer name joined with the license
 * plate, the phone, the order number through a format string, the order time, the appointment slot
 * and the repair description. getView reuses the tagged ViewHolder of a recycled row, or inflates
 * item_staff_repair_car_order_list and tags a new one. Tapping the underlined phone opens the
 * dialer with the number shown.
 */
package com.quavalor.jy.qiche.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.models.StaffNCOrderListItem;

/**
 * Describe：维修车辆订单 View Adapter
 */
public class StaffRepairCarOrderAdapter extends FBaseAdapter {
    private static final String TAG = "StaffRepairCarOrder";

    /**
     * Caches the row's six text views, which are found once when the row is inflated.
     */
    public static class ViewHolder {

        private TextView customerNameTv;
        private TextView customerPhoneTv;

        private TextView orderNoTv;
        private TextView orderTimeTv;

        private TextView appointmentTime;
        private TextView repairDescription;

        ViewHolder(View view) {
            customerNameTv = (TextView) view.findViewById(R.id.customer_name_tv);
            customerPhoneTv = (TextView) view.findViewById(R.id.customer_phone_tv);

            orderNoTv = (TextView) view.findViewById(R.id.order_no_tv);
            orderTimeTv = (TextView) view.findViewById(R.id.order_time_tv);

            appointmentTime = (TextView) view.findViewById(R.id.appointment_time);
            repairDescription = (TextView) view.findViewById(R.id.repair_description);
        }
    }

    public StaffRepairCarOrderAdapter(Context ctx) {
        super(ctx);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The item is cast from the base list. A null item skips all text binding, so a recycled
        // row keeps the previous order's text.
        final StaffNCOrderListItem model = (StaffNCOrderListItem) list.get(position);
        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_staff_repair_car_order_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The underline is added to the phone text's other paint flags, on every bind.
        holder.customerPhoneTv.getPaint().setFlags(holder.customerPhoneTv.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        if (model != null) {
            // The order number goes through the format_order_no string resource rather than being
            // shown raw.
            holder.orderNoTv.setText(context.getResources().getString(R.string.format_order_no, model.getOrder_no()));
            holder.orderTimeTv.setText(model.getCreate_time());
            // Name and plate are joined with a hyphen, so user_name X with license_no Y shows as
            // X-Y.
            holder.customerNameTv.setText(model.getUser_name() + "-" + model.getLicense_no());
            holder.customerPhoneTv.setText(model.getUser_phone());
            holder.appointmentTime.setText(model.getQuantum());
            holder.repairDescription.setText(model.getDesc());
        }

        // The number is read from the view when tapped, so it matches what this bind wrote.
        // ACTION_DIAL opens the dialer but does not place the call.
        holder.customerPhoneTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Adapter", "onClick.v = " + v);
                Intent intent = new Intent(Intent.ACTION_DIAL);
                String phone = holder.customerPhoneTv.getText().toString();
                Uri data = Uri.parse("tel:" + phone);
                intent.setData(data);
                context.startActivity(intent);
            }
        });

        return convertView;
    }
}

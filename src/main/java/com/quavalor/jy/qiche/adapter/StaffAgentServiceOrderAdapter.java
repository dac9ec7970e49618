/*
 * Binds staff order items to rows showing the order number, creation time, customer name, phone
 * and service item. The phone is drawn underlined. Tapping it opens the dialer through ACTION_DIAL
 * with that number filled in, which shows the number without placing the call. The list, inflater
 * and context come from FBaseAdapter.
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

public class StaffAgentServiceOrderAdapter extends FBaseAdapter<StaffNCOrderListItem> {
    private static final String TAG = "AgentServiceOrder";

    public StaffAgentServiceOrderAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final StaffNCOrderListItem model = list.get(position);
        final ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the layout's root params are not applied.
            convertView = inflater.inflate(R.layout.item_staff_agent_service_order_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else holder = (ViewHolder) convertView.getTag();
        // The underline is added to the paint's other flags. It runs on every bind, so recycled
        // rows get the same result.
        holder.customerPhoneTv.getPaint().setFlags(holder.customerPhoneTv.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // If the item is null, the text fields keep whatever a recycled view last showed.
        if (model != null) {
            holder.orderNoTv.setText(model.getOrder_no());
            holder.orderTimeTv.setText(model.getCreate_time());
            holder.customerNameTv.setText(model.getUser_name());
            holder.customerPhoneTv.setText(model.getUser_phone());
            holder.serviceName.setText(model.getItem());
        }

        // The number is read from the TextView at click time, not from the model. On a recycled
        // row it is the phone last bound there.
        holder.customerPhoneTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Adapter", "onClick.v = " + v);
                Intent intent = new Intent(Intent.ACTION_DIAL);
                String phoneNumber = holder.customerPhoneTv.getText().toString();
                // The shown text is appended to "tel:" as it is, without reformatting.
                Uri uri = Uri.parse("tel:" + phoneNumber);
                intent.setData(uri);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Caches the five TextViews so each inflated row looks them up once.
     */
    public static class ViewHolder {
        private TextView customerNameTv;
        private TextView customerPhoneTv;
        private TextView orderNoTv;

        private TextView orderTimeTv;
        private TextView serviceName;

        ViewHolder(View view) {
            customerNameTv = (TextView) view.findViewById(R.id.customer_name_tv);
            customerPhoneTv = (TextView) view.findViewById(R.id.customer_phone_tv);
            orderNoTv = (TextView) view.findViewById(R.id.order_no_tv);
            orderTimeTv = (TextView) view.findViewById(R.id.order_time_tv);
            serviceName = (TextView) view.findViewById(R.id.service_name);
        }
    }
}

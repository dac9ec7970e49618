/*
 * Binds insurance order items to rows showing the order number, creation time, customer name with
 * plate, phone and insurer. The phone is underlined. Tapping it opens the dialer with that number
 * filled in. The list, inflater and context come from FBaseAdapter.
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

public class StaffInsuranceOrderAdapter extends FBaseAdapter<StaffNCOrderListItem> {
    private static final String TAG = "StaffInsuranceOrder";

    public StaffInsuranceOrderAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final StaffNCOrderListItem model = list.get(position);
        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_staff_insurance_order_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else holder = (ViewHolder) convertView.getTag();
        // The underline is added to the paint's other flags. It runs on every bind.
        holder.customerPhoneTv.getPaint().setFlags(holder.customerPhoneTv.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // If the item is null, the text fields keep what a recycled view last showed.
        if (model != null) {
            holder.orderNoTv.setText(model.getOrder_no());
            holder.orderTimeTv.setText(model.getCreate_time());
            // The name and license number are joined with a hyphen, so "A" and "B123" show as
            // "A-B123". Java string concatenation turns a null part into the text "null".
            holder.customerNameTv.setText(model.getUser_name()+"-"+model.getLicense_no());
            holder.customerPhoneTv.setText(model.getUser_phone());
            holder.insuranceCompany.setText(model.getCompany());
        }

        // The listener is replaced on every bind. It reads the number from the TextView when
        // clicked, not from the model.
        holder.customerPhoneTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Adapter", "onClick.v = " + v);
                Intent intent = new Intent(Intent.ACTION_DIAL);
                String phoneNumber = holder.customerPhoneTv.getText().toString();
                Uri uri = Uri.parse("tel:" + phoneNumber);
                intent.setData(uri);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Caches the five TextViews of a row so that the lookups run only when a row is inflated.
     */
    public static class ViewHolder {
        private TextView customerNameTv;
        private TextView customerPhoneTv;
        private TextView orderNoTv;

        private TextView orderTimeTv;
        private TextView insuranceCompany;

        ViewHolder(View view) {
            customerNameTv = (TextView) view.findViewById(R.id.customer_name_tv);
            customerPhoneTv = (TextView) view.findViewById(R.id.customer_phone_tv);
            orderNoTv = (TextView) view.findViewById(R.id.order_no_tv);
            orderTimeTv = (TextView) view.findViewById(R.id.order_time_tv);
            insuranceCompany = (TextView) view.findViewById(R.id.insurance_company);
        }
    }
}

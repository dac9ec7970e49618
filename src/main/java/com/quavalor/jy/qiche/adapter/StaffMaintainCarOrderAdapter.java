/*
 * Binds maintenance orders into list rows. Each row shows the customer name joined with the
 * license plate, the phone, the order number and time, and the total paid. It also shows four
 * lists of item names: basic maintenance, periodic maintenance, part replacement and packages.
 * getView reuses or inflates the row through a tagged ViewHolder, sorts the order's items by
 * category into string buffers, and writes each buffer into its own view, or 无 when the buffer
 * stays empty. Tapping the underlined phone opens the dialer with that number.
 */
package com.quavalor.jy.qiche.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.models.StaffNCOrderListItem;

/**
 * Describe：维修保养车辆订单 View Adapter
 */
public class StaffMaintainCarOrderAdapter extends FBaseAdapter {
    private static final String TAG = "StaffMaintainCarOrder";

    /**
     * Holds the row's views. They are looked up once when the row is inflated and kept in its tag.
     */
    public static class ViewHolder {

        private TextView customerNameTv;
        private TextView customerPhoneTv;

        private TextView orderNoTv;
        private TextView orderTimeTv;

        private TextView baseMaintainItems;
        private TextView periodicMaintainItems;
        private TextView partsReplacement;
        private TextView packet;

        private TextView priceTv;

        ViewHolder(View view) {
            customerNameTv = (TextView) view.findViewById(R.id.customer_name_tv);
            customerPhoneTv = (TextView) view.findViewById(R.id.customer_phone_tv);

            orderNoTv = (TextView) view.findViewById(R.id.order_no_tv);
            orderTimeTv = (TextView) view.findViewById(R.id.order_time_tv);

            baseMaintainItems = (TextView) view.findViewById(R.id.base_maintain_items);
            periodicMaintainItems = (TextView) view.findViewById(R.id.periodic_maintain_items);
            partsReplacement = (TextView) view.findViewById(R.id.parts_replacement);
            packet = (TextView) view.findViewById(R.id.packet);

            priceTv = (TextView) view.findViewById(R.id.price_tv);
        }
    }

    public StaffMaintainCarOrderAdapter(Context ctx) {
        super(ctx);
    }

    /**
     * Working buffers for the current bind. getView replaces each one with a new buffer before
     * use, so no names carry over from the row bound before.
     */
    private StringBuffer sbMaintainItems, sbPeriodicMaintainItems, sbPartsReplacement, sbPacketMaintainItems;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final StaffNCOrderListItem model = (StaffNCOrderListItem) list.get(position);
        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_staff_maintain_car_order_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Adds the underline to the phone's existing paint flags on every bind, so inflated and
        // recycled rows look the same.
        holder.customerPhoneTv.getPaint().setFlags(holder.customerPhoneTv.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        if (model != null) {
            holder.orderNoTv.setText(model.getOrder_no());
            holder.orderTimeTv.setText(model.getCreate_time());
            // Name and plate are joined by a hyphen, so user_name X with license_no Y shows as
            // X-Y.
            holder.customerNameTv.setText(model.getUser_name() + "-" + model.getLicense_no());
            holder.customerPhoneTv.setText(model.getUser_phone());
            // For example, a pay_money of 300 shows as 金额总计：￥300元.
            holder.priceTv.setText("金额总计：￥" + model.getPay_money() + "元");

            sbMaintainItems = new StringBuffer();
            sbPeriodicMaintainItems = new StringBuffer();
            sbPartsReplacement = new StringBuffer();

            // Each item name goes into the buffer for its cate_type, followed by a semicolon, and
            // types other than 1, 2 and 3 are dropped. For example, items (A, 1), (B, 3), (C, 1)
            // give base A;C; and parts B;, while periodic stays empty. A null or empty item list
            // leaves all three buffers empty.
            if (model.getItems() != null && model.getItems().size() > 0) {
                for (StaffNCOrderListItem.ItemsEntity item : model.getItems()) {
                    switch (item.getCate_type()) {
                        case 1://基础保养
                            sbMaintainItems.append(item.getName());
                            sbMaintainItems.append(";");
                            break;
                        case 2://定期保养
                            sbPeriodicMaintainItems.append(item.getName());
                            sbPeriodicMaintainItems.append(";");
                            break;
                        case 3://配件更换
                            sbPartsReplacement.append(item.getName());
                            sbPartsReplacement.append(";");
                            break;
                    }
                }
            }

            // An empty buffer shows 无. This way each of the three views is written on every bind,
            // whatever the item list held.
            if (!TextUtils.isEmpty(sbMaintainItems.toString())){
                holder.baseMaintainItems.setText(sbMaintainItems.toString());
            }else {
                holder.baseMaintainItems.setText("无");
            }

            if (!TextUtils.isEmpty(sbPeriodicMaintainItems.toString())){
                holder.periodicMaintainItems.setText(sbPeriodicMaintainItems.toString());
            }else {
                holder.periodicMaintainItems.setText("无");
            }

            if (!TextUtils.isEmpty(sbPartsReplacement.toString())){
                holder.partsReplacement.setText(sbPartsReplacement.toString());
            }else {
                holder.partsReplacement.setText("无");
            }

            // Package names are joined the same way, but with no split by category. A null or
            // empty package list shows 无.
            sbPacketMaintainItems = new StringBuffer();
            if (model.getPcakages() != null && model.getPcakages().size() > 0) {
                for (StaffNCOrderListItem.PcakagesEntity packageItem : model.getPcakages()) {
                    sbPacketMaintainItems.append(packageItem.getName());
                    sbPacketMaintainItems.append(";");
                }
            }
            if (TextUtils.isEmpty(sbPacketMaintainItems.toString())){
                holder.packet.setText("无");
            }else {
                holder.packet.setText(sbPacketMaintainItems.toString());
            }

        }

        // The number comes from the view at tap time, which is the one this bind wrote.
        // ACTION_DIAL opens the dialer with it but does not call.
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

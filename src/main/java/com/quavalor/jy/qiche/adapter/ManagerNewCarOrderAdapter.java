/*
 * Binds staff-side new-car order items into list rows. getView takes the item at a position from
 * the inherited list, reuses or inflates the row, and fills a ViewHolder with the order's car,
 * customer, price and image data. The inherited inflater, context and list fields are shared by
 * every bind. The phone field doubles as a tap-to-dial control, and it reads its number from the
 * view when tapped.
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
import android.widget.TextView;

import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.models.StaffNCOrderListItem;
import com.squareup.picasso.Picasso;

public class ManagerNewCarOrderAdapter extends FBaseAdapter {

    private static final String TAG = "ManagerNewCarOrderAdapter";

    public ManagerNewCarOrderAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast requires every element of the inherited list to be a StaffNCOrderListItem; any
        // other type throws ClassCastException here.
        final StaffNCOrderListItem model = (StaffNCOrderListItem) list.get(position);
        final ViewHolder holder;
        if (convertView == null) {
            // The holder is stored as the tag so a recycled row skips the findViewById lookups;
            // inflating with a null parent means the list does not supply layout parameters for
            // the root.
            convertView = inflater.inflate(R.layout.item_manager_new_car_order_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The existing paint flags are kept and strike-through or underline is added to them.
        // It runs on every bind because the row may be a recycled view.
        holder.oldPriceTv.getPaint().setFlags(holder.oldPriceTv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        holder.customerPhoneTv.getPaint().setFlags(holder.customerPhoneTv.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // With a null item nothing is set, so a recycled row keeps the text and image from its
        // previous position.
        if (model != null) {
            holder.carTypeTv.setText(model.getTitle());
            holder.orderNoTv.setText(model.getOrder_no());
            holder.orderTimeTv.setText(model.getCreate_time());
            holder.customerNameTv.setText(model.getUser_name());
            holder.customerPhoneTv.setText(model.getUser_phone());
            // The price is passed as a format argument to the string resource, so the resource
            // decides how the number is labelled.
            holder.oldPriceTv.setText(context.getResources().getString(R.string.guide_price, model.getGuide_price()));
            holder.currentPriceTv.setText(context.getResources().getString(R.string.discount_price, model.getPromote_price()));
            holder.markTv.setText(model.getPromote_word());
            holder.priceTv.setText("支付定金：" + model.getEarnest() + "元");
            // The address is the shared domain prefix joined to the item's path; Picasso's into
            // replaces any earlier request on the same ImageView, so a late image for an old
            // position does not land in a recycled row.
            Picasso.with(context).load(Constant.DOMAIN + model.getImg()) .into(holder.carIv);
        }


        // A new listener replaces the old one on every bind. It reads the number from the view's
        // current text at tap time, so it dials whatever the row shows then. ACTION_DIAL only
        // opens the dialer with the tel: URI filled in.
        holder.customerPhoneTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Adapter", "onClick.v = "+v);
                Intent intent = new Intent(Intent.ACTION_DIAL);
                String phone = holder.customerPhoneTv.getText().toString();
                Uri data = Uri.parse("tel:" + phone);
                intent.setData(data);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Static, so it keeps no reference to the adapter; its fields are looked up once per inflated
     * row.
     */
    static public class ViewHolder {
        private TextView customerNameTv;
        private TextView customerPhoneTv;
        private TextView orderNoTv;
        private TextView orderTimeTv;
        private ImageView carIv;
        private TextView carTypeTv;
        private TextView markTv;
        private TextView oldPriceTv;
        private TextView currentPriceTv;
        private TextView priceTv;

        ViewHolder(View view) {
            customerNameTv = (TextView) view.findViewById(R.id.customer_name_tv);
            customerPhoneTv = (TextView) view.findViewById(R.id.customer_phone_tv);
            orderNoTv = (TextView) view.findViewById(R.id.order_no_tv);
            orderTimeTv = (TextView) view.findViewById(R.id.order_time_tv);
            carIv = (ImageView) view.findViewById(R.id.car_iv);
            carTypeTv = (TextView) view.findViewById(R.id.car_type_tv);
            markTv = (TextView) view.findViewById(R.id.mark_tv);
            oldPriceTv = (TextView) view.findViewById(R.id.old_price_tv);
            currentPriceTv = (TextView) view.findViewById(R.id.current_price_tv);
            priceTv = (TextView) view.findViewById(R.id.price_tv);
        }
    }
}

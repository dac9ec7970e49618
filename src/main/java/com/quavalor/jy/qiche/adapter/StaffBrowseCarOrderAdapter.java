/*
 * Binds new-car order items to rows. Each row shows the customer, order number and time, car
 * title, guide price and discount price, the promotion word, and two images: the car and the
 * customer avatar. Picasso loads both images from Constant.DOMAIN joined with the relative path
 * stored in the item. The guide price is struck through and the phone underlined. Tapping the
 * phone opens the dialer with that number. The action layout in each row is hidden on every bind.
 * The list, inflater and context come from FBaseAdapter.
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

import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.models.StaffNCOrderListItem;
import com.squareup.picasso.Picasso;

public class StaffBrowseCarOrderAdapter extends FBaseAdapter<StaffNCOrderListItem> {
    private static final String TAG = "BrowseCarOrder";

    public StaffBrowseCarOrderAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final StaffNCOrderListItem model = list.get(position);
        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_staff_new_car_order_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else holder = (ViewHolder) convertView.getTag();
        // The guide price is struck through and the phone is underlined. Each flag is added
        // to the paint's other flags.
        holder.oldPriceTv.getPaint().setFlags(holder.oldPriceTv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        holder.customerPhoneTv.getPaint().setFlags(holder.customerPhoneTv.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Set on every bind, so no row shows the action area, whatever the layout's default.
        holder.layAction.setVisibility(View.GONE);
        // If the item is null, every field and image keeps what a recycled view last showed.
        if (model != null) {
            holder.orderNoTv.setText(model.getOrder_no());
            holder.orderTimeTv.setText(model.getCreate_time());
            holder.customerNameTv.setText(model.getUser_name());
            holder.customerPhoneTv.setText(model.getUser_phone());
            holder.carTypeTv.setText(model.getTitle());
            // The guide_price and discount_price string resources take the value as a format
            // argument, so the surrounding text and units live in the resources.
            holder.oldPriceTv.setText(context.getResources().getString(R.string.guide_price,
                    model.getGuide_price()));
            holder.currentPriceTv.setText(context.getResources().getString(R.string.discount_price,
                    model.getPromote_price()));
            holder.markTv.setText(model.getPromote_word());
            // The path is appended to Constant.DOMAIN with no separator added, so the stored path
            // must fit directly after it. Calling into() again on a recycled ImageView replaces
            // any earlier Picasso request for that view.
            Picasso.with(context).load(Constant.DOMAIN + model.getImg()).into(holder.carIv);
            // No placeholder or error image is set for the avatar.
            Picasso.with(context).load(Constant.DOMAIN + model.getAvatar()).into(holder.customerPhoto);
        }

        // Reads the number from the TextView at click time. After recycling, this is the phone
        // bound to this row.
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
     * Caches the row's views. layAction is kept only so that getView can hide it.
     */
    public static class ViewHolder {
        private TextView customerNameTv;
        private TextView customerPhoneTv;
        private TextView orderNoTv;
        private TextView orderTimeTv;
        private ImageView customerPhoto;
        private ImageView carIv;
        private TextView carTypeTv;
        private TextView markTv;
        private TextView oldPriceTv;
        private TextView currentPriceTv;
        private LinearLayout layAction;

        ViewHolder(View view) {
            customerPhoto = (ImageView) view.findViewById(R.id.customer_photo);
            customerNameTv = (TextView) view.findViewById(R.id.customer_name_tv);
            customerPhoneTv = (TextView) view.findViewById(R.id.customer_phone_tv);
            orderNoTv = (TextView) view.findViewById(R.id.order_no_tv);
            orderTimeTv = (TextView) view.findViewById(R.id.order_time_tv);
            carIv = (ImageView) view.findViewById(R.id.car_iv);
            carTypeTv = (TextView) view.findViewById(R.id.car_type_tv);
            markTv = (TextView) view.findViewById(R.id.mark_tv);
            oldPriceTv = (TextView) view.findViewById(R.id.old_price_tv);
            currentPriceTv = (TextView) view.findViewById(R.id.current_price_tv);
            layAction = (LinearLayout) view.findViewById(R.id.lay_action);
        }
    }
}

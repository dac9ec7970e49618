/*
 * Binds car-goods order items to rows. Each row shows the customer, order number and time, goods
 * title, a payment line, an optional old price, the current price and a banner image. The old
 * price is struck through and the phone underlined. Tapping the phone opens the dialer with that
 * number. The item's status controls the payment line and whether the payment method is shown. The
 * list, inflater and context come from FBaseAdapter.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.models.StaffNCOrderListItem;
import com.squareup.picasso.Picasso;

public class StaffCarGoodsOrderAdapter extends FBaseAdapter<StaffNCOrderListItem> {
    private static final String TAG = "UserNewCarOrderAdapter";

    public StaffCarGoodsOrderAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final StaffNCOrderListItem model = list.get(position);
        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_staff_car_goods_order_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else holder = (ViewHolder) convertView.getTag();

        // Strike-through for the old price and underline for the phone. Each is added to the
        // paint's other flags.
        holder.oldPriceTv.getPaint().setFlags(holder.oldPriceTv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        holder.customerPhoneTv.getPaint().setFlags(holder.customerPhoneTv.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);


        // If the item is null, every field keeps what a recycled view last showed, including
        // paymentTypeTv's visibility.
        if (model != null) {
            holder.orderNoTv.setText(model.getOrder_no());
            holder.orderTimeTv.setText(model.getCreate_time());
            holder.customerNameTv.setText(model.getUser_name());
            holder.customerPhoneTv.setText(model.getUser_phone());
            holder.goodsNameTv.setText(model.getTitle());
            // The default line shows the amount paid from pay_money. Status 1 below replaces it
            // with an amount-due line.
            holder.priceTv.setText("支付金额：" + model.getPay_money()+"元");
            // TextUtils.isEmpty treats null and "" alike, so either hides the old price. Both
            // branches set the visibility, so a recycled row that hid it shows it again when a
            // value is present.
            if (!TextUtils.isEmpty(model.getGuide_price())) {
                holder.oldPriceTv.setVisibility(View.VISIBLE);
                holder.oldPriceTv.setText(context.getResources().getString(R.string.old_price,
                        model.getGuide_price()));
            } else holder.oldPriceTv.setVisibility(View.GONE);
            holder.currentPriceTv.setText(context.getResources().getString(R.string.current_price,
                    model.getPromote_price()));
            // The loading icon is shown while the image loads and also if loading fails. The URL
            // is Constant.DOMAIN with the banner path appended as it is.
            Picasso.with(context).load(Constant.DOMAIN + model.getBanner())
                    .placeholder(R.mipmap.icon_loading)
                    .error(R.mipmap.icon_loading)
                    .into(holder.goodsIv);

            // Status 1 (unpaid) shows the amount due from promote_price and hides the payment
            // method. For example, a promote_price of 199 gives the due-amount label followed by
            // 199 and the yuan sign. Status 2 (paid) keeps the paid-amount line and shows the
            // pay_method text. Status 3 and any other value hide the payment method.
            switch (model.getStatus()) {
                case 1://用户未付款
                    holder.priceTv.setText("应付金额：" + model.getPromote_price()+"元");
                    holder.paymentTypeTv.setVisibility(View.GONE);
                    break;
                case 2://用户付款后
                    holder.paymentTypeTv.setVisibility(View.VISIBLE);
                    holder.paymentTypeTv.setText(model.getPay_method());
                    break;
                case 3:
                default:
                    holder.paymentTypeTv.setVisibility(View.GONE);
                    break;
            }
        }

        // Dials the text currently in the phone view, which after recycling is this row's number.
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
     * Caches the ten views of a row so findViewById runs once per inflated row.
     */
    public static class ViewHolder {
        private TextView customerNameTv;
        private TextView customerPhoneTv;
        private TextView orderNoTv;
        private TextView orderTimeTv;
        private ImageView goodsIv;
        private TextView goodsNameTv;
        private TextView priceTv;
        private TextView oldPriceTv;
        private TextView currentPriceTv;
        private TextView paymentTypeTv;

        ViewHolder(View view) {
            customerNameTv = (TextView) view.findViewById(R.id.customer_name_tv);
            customerPhoneTv = (TextView) view.findViewById(R.id.customer_phone_tv);
            orderNoTv = (TextView) view.findViewById(R.id.order_no_tv);
            orderTimeTv = (TextView) view.findViewById(R.id.order_time_tv);
            goodsIv = (ImageView) view.findViewById(R.id.goods_iv);
            goodsNameTv = (TextView) view.findViewById(R.id.goods_name_tv);
            oldPriceTv = (TextView) view.findViewById(R.id.old_price_tv);
            currentPriceTv = (TextView) view.findViewById(R.id.current_price_tv);
            priceTv = (TextView) view.findViewById(R.id.price_tv);
            paymentTypeTv = (TextView) view.findViewById(R.id.payment_type_tv);
        }
    }

}

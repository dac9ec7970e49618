/*
 * Binds points-mall orders into list rows, one order per row. Each row shows the customer, the
 * order number and time, the goods image and name, and the points paid. Paid orders also show the
 * payment method. getView reuses the ViewHolder kept in a recycled row's tag, or it inflates
 * item_staff_car_goods_order_list and tags a new holder before binding the order at that position.
 * The item list, the inflater and the context all come from FBaseAdapter, and tapping the
 * underlined phone number opens the dialer with that number.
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

/**
 * Describe：积分商城订单 View Adapter
 */
public class StaffIntegralMallOrderAdapter extends FBaseAdapter {
    private static final String TAG = "UserNewCarOrderAdapter";

    /**
     * Caches the row's views so a recycled row is bound without repeating findViewById. One holder
     * lives in the tag of each inflated row.
     */
    public static class ViewHolder {

        private TextView customerNameTv;
        private TextView customerPhoneTv;

        private TextView orderNoTv;
        private TextView orderTimeTv;

        private ImageView goodsIv;
        private TextView goodsNameTv;
        private TextView oldPriceTv;
        private TextView currentPriceTv;
        private TextView priceTv;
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

    public StaffIntegralMallOrderAdapter(Context ctx) {
        super(ctx);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The item is cast from the base list. If it is null, every text binding is skipped, so a
        // recycled row keeps the previous order's values.
        final StaffNCOrderListItem model = (StaffNCOrderListItem) list.get(position);
        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_staff_car_goods_order_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each flag is added to the paint's other flags. It runs on every bind, so new and
        // recycled rows end up the same.
        holder.oldPriceTv.getPaint().setFlags(holder.oldPriceTv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        holder.customerPhoneTv.getPaint().setFlags(holder.customerPhoneTv.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        if (model != null) {
            holder.orderNoTv.setText(model.getOrder_no());
            holder.orderTimeTv.setText(model.getCreate_time());
            holder.customerNameTv.setText(model.getUser_name());
            holder.customerPhoneTv.setText(model.getUser_phone());
            holder.goodsNameTv.setText(model.getTitle());
            // Both price texts show the same points value. For example, an integral of 500 reads
            // 支付积分：500 here and 积分：500 on the next line.
            holder.priceTv.setText("支付积分：" + model.getIntegral());
            holder.currentPriceTv.setText("积分：" + model.getIntegral());

            // The banner path is relative, so Constant.DOMAIN is put in front of it. The loading
            // icon shows while the image loads and also stays if the load fails.
            Picasso.with(context).load(Constant.DOMAIN + model.getBanner()).placeholder(R.mipmap.icon_loading).error(R.mipmap.icon_loading).into(holder.goodsIv);
            // Every branch sets the payment type's visibility, so a recycled row that showed a
            // paid order does not keep it for an unpaid one. Only status 2 shows the pay method.
            switch (model.getStatus()) {
                case 1://未支付
                    holder.paymentTypeTv.setVisibility(View.GONE);
                    break;
                case 2://已支付
                    holder.paymentTypeTv.setVisibility(View.VISIBLE);
                    holder.paymentTypeTv.setText(model.getPay_method());
                    break;
                default:
                    holder.paymentTypeTv.setVisibility(View.GONE);
                    break;
            }
        }

        // The number is read from the view at tap time, not from the model, so it is the one this
        // bind wrote. ACTION_DIAL only fills in the dialer; it does not place the call.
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

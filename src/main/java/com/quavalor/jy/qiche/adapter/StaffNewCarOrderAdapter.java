/*
 * Binds new-car orders into list rows. Each row shows the customer's avatar, name and phone, the
 * order number and time, the car image and title, a promotion text, a struck-through guide price,
 * the current price and the deposit. Completed deals also show the payment method. getView reuses
 * or inflates the row through a tagged ViewHolder, then picks the prices, the payment line and an
 * action button by order status. Rows with status 1 or 4 get a change-price button that re-fires
 * the row's item click on the parent ListView. Status 2 rows get a button that dials the order's
 * manager, or shows a toast when no phone is known. The underlined customer phone opens the
 * dialer.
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
import android.widget.ListView;
import android.widget.TextView;

import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.models.StaffNCOrderListItem;
import com.quavalor.jy.qiche.utils.CustomToast;
import com.squareup.picasso.Picasso;

/**
 * Describe：新车订单 View Adapter
 */
public class StaffNewCarOrderAdapter extends FBaseAdapter {
    private static final String TAG = "StaffNewCarOrderAdapter";

    /**
     * Caches the row's views. They are found once at inflation and stored in the row's tag for
     * reuse.
     */
    public static class ViewHolder {

        private ImageView customerPhoto;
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
        private TextView paymentTypeTv;

        private TextView actionBtn;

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
            priceTv = (TextView) view.findViewById(R.id.price_tv);
            paymentTypeTv = (TextView) view.findViewById(R.id.payment_type_tv);

            actionBtn = (TextView) view.findViewById(R.id.action_btn);
        }
    }

    public StaffNewCarOrderAdapter(Context ctx) {
        super(ctx);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The item is cast from the base list. When it is null, only the paint flags and the phone
        // listener are set, and the rest of a recycled row keeps the previous order's values.
        final StaffNCOrderListItem model = (StaffNCOrderListItem) list.get(position);
        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_staff_new_car_order_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both flags are added to the paint's other flags. Strike-through marks the guide price as
        // the old price.
        holder.oldPriceTv.getPaint().setFlags(holder.oldPriceTv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        holder.customerPhoneTv.getPaint().setFlags(holder.customerPhoneTv.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        if (model != null) {

            holder.orderNoTv.setText(model.getOrder_no());
            holder.orderTimeTv.setText(model.getCreate_time());
            holder.customerNameTv.setText(model.getUser_name());
            holder.customerPhoneTv.setText(model.getUser_phone());
            holder.carTypeTv.setText(model.getTitle());
            // The guide price and the discounted prices are formatted through string resources
            // that take the price as an argument.
            holder.oldPriceTv.setText(context.getResources().getString(R.string.guide_price, model.getGuide_price()));
            holder.markTv.setText(model.getPromote_word());

            // Both image paths are relative and get Constant.DOMAIN in front, one loaded into the
            // car image and one into the customer avatar.
            Picasso.with(context).load(Constant.DOMAIN + model.getImg()).into(holder.carIv);
            Picasso.with(context).load(Constant.DOMAIN + model.getAvatar()).into(holder.customerPhoto);

            // Every branch sets the current price, the deposit line, the payment type's visibility
            // and the action button's visibility, so nothing from a recycled row's earlier status
            // survives. Only status 5 shows the payment method, and only statuses 1, 2 and 4 show
            // the button.
            switch (model.getStatus()) {
                case 1://待要价
                    holder.currentPriceTv.setText(context.getResources().getString(R.string.discount_price, model.getPromote_price()));
                    holder.paymentTypeTv.setVisibility(View.GONE);
                    holder.priceTv.setText("支付定金：" + model.getEarnest() + "元");

                    holder.actionBtn.setVisibility(View.VISIBLE);
                    holder.actionBtn.setText(R.string.order_action_change);
                    // The listener captures position and parent from this bind. The parent must be
                    // a ListView, or the cast throws when the button is tapped.
                    holder.actionBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The item-click position counts header views, so it is the adapter
                            // position plus the header count. With two headers, position 2 is
                            // clicked as 4, while the id argument stays 2.
                            Log.d(TAG, "onClick.v = " + v);
                            // Does what a tap on the row does: the list's fragment opens
                            // ModifyPriceActivity with this order's extras, for a result.
                            ((ListView) parent).performItemClick(v, position + ((ListView) parent).getHeaderViewsCount(), position);
                        }
                    });
                    break;
                case 2://待联系
                    holder.currentPriceTv.setText(context.getResources().getString(R.string.discount_price, model.getPromote_price()));
                    holder.paymentTypeTv.setVisibility(View.GONE);
                    holder.priceTv.setText("支付定金：" + model.getEarnest() + "元");

                    holder.actionBtn.setVisibility(View.VISIBLE);
                    holder.actionBtn.setText(R.string.order_action_call_manager);
                    holder.actionBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A missing manager and a manager with an empty phone both end in the
                            // same toast. Only a non-empty phone opens the dialer, which
                            // ACTION_DIAL fills in without calling.
                            if (model.getManager() != null) {
                                if (!TextUtils.isEmpty(model.getManager().getPhone())) {
                                    Intent intent = new Intent(Intent.ACTION_DIAL);
                                    String phone = model.getManager().getPhone();
                                    Uri data = Uri.parse("tel:" + phone);
                                    intent.setData(data);
                                    context.startActivity(intent);
                                } else {
                                    CustomToast.showToast(context, "找不到您的销售经理");
                                }
                            } else {
                                CustomToast.showToast(context, "找不到您的销售经理");
                            }
                        }
                    });
                    break;
                case 3://关闭
                    holder.currentPriceTv.setText(context.getResources().getString(R.string.discount_price, model.getPromote_price()));
                    holder.paymentTypeTv.setVisibility(View.GONE);
                    holder.priceTv.setText("支付定金：" + model.getEarnest() + "元");
                    // A closed order hides the button. A listener from an earlier bind stays
                    // attached, but a view that is GONE takes no taps.
                    holder.actionBtn.setVisibility(View.GONE);
                    break;
                case 4://待议价
                    holder.currentPriceTv.setText(context.getResources().getString(R.string.discount_price, model.getPromote_price()));
                    holder.paymentTypeTv.setVisibility(View.GONE);
                    holder.priceTv.setText("支付定金：" + model.getEarnest() + "元");

                    // Works as in status 1: the button is labelled as a change and re-fires the
                    // row's item click, offset by the header count.
                    holder.actionBtn.setVisibility(View.VISIBLE);
                    holder.actionBtn.setText(R.string.order_action_change);
                    holder.actionBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d(TAG, "onClick.v = " + v);
                            ((ListView) parent).performItemClick(v, position + ((ListView) parent).getHeaderViewsCount(), position);
                        }
                    });
                    break;
                case 5://成交
                    // A completed deal shows the real price instead of the promoted price. Its
                    // deposit line takes pay_money rather than earnest.
                    holder.currentPriceTv.setText(context.getResources().getString(R.string.discount_price, model.getReal_price()));
                    holder.paymentTypeTv.setVisibility(View.VISIBLE);
                    holder.paymentTypeTv.setText(context.getResources().getString(R.string.order_payment_type, model.getPay_method()));

                    holder.priceTv.setText("支付定金：" + model.getPay_money() + "元");
                    holder.actionBtn.setVisibility(View.GONE);
                    break;
                // Any other status is shown like a closed order: the promoted price and the
                // earnest, with no payment method and no button.
                default:
                    holder.currentPriceTv.setText(context.getResources().getString(R.string.discount_price, model.getPromote_price()));
                    holder.paymentTypeTv.setVisibility(View.GONE);
                    holder.priceTv.setText("支付定金：" + model.getEarnest() + "元");
                    holder.actionBtn.setVisibility(View.GONE);
                    break;
            }
        }

        // Reads the customer number from the view at tap time and opens the dialer with it,
        // without placing the call.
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

/*
 * Turns each new-car order into one list row, using the same ViewHolder recycling through the row
 * tag as the other order adapters. getView fills in the store name, the status label from
 * getStatus, the car image loaded by Picasso, the model title, the guide and discounted prices,
 * the colour and the consultant's contact. The amount shown is either the paid money or the
 * earnest, depending on status. The pay, delete and comment listeners set through the setters are
 * attached to the two action buttons during binding, based on the order status. Tapping the phone
 * number opens the dialer.
 */
package com.quavalor.jy.qiche.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.models.UserNewCarOrderModel;
import com.squareup.picasso.Picasso;

public class UserNewCarOrderAdapter extends FBaseAdapter<UserNewCarOrderModel> {
    private static final String TAG = "UserNewCarOrderAdapter";
    /**
     * These three listeners are shared by all rows and read during getView. When one is null, the
     * attach step is skipped and the button keeps its existing listener.
     */
    private View.OnClickListener payActionListener;
    private View.OnClickListener deleteActionListener;
    private View.OnClickListener commentActionListener;

    public void setDeleteOrderClickListener(View.OnClickListener listener) {
        deleteActionListener = listener;
    }

    public void setPayOrderClickListener(View.OnClickListener listener) {
        payActionListener = listener;
    }
    public void setCommentOrderClickListener(View.OnClickListener listener) {
        commentActionListener = listener;
    }

    public UserNewCarOrderAdapter(Context context) {
        super(context);
    }

    /**
     * Maps status 1, 2 and 3 to the unpaid, uncommented and completed string resources. Any other
     * value returns an empty string, which blanks the state view.
     */
    private String getStatus(int status) {
        String statusString = "";
        switch (status) {
            case 1:
                statusString = context.getString(R.string.text_unpaid);//未支付
                break;
            case 2:
                statusString = context.getString(R.string.text_uncommented);//待评价
                break;
            case 3:
                statusString = context.getString(R.string.text_completed); //已完成
                break;
        }
        return statusString;
    }

    /**
     * Caches the row's child views once, when the row is inflated, so a recycled row is rebound
     * without new lookups.
     */
    public static class ViewHolder {
        private LinearLayout layStore;
        private ImageView carIcon;
        private TextView storeNameTv;
        private TextView orderStateTv;
        private ImageView carIv;
        private TextView carTypeTv;
        private TextView oldPriceTv;
        private TextView currentPriceTv;
        private TextView carColorTv;
        private TextView consultantNameTv;
        private TextView phoneTv;
        private TextView priceTv;
        private TextView paymentTypeTv;
        private TextView actionBtn1;
        private TextView actionBtn2;

        ViewHolder(View view) {
            layStore = (LinearLayout) view.findViewById(R.id.lay_store);

            carIcon = (ImageView) view.findViewById(R.id.car_icon);

            storeNameTv = (TextView) view.findViewById(R.id.store_name_tv);

            orderStateTv = (TextView) view.findViewById(R.id.order_state_tv);

            carIv = (ImageView) view.findViewById(R.id.car_iv);

            carTypeTv = (TextView) view.findViewById(R.id.car_type_tv);

            oldPriceTv = (TextView) view.findViewById(R.id.old_price_tv);

            currentPriceTv = (TextView) view.findViewById(R.id.current_price_tv);

            carColorTv = (TextView) view.findViewById(R.id.car_color_tv);

            consultantNameTv = (TextView) view.findViewById(R.id.consultant_name_tv);

            phoneTv = (TextView) view.findViewById(R.id.phone_tv);

            priceTv = (TextView) view.findViewById(R.id.price_tv);

            paymentTypeTv = (TextView) view.findViewById(R.id.payment_type_tv);

            actionBtn1 = (TextView) view.findViewById(R.id.action_btn1);

            actionBtn2 = (TextView) view.findViewById(R.id.action_btn2);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null entry skips everything inside the model check, so only the paint flags and the
        // phone listener are applied to the row.
        UserNewCarOrderModel model = list.get(position);
        if (convertView == null) {
            // Inflated with no parent. The holder goes into the tag so a reused row can get it
            // back in the else branch.
            convertView = inflater.inflate(R.layout.item_new_car_order_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 设置删除线和下划线
        holder.oldPriceTv.getPaint().setFlags(holder.oldPriceTv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // Like the strike-through line above, the underline is added to the paint's other flags.
        // Both lines run on every bind, recycled rows included.
        holder.phoneTv.getPaint().setFlags(holder.phoneTv.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Builds a tel: URI from the phone view's current text at click time and opens the dialer
        // with it, without placing the call.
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
        if (model != null) {
            holder.storeNameTv.setText(model.getStore_name());
            holder.orderStateTv.setText(getStatus(model.getStatus()));
            // The image URL is Constant.DOMAIN followed by the model's img path. Picasso loads the
            // image asynchronously into carIv.
            Picasso.with(context).load(Constant.DOMAIN + model.getImg()).into(holder.carIv);
            holder.carTypeTv.setText(model.getTitle());
            // The guide price is drawn struck through, because of the flag set above, and the real
            // price is placed beside it, each formatted by its own string resource.
            holder.oldPriceTv.setText(context.getString(R.string.guide_price,model.getGuide_price()));
            holder.currentPriceTv.setText(context.getString(R.string.discount_price, model.getReal_price()));
            holder.carColorTv.setText(model.getColor());
            holder.consultantNameTv.setText(model.getStaff_name());
            holder.phoneTv.setText(model.getStaff_phone());
            // Statuses 2 and 3 show pay_money through order_price1 and reveal the payment method.
            // Any other status shows the earnest through order_price0 and hides the payment method
            // with GONE.
            if(model.getStatus()==2 || model.getStatus()==3){
                holder.priceTv.setText(Html.fromHtml(context.getString(R.string.order_price1, model.getPay_money())));
                holder.paymentTypeTv.setVisibility(View.VISIBLE);
                holder.paymentTypeTv.setText(context.getString(R.string.order_payment_type, model.getPay_method()));
            }else {
                holder.priceTv.setText(Html.fromHtml(context.getString(R.string.order_price0, model.getEarnest())));
                holder.paymentTypeTv.setVisibility(View.GONE);
            }
            // Status 1 shows pay and delete, status 2 shows comment and delete, and status 3 hides
            // the first button and keeps delete. Other values leave both buttons untouched.
            switch (model.getStatus()) {
                case 1://待支付
                    // Made visible again because a recycled row may have had this button hidden by
                    // an earlier status-3 binding.
                    holder.actionBtn1.setVisibility(View.VISIBLE);
                    holder.actionBtn1.setText(R.string.order_action_pay);
                    if (payActionListener != null) {
                        holder.actionBtn1.setOnClickListener(payActionListener);
                    }

                    holder.actionBtn2.setText(R.string.order_action_delete);
                    if (deleteActionListener != null) {
                        holder.actionBtn2.setOnClickListener(deleteActionListener);
                    }
                    break;
                case 2://待评价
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
                case 3://已完成
                    holder.actionBtn1.setVisibility(View.GONE);

                    holder.actionBtn2.setText(R.string.order_action_delete);
                    if (deleteActionListener != null) {
                        holder.actionBtn2.setOnClickListener(deleteActionListener);
                    }
                    break;
            }
        }
        return convertView;
    }
}

/*
 * Turns each points-store goods order into one list row, reusing rows through the ViewHolder kept
 * in the row's tag. getView writes the store, the goods title, the points price, the consultant's
 * contact and the banner image loaded by Picasso. It always hides the old-price view. The delete
 * and comment listeners set from outside are attached to the two action buttons according to the
 * order's status, and tapping the phone number opens the dialer.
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
import com.quavalor.jy.qiche.models.UserPointsGoodsOrderModel;
import com.squareup.picasso.Picasso;

public class UserPointsStoreGoodsOrderAdapter extends FBaseAdapter<UserPointsGoodsOrderModel> {
    /**
     * Shared by all rows and read during binding. When a listener is null, its button keeps
     * whatever listener it already had.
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

    public UserPointsStoreGoodsOrderAdapter(Context context) {
        super(context);
    }

    /**
     * Holds the row's child views, found once at inflation, so recycled rows are rebound without
     * new lookups.
     */
    public static class ViewHolder {
        private LinearLayout layStore;
        private ImageView carIcon;
        private TextView storeNameTv;
        private TextView orderStateTv;
        private ImageView goodsIv;
        private TextView goodsNameTv;
        private TextView oldPriceTv;
        private TextView currentPriceTv;
        private TextView consultantNameTv;
        private TextView phoneTv;
        private TextView priceTv;
        private TextView actionBtn1;
        private TextView actionBtn2;

        ViewHolder(View view) {
            layStore = (LinearLayout) view.findViewById(R.id.lay_store);

            carIcon = (ImageView) view.findViewById(R.id.car_icon);

            storeNameTv = (TextView) view.findViewById(R.id.store_name_tv);

            orderStateTv = (TextView) view.findViewById(R.id.order_state_tv);

            goodsIv = (ImageView) view.findViewById(R.id.goods_iv);

            goodsNameTv  = (TextView) view.findViewById(R.id.goods_name_tv);

            oldPriceTv = (TextView) view.findViewById(R.id.old_price_tv);

            currentPriceTv  = (TextView) view.findViewById(R.id.current_price_tv);

            consultantNameTv  = (TextView) view.findViewById(R.id.consultant_name_tv);

            phoneTv = (TextView) view.findViewById(R.id.phone_tv);


            priceTv = (TextView) view.findViewById(R.id.price_tv);

            actionBtn1 = (TextView) view.findViewById(R.id.action_btn1);

            actionBtn2 = (TextView) view.findViewById(R.id.action_btn2);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null entry skips the data binding, leaving only the phone underline and its dial
        // listener applied.
        UserPointsGoodsOrderModel model = list.get(position);
        if (convertView == null) {
            // Inflated with no parent. The holder is saved in the tag so the else branch can fetch
            // it on reuse.
            convertView = inflater.inflate(R.layout.item_car_goods_order_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 设置下划线
        holder.phoneTv.getPaint().setFlags(holder.phoneTv.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // On tap, the view's current text becomes a tel: URI, and ACTION_DIAL opens the dialer
        // with that number without calling it.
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
            holder.goodsNameTv.setText(model.getTitle());
            // Hidden on every bind. The price shown for goods is the points amount in
            // currentPriceTv, formatted by the points_price resource.
            holder.oldPriceTv.setVisibility(View.GONE);
            holder.currentPriceTv.setText(context.getString(R.string.points_price,model.getIntegral()));
            holder.consultantNameTv.setText(model.getStaff_name());
            holder.phoneTv.setText(model.getStaff_phone());
            // The image URL is Constant.DOMAIN plus the model's banner path, loaded asynchronously
            // by Picasso.
            Picasso.with(context).load(Constant.DOMAIN + model.getBanner()).into(holder.goodsIv);
            // Status 1 shows comment and delete. Status 2 hides the first button and keeps delete.
            // Other values change neither button.
            switch (model.getStatus()) {
                case 1:
                    // Made visible explicitly because a recycled row may come from a status-2
                    // order, where this button was hidden.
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
                case 2:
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

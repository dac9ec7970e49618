/*
 * Renders a list of UserBrowseOrderModel orders into item_new_car_order_list rows. Each row shows
 * the store, a status label, the car image and title, guide and promotion prices, colour,
 * consultant and a tappable phone number. getView recycles rows through a ViewHolder in the view
 * tag, hides the layout's price and payment-type views, and chooses the action buttons by status
 * code. The host supplies the comment and delete listeners through the two setters. Because
 * getView attaches them only while binding, they need to be set before rows are drawn.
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
import com.quavalor.jy.qiche.models.UserBrowseOrderModel;
import com.squareup.picasso.Picasso;

/**
 * Extends the raw FBaseAdapter, so list entries come back as Object and getView casts each one to
 * UserBrowseOrderModel.
 */
public class UserBrowseCarOrderAdapter extends FBaseAdapter {
    private static final String TAG = "UserNewCarOrderAdapter";
    /**
     * Both listeners are shared by all rows. getView attaches them to actionBtn1 or actionBtn2
     * according to status and skips whichever is null.
     */
    private View.OnClickListener deleteActionListener;
    private View.OnClickListener commentActionListener;

    public UserBrowseCarOrderAdapter(Context context) {
        super(context);
    }

    public void setDeleteOrderClickListener(View.OnClickListener deleteActionListener){
        this.deleteActionListener=deleteActionListener;
    }

    public void setCommentOrderClickListener(View.OnClickListener commentActionListener){
        this.commentActionListener=commentActionListener;
    }

    /**
     * 未评价：1
     * 订单完成：2
     */
    private String getStatus(int orderStatus) {
        // Any code other than 1 or 2 falls through the switch and returns this empty string, so
        // the state label shows blank.
        String status = "";
        switch (orderStatus) {
            case 1:
                status = context.getString(R.string.text_uncommented);
                break;
            case 2:
                status = context.getString(R.string.text_completed);
                break;
        }
        return status;
    }

    @Override
    public View getView(int postion, View convertView, ViewGroup viewGroup) {
        // The cast expects every entry to be a UserBrowseOrderModel. A null entry skips all data
        // binding below, leaving only the styling and the phone listener applied.
        UserBrowseOrderModel carOrder = (UserBrowseOrderModel) list.get(postion);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_new_car_order_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Strike-through marks the guide price as the old price. OR-ing keeps the paint's other
        // flags.
        holder.oldPriceTv.getPaint().setFlags(holder.oldPriceTv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // The layout is shared with other order lists, and browse orders show neither price nor
        // payment type. Hiding them on every bind also covers recycled rows.
        holder.priceTv.setVisibility(View.GONE);
        holder.paymentTypeTv.setVisibility(View.GONE);
        holder.phoneTv.getPaint().setFlags(holder.phoneTv.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // A new listener is created on each bind. It reads the number from the TextView's current
        // text, so a tap dials whatever staff phone the row shows at that moment.
        holder.phoneTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Adapter","onClick.v = " + v);
                // ACTION_DIAL with a tel: URI opens the dialer with the number filled in rather
                // than placing the call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                String number=((TextView)v).getText().toString();
                Uri data = Uri.parse("tel:" + number);
                intent.setData(data);
                context.startActivity(intent);
            }
        });

        if (carOrder != null) {
            //店名和订单状态
            holder.storeNameTv.setText(carOrder.getStore_name());
            holder.orderStateTv.setText(getStatus(carOrder.getStatus()));

            //汽车图片、简介和价格
            Picasso.with(context).load(Constant.DOMAIN + carOrder.getImg()).into(holder.carIv);
            holder.carTypeTv.setText(carOrder.getTitle());
            holder.oldPriceTv.setText(context.getString(R.string.guide_price,carOrder.getGuide_price()));
            holder.currentPriceTv.setText(context.getString(R.string.discount_price,carOrder.getPromote_price()));

            //汽车颜色、我的顾问、联系电话
            holder.carColorTv.setText(carOrder.getColor());
            holder.consultantNameTv.setText(carOrder.getStaff_name());
            holder.phoneTv.setText(carOrder.getStaff_phone());
            // Example: status 1 shows comment on actionBtn1 and delete on actionBtn2. Status 2
            // hides actionBtn1 and keeps delete. Any other code leaves both buttons as they were.
            switch (carOrder.getStatus()) {
                case 1://未评价
                    //可见按钮A：评价订单、删除订单
                    holder.actionBtn1.setVisibility(View.VISIBLE);
                    holder.actionBtn1.setText(R.string.order_action_comment);
                    if (commentActionListener!=null){
                        holder.actionBtn1.setOnClickListener(commentActionListener);
                    }
                    holder.actionBtn2.setText(R.string.order_action_delete);
                    if (deleteActionListener!=null){
                        holder.actionBtn2.setOnClickListener(deleteActionListener);
                    }
                    break;
                case 2://完成
                    //可见按钮B：删除订单
                    holder.actionBtn1.setVisibility(View.GONE);
                    holder.actionBtn2.setText(R.string.order_action_delete);
                    if (deleteActionListener!=null){
                        holder.actionBtn2.setOnClickListener(deleteActionListener);
                    }
                    break;
            }
        }

        return convertView;
    }

    /**
     * Finds every child view of a row once in its constructor, so getView only reads fields.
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
}

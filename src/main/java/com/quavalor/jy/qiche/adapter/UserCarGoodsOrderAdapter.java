/*
 * Renders UserCarGoodsOrderModel orders into item_car_goods_order_list rows. Each row shows the
 * store, a status label, the goods title and banner image, a struck-through guide price, the
 * promotion price, consultant, a tappable phone, the paid amount as HTML and, for paid orders, the
 * payment method. Status codes 1 unpaid, 2 paid but not yet commented and 3 completed drive both
 * the label from getStatus and which action buttons appear. The host supplies the pay, comment and
 * delete listeners through the setters. They are attached during getView, so they need to be set
 * before rows are bound. Rows are recycled through a ViewHolder kept in the view tag.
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
import com.quavalor.jy.qiche.models.UserCarGoodsOrderModel;
import com.squareup.picasso.Picasso;

public class UserCarGoodsOrderAdapter extends FBaseAdapter<UserCarGoodsOrderModel> {
    /**
     * The listeners are handed to the adapter by the host and shared by all rows. getView attaches
     * each one by status and skips any that is null.
     */
    private View.OnClickListener deleteActionListener;
    private View.OnClickListener payActionListener;
    private View.OnClickListener commentActionListener;

    public void setDeleteOrderClickListener(View.OnClickListener deleteActionListener){
        this.deleteActionListener=deleteActionListener;
    }

    public void setPayOrderClickListener(View.OnClickListener payActionListener){
        this.payActionListener=payActionListener;
    }

    public void setCommentOrderClickListener(View.OnClickListener commentActionListener){
        this.commentActionListener=commentActionListener;
    }


    /**
     * 未支付 ：1
     * 未评价（已支付）：2
     * 完成（已评价）：3
     */
    private String getStatus(int orderStatus) {
        // Codes outside 1 to 3 return this empty string, so the state label is blank.
        String status = "";
        switch (orderStatus) {
            case 1:
                status = context.getString(R.string.text_unpaid);
                break;
            case 2:
                status = context.getString(R.string.text_uncommented);
                break;
            case 3:
                status = context.getString(R.string.text_completed);
                break;
        }
        return status;
    }

    public UserCarGoodsOrderAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int postion, View convertView, ViewGroup viewGroup) {
        // list is typed by the generic parameter, so no cast is needed. A null entry skips all
        // binding below.
        UserCarGoodsOrderModel carOrder = list.get(postion);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_car_goods_order_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The strike-through marks the guide price and the underline marks the phone as tappable.
        // OR-ing keeps each paint's other flags.
        holder.oldPriceTv.getPaint().setFlags(holder.oldPriceTv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        holder.phoneTv.getPaint().setFlags(holder.phoneTv.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // The listener is rebuilt on every bind and dials the number currently shown in the
        // TextView, through ACTION_DIAL, which only opens the dialer.
        holder.phoneTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Adapter","onClick.v = " + v);
                Intent intent = new Intent(Intent.ACTION_DIAL);
                String number=((TextView)v).getText().toString();
                Uri data = Uri.parse("tel:" + number);
                intent.setData(data);
                context.startActivity(intent);
            }
        });

        if (carOrder != null) {
            //店名
            holder.storeNameTv.setText(carOrder.getStore_name());
            holder.orderStateTv.setText(getStatus(carOrder.getStatus()));


            holder.goodsNameTv.setText(carOrder.getTitle());

            // The resource is a String.format pattern that takes the guide price as its argument
            // and uses the default locale.
            String oldPrice = context.getResources().getString(R.string.format_guide_price);
            holder.oldPriceTv.setText(String.format(oldPrice, carOrder.getGuide_price()));

            // This is the same pattern approach as above, applied to the promotion price.
            String currentPrice = context.getResources().getString(R.string.format_promote_price);
            holder.currentPriceTv.setText(String.format(currentPrice, carOrder.getPromote_price()));

            //我的顾问、联系电话
            holder.consultantNameTv.setText(carOrder.getStaff_name());
            holder.phoneTv.setText(carOrder.getStaff_phone());
            // order_price1 is formatted with the paid amount and then parsed by Html.fromHtml, so
            // any markup in the resource is rendered rather than shown as text.
            holder.priceTv.setText(Html.fromHtml(context.getString(R.string.order_price1,carOrder.getPay_money())));

            // The banner path is appended directly to Constant.DOMAIN. The loading icon covers
            // both the fetch and a failed load.
            Picasso.with(context).load(Constant.DOMAIN + carOrder.getBanner()).placeholder(R.mipmap.icon_loading).error(R.mipmap.icon_loading).into(holder.goodsIv);


            // The payment method shows only for the paid statuses 2 and 3. The explicit GONE
            // branch resets a recycled row that last showed one of those.
            if (carOrder.getStatus()==2 || carOrder.getStatus()==3){
                holder.paymentTypeTv.setVisibility(View.VISIBLE);
                holder.paymentTypeTv.setText(context.getString(R.string.order_payment_type,carOrder.getPay_method()));
            }else{
                holder.paymentTypeTv.setVisibility(View.GONE);
            }


            // Example: status 1 puts pay on actionBtn1 and delete on actionBtn2. Status 2 swaps
            // pay for comment. Status 3 hides actionBtn1 and keeps delete. Other codes change
            // neither button.
            switch (carOrder.getStatus()) {

                case 1:
                    //可见按钮：去支付、删除订单
                    holder.actionBtn1.setVisibility(View.VISIBLE);
                    holder.actionBtn1.setText(R.string.order_action_pay);
                    if (payActionListener!=null){
                        holder.actionBtn1.setOnClickListener(payActionListener);
                    }
                    holder.actionBtn2.setText(R.string.order_action_delete);
                    if (deleteActionListener!=null){
                        holder.actionBtn2.setOnClickListener(deleteActionListener);
                    }
                    break;
                case 2:
                    //可见按钮：评价订单、删除订单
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
                case 3:
                    //可见按钮：删除订单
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
     * Finds every child of the row once in its constructor, so later binds reuse the references.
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
        private TextView paymentTypeTv;
        private TextView actionBtn1;
        private TextView actionBtn2;

        ViewHolder(View view) {
            layStore = (LinearLayout) view.findViewById(R.id.lay_store);
            carIcon = (ImageView) view.findViewById(R.id.car_icon);
            storeNameTv = (TextView) view.findViewById(R.id.store_name_tv);
            orderStateTv = (TextView) view.findViewById(R.id.order_state_tv);
            goodsIv = (ImageView) view.findViewById(R.id.goods_iv);
            goodsNameTv = (TextView) view.findViewById(R.id.goods_name_tv);
            oldPriceTv = (TextView) view.findViewById(R.id.old_price_tv);
            currentPriceTv = (TextView) view.findViewById(R.id.current_price_tv);
            consultantNameTv = (TextView) view.findViewById(R.id.consultant_name_tv);
            phoneTv = (TextView) view.findViewById(R.id.phone_tv);
            priceTv = (TextView) view.findViewById(R.id.price_tv);
            paymentTypeTv = (TextView) view.findViewById(R.id.payment_type_tv);
            actionBtn1 = (TextView) view.findViewById(R.id.action_btn1);
            actionBtn2 = (TextView) view.findViewById(R.id.action_btn2);
        }
    }
}

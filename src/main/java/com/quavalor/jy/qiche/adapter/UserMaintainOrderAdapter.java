/*
 * Turns each maintenance order into one list row. getView either inflates a new row and stores a
 * ViewHolder in its tag, or reuses a recycled row and reads its holder back from the tag. It then
 * writes the store, the three item categories, the packages, the consultant, the price and the
 * payment method into the row. The pay, delete and comment listeners come in from outside through
 * the three setters. They are attached to the action buttons only while a row is being bound, so
 * they must be set before the list binds its rows if every row is to get them. The order status
 * decides which buttons show and which listener each one gets, and tapping the consultant's phone
 * number opens the dialer with it.
 */
package com.quavalor.jy.qiche.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.models.UserCarMaintainOrderModel;

public class UserMaintainOrderAdapter extends FBaseAdapter<UserCarMaintainOrderModel> {
    private static final String TAG = "UserMaintainOrderAdapter";
    /**
     * These three listeners are shared by all rows and read on each getView. When one is null, the
     * button's setOnClickListener call is skipped, so a reused row keeps whatever listener it
     * already had.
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

    public UserMaintainOrderAdapter(Context context) {
        super(context);
    }

    /**
     * Looks up the row's child views once, when the row is inflated, so rebinding a recycled row
     * needs no findViewById searches.
     */
    public static class ViewHolder {
        private LinearLayout layStore;
        private ImageView carIcon;
        private TextView storeNameTv;
        private TextView orderStateTv;
        private TextView baseMaintainItems;
        private TextView periodicMaintainItems;
        private TextView partsReplacement;
        private TextView packetSet;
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

            baseMaintainItems = (TextView) view.findViewById(R.id.base_maintain_items);

            periodicMaintainItems = (TextView) view.findViewById(R.id.periodic_maintain_items);

            partsReplacement = (TextView) view.findViewById(R.id.parts_replacement);

            packetSet = (TextView) view.findViewById(R.id.packet_set);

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
        // The entry is fetched before the recycling check. A null entry skips all text binding
        // below, so only the phone styling and its listener are applied to the row.
        UserCarMaintainOrderModel model = list.get(position);
        if (convertView == null) {
            // Inflated with no parent ViewGroup. The holder is saved as the row's tag so the else
            // branch can fetch it when the row is reused.
            convertView = inflater.inflate(R.layout.item_car_maintain_order_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 设置下划线
        holder.phoneTv.getPaint().setFlags(holder.phoneTv.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // The number is read from the tapped view's text at click time, so it is whatever staff
        // phone the row shows then. ACTION_DIAL opens the dialer with the tel: URI filled in but
        // does not place the call.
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
            // Sorts item names into three buffers by cate_type: 1 goes to base maintenance, 2 to
            // periodic maintenance and 3 to parts replacement, and any other type is dropped. For
            // example, items A(1), B(3) and C(1) give "A;C;" for base, "B;" for parts and the
            // placeholder 无 for periodic.
            if(model.getItems()!=null && model.getItems().size()>0){
                StringBuffer sb1 = new StringBuffer();
                StringBuffer sb2 = new StringBuffer();
                StringBuffer sb3 = new StringBuffer();
                for (UserCarMaintainOrderModel.ItemsEntity item : model.getItems()) {
                    if(item.getCate_type()==1){
                        sb1.append(item.getName());
                        sb1.append(";");
                    }else if (item.getCate_type()==2){
                        sb2.append(item.getName());
                        sb2.append(";");
                    }else if (item.getCate_type()==3){
                        sb3.append(item.getName());
                        sb3.append(";");
                    }
                }
                // An empty buffer means no item of that type was found, so the placeholder is
                // shown instead of a blank field.
                if(TextUtils.isEmpty(sb1.toString())){
                    holder.baseMaintainItems.setText("无");
                }else {
                    holder.baseMaintainItems.setText(sb1.toString());
                }
                if(TextUtils.isEmpty(sb2.toString())){
                    holder.periodicMaintainItems.setText("无");
                }else {
                    holder.periodicMaintainItems.setText(sb2.toString());
                }
                if(TextUtils.isEmpty(sb3.toString())){
                    holder.partsReplacement.setText("无");
                }else {
                    holder.partsReplacement.setText(sb3.toString());
                }
            }else {
                // When the list is null or empty, all three category rows get the placeholder.
                holder.baseMaintainItems.setText("无");
                holder.periodicMaintainItems.setText("无");
                holder.partsReplacement.setText("无");
            }

            holder.consultantNameTv.setText(model.getStaff_name());
            holder.phoneTv.setText(model.getStaff_phone());
            //套餐集合
            if( model.getPackages() !=null && model.getPackages().size()>0){
                // Every package name is followed by a semicolon, so packages X and Y show as
                // "X;Y;".
                StringBuffer sb  = new StringBuffer();
                for(int i=0;i< model.getPackages().size();i++){
                   sb.append(model.getPackages().get(i).getName());
                   sb.append(";");
                }
                holder.packetSet.setText(sb.toString());
            }else {
                holder.packetSet.setText("无");
            }
            // The price resource is formatted with pay_money and then parsed as HTML, so any
            // markup in the resource is rendered as styled text.
            holder.priceTv.setText(Html.fromHtml(context.getString(R.string.order_price1, model.getPay_money())));
            // The payment method appears only for statuses 2 and 3. Other statuses hide it with
            // GONE, so it takes up no space in the row.
            if(model.getStatus()==2 || model.getStatus()==3){
                holder.paymentTypeTv.setVisibility(View.VISIBLE);
                holder.paymentTypeTv.setText(context.getString(R.string.order_payment_type, model.getPay_method()));
            }else {
                holder.paymentTypeTv.setVisibility(View.GONE);
            }

            // Status 1 shows pay and delete, status 2 shows comment and delete, and status 3 shows
            // delete only with the first button hidden. Any other value changes neither button.
            switch (model.getStatus()) {
                case 1://待支付
                    // Made visible explicitly because a recycled row may come from a status-3
                    // order, where this button was hidden.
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

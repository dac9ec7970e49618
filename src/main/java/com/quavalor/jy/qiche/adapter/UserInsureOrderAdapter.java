/*
 * Renders UserInsuranceOrderModel orders into item_insure_order_list rows. Each row shows the
 * store, the joined names of the insurance items, the insurer, consultant and a tappable phone
 * number. getView recycles rows through a ViewHolder kept in the view tag and picks action buttons
 * from the status: 1 and 4 show delete only, 2 adds confirm and 3 adds comment. The host supplies
 * the delete, confirm and comment listeners through the setters. They are attached while binding,
 * and any that is null is skipped.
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

import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.models.UserInsuranceOrderModel;

public class UserInsureOrderAdapter extends FBaseAdapter<UserInsuranceOrderModel>{
    /**
     * These handlers are shared by all rows. getView attaches each one to actionBtn1 or actionBtn2
     * according to the order's status.
     */
    private View.OnClickListener deleteActionListener;
    private View.OnClickListener confirmlActionListener;
    private View.OnClickListener commentActionListener;

    public UserInsureOrderAdapter(Context context) {
        super(context);
    }

    public void setDeleteOrderClickListener(View.OnClickListener deleteActionListener){
        this.deleteActionListener=deleteActionListener;
    }

    public void setConfirmOrderClickListener(View.OnClickListener confirmlActionListener){
        this.confirmlActionListener=confirmlActionListener;
    }

    public void setCommentOrderClickListener(View.OnClickListener commentActionListener){
        this.commentActionListener=commentActionListener;
    }

    @Override
    public View getView(int postion, View convertView, ViewGroup viewGroup) {
        // list is typed by the generic parameter. A null entry skips all data binding below.
        UserInsuranceOrderModel carOrder = list.get(postion);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_insure_order_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The underline marks the phone as tappable. OR-ing keeps the paint's other flags.
        holder.phoneTv.getPaint().setFlags(holder.phoneTv.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // The listener is rebuilt on each bind. It dials whatever number the TextView shows at tap
        // time through ACTION_DIAL, which opens the dialer without calling.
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

            //保险种类、保险公司
            if (carOrder.getItems()!=null){
                StringBuilder ijtems=new StringBuilder();
                for (UserInsuranceOrderModel.ItemsEntity item : carOrder.getItems()) {
                    ijtems.append(item.getName()).append("、");
                }
                // The length check covers an empty item list, where nothing was appended and
                // deleteCharAt(-1) would throw.
                if (ijtems.length() > 0) {
                    ijtems.deleteCharAt(ijtems.length()-1);
                }
                holder.insureType.setText(ijtems.toString());
            } else {
                // Clearing the text stops a recycled row from showing the previous order's items.
                holder.insureType.setText("");
            }
            holder.insuranceCompany.setText(carOrder.getCompany());

            //我的顾问、联系电话
            holder.consultantNameTv.setText(carOrder.getStaff_name());
            holder.phoneTv.setText(carOrder.getStaff_phone());

            // Example: status 2 shows confirm on actionBtn1 and delete on actionBtn2. Status 3
            // swaps confirm for comment. Statuses 1 and 4 hide actionBtn1. Other codes leave both
            // buttons as they were.
            switch (carOrder.getStatus()) {

                case 1:
                    //可见按钮：删除订单
                    holder.actionBtn1.setVisibility(View.GONE);
                    holder.actionBtn2.setText(R.string.order_action_delete);
                    if (deleteActionListener!=null){
                        holder.actionBtn2.setOnClickListener(deleteActionListener);
                    }
                    break;

                case 2:
                    // 可见按钮：确认订单、删除订单
                    holder.actionBtn1.setVisibility(View.VISIBLE);
                    holder.actionBtn1.setText(R.string.order_action_confirm);
                    if (confirmlActionListener!=null){
                        holder.actionBtn1.setOnClickListener(confirmlActionListener);
                    }
                    holder.actionBtn2.setText(R.string.order_action_delete);
                    if (deleteActionListener!=null){
                        holder.actionBtn2.setOnClickListener(deleteActionListener);
                    }
                    break;

                case 3:
                    // 可见按钮：评价订单、删除订单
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

                case 4:
                    // 可见按钮：删除订单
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
        private TextView insureType;
        private TextView insuranceCompany;
        private TextView consultantNameTv;
        private TextView phoneTv;
        private TextView actionBtn1;
        private TextView actionBtn2;

        ViewHolder(View view) {
            layStore = (LinearLayout) view.findViewById(R.id.lay_store);
            carIcon = (ImageView) view.findViewById(R.id.car_icon);
            storeNameTv = (TextView) view.findViewById(R.id.store_name_tv);
            orderStateTv = (TextView) view.findViewById(R.id.order_state_tv);
            insureType = (TextView) view.findViewById(R.id.insure_type);
            insuranceCompany = (TextView) view.findViewById(R.id.insurance_company);
            consultantNameTv = (TextView) view.findViewById(R.id.consultant_name_tv);
            phoneTv = (TextView) view.findViewById(R.id.phone_tv);
            actionBtn1 = (TextView) view.findViewById(R.id.action_btn1);
            actionBtn2 = (TextView) view.findViewById(R.id.action_btn2);
        }
    }
}

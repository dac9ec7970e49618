/*
 * Shows each points entry of the FBaseAdapter list in an item_account_details row, the layout the
 * balance list also uses, with description, time and point count. Recycled rows reuse the
 * ViewHolder kept in their tag.
 */
package com.quavalor.jy.qiche.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.models.UserPointsModel;

/**
 * Points history: what the points were for, when, and how many (earned with a "+" sign).
 */
public class AccountPointsAdapter extends FBaseAdapter<UserPointsModel> {

    public AccountPointsAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_account_details, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UserPointsModel model = getItem(position);
        holder.tvDesc.setText(model.getDesc());
        holder.tvTime.setText(model.getCreate_time());
        int integral = model.getIntegral();
        // Only positive counts get a leading "+": 20 shows "+20", 0 shows "0" and -15 shows "-15"
        // through String.valueOf.
        holder.tvValue.setText(integral > 0 ? "+" + integral : String.valueOf(integral));
        return convertView;
    }

    static class ViewHolder {
        TextView tvDesc, tvTime, tvValue;

        /**
         * These ids match the ones AccountBalanceAdapter looks up, because both adapters inflate
         * item_account_details.
         */
        ViewHolder(View v) {
            tvDesc = (TextView) v.findViewById(R.id.tv_details_desc);
            tvTime = (TextView) v.findViewById(R.id.tv_details_time);
            tvValue = (TextView) v.findViewById(R.id.tv_details_value);
        }
    }
}

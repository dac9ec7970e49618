/*
 * Binds each balance entry from the list held by FBaseAdapter to one item_account_details row
 * showing description, creation time and amount. Rows are recycled through a ViewHolder kept in
 * the view tag, so the view lookups run once per inflated row.
 */
package com.quavalor.jy.qiche.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.models.UserBalanceModel;
import com.quavalor.jy.qiche.utils.Util;

/**
 * Balance history: what the money was for, when, and the amount (income with a "+" sign).
 */
public class AccountBalanceAdapter extends FBaseAdapter<UserBalanceModel> {

    public AccountBalanceAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to reuse, so one is inflated and its holder is
        // stored in the tag; otherwise the tag already holds the holder built for that view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_account_details, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UserBalanceModel model = getItem(position);
        holder.tvDesc.setText(model.getDesc());
        holder.tvTime.setText(model.getCreate_time());
        String money = Util.formatDecimal("0.00", model.getMoney());
        // The sign test uses the raw amount, not the formatted text: 12.5 gets a "+" in front,
        // while zero and negative amounts show the formatted text unchanged.
        holder.tvValue.setText(model.getMoney() > 0 ? "+" + money : money);
        return convertView;
    }

    static class ViewHolder {
        TextView tvDesc, tvTime, tvValue;

        ViewHolder(View v) {
            tvDesc = (TextView) v.findViewById(R.id.tv_details_desc);
            tvTime = (TextView) v.findViewById(R.id.tv_details_time);
            tvValue = (TextView) v.findViewById(R.id.tv_details_value);
        }
    }
}

/*
 * Lists the chosen insurance items of an order by name, with a price that is hidden when the item
 * has none. The constructor takes no items, so the caller supplies them later through
 * FBaseAdapter.
 */
package com.quavalor.jy.qiche.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.models.ConfirmOrderModel;

/**
 * The insurance items chosen in an insurance order; the price shows only once the item has one.
 */
public class InsuranceSelectedAdapter extends FBaseAdapter<ConfirmOrderModel.ItemsEntity> {

    public InsuranceSelectedAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_insurance_selected, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ConfirmOrderModel.ItemsEntity item = getItem(position);
        holder.tvName.setText(item.getName());
        // TextUtils.isEmpty treats null and "" alike, so both hide the price. The else branch must
        // set VISIBLE again, because a recycled cell may still be GONE from an earlier item.
        if (TextUtils.isEmpty(item.getPrice())) {
            holder.tvPrice.setVisibility(View.GONE);
        } else {
            holder.tvPrice.setVisibility(View.VISIBLE);
            // The price string is shown as is, with the yuan unit 元 appended; for example, 120
            // becomes 120元.
            holder.tvPrice.setText(item.getPrice() + "元");
        }
        return convertView;
    }

    static class ViewHolder {
        TextView tvName, tvPrice;

        ViewHolder(View v) {
            tvName = (TextView) v.findViewById(R.id.tv_item_name);
            tvPrice = (TextView) v.findViewById(R.id.tv_item_price);
        }
    }
}

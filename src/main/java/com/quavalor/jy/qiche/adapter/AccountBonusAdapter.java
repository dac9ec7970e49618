/*
 * Fills one item_account_bonus row per red envelope in the FBaseAdapter list with name,
 * description, store name and validity. Each inflated row keeps a ViewHolder in its tag, so
 * recycled rows skip the view lookups and only have their texts replaced.
 */
package com.quavalor.jy.qiche.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.models.UserBonusModel;

/**
 * The user's red envelopes: name, description, issuing store and validity.
 */
public class AccountBonusAdapter extends FBaseAdapter<UserBonusModel> {

    public AccountBonusAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_account_bonus, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UserBonusModel model = getItem(position);
        holder.tvName.setText(model.getName());
        holder.tvDesc.setText(model.getDesc());
        holder.tvStore.setText(model.getStore_name());
        // The validity value is passed as a format argument to the validity_time string, so that
        // resource decides the wording around it.
        holder.tvValidity.setText(context.getString(R.string.validity_time, model.getValidity()));
        return convertView;
    }

    /**
     * Holds the four text views of one row, found once when the row is inflated.
     */
    static class ViewHolder {
        TextView tvName, tvDesc, tvStore, tvValidity;

        ViewHolder(View v) {
            tvName = (TextView) v.findViewById(R.id.tv_bonus_name);
            tvDesc = (TextView) v.findViewById(R.id.tv_bonus_desc);
            tvStore = (TextView) v.findViewById(R.id.tv_bonus_store);
            tvValidity = (TextView) v.findViewById(R.id.tv_bonus_validity);
        }
    }
}

/*
 * Binds bonus entries to list rows, showing the bonus name, the store name and a validity line for
 * each one. A row is inflated once, its three text views are looked up once into a ViewHolder kept
 * as the view's tag, and recycled rows get that holder back instead of searching again. The items,
 * inflater and context come from FBaseAdapter and are cast to UserBonusModel on each bind.
 */
package com.quavalor.jy.qiche.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.models.UserBonusModel;

public class AccountBonusAvailableAdapter extends FBaseAdapter {

    public AccountBonusAvailableAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The base class is used without a type argument, so this cast is where an item of another
        // type would fail with a ClassCastException.
        final UserBonusModel model = (UserBonusModel) list.get(position);
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_bonus_available, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null item skips all three setText calls, so the row keeps whatever text its views
        // already hold.
        if (null != model) {
            holder.bonusName.setText(model.getName());
            holder.storeName.setText(model.getStore_name());
            // The validity value is passed as the format argument of the validity_time string
            // resource.
            holder.validityTime.setText(context.getString(R.string.validity_time, model.getValidity()));
        }

        return convertView;
    }

    /**
     * Built once per inflated row; the three lookups happen only in this constructor.
     */
    class ViewHolder {
        TextView bonusName, storeName, validityTime;
        ViewHolder(View v) {
            bonusName = (TextView) v.findViewById(R.id.bonus_name);
            storeName = (TextView) v.findViewById(R.id.store_name);
            validityTime = (TextView) v.findViewById(R.id.validity_time);
        }
    }
}

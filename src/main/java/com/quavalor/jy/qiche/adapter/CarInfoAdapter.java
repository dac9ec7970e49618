/*
 * Shows one name and value pair per row from CarInfoItemModel items held by the base class. Each
 * row is inflated once, its two text views are cached in a ViewHolder stored as the tag, and
 * recycled rows get the holder back from the tag.
 */
package com.quavalor.jy.qiche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.models.CarInfoItemModel;

public class CarInfoAdapter extends FBaseAdapter<CarInfoItemModel> {
    /**
     * Kept alongside the base class's context and used here only to get the inflater.
     */
    private Context mContext;
    public CarInfoAdapter(Context context) {
        super(context);
        this.mContext = context;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder mHolder;
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_car_info, null);
            // tvContent is bound to the tv_item_name view and receives the item's name.
            mHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_item_name);
            mHolder.tvItemValue = (TextView) convertView.findViewById(R.id.tv_item_value);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        // Items come typed from the base class. Both fields are set on every bind, so a recycled
        // row never keeps the previous item's text.
        CarInfoItemModel model = getItem(position);
        mHolder.tvContent.setText(model.getItemName());
        mHolder.tvItemValue.setText(model.getItemValue());

        return convertView;
    }

    public static class ViewHolder {
        TextView tvContent, tvItemValue;
    }
}

/*
 * Shows brands from the list given at construction, with each row showing the brand name and logo.
 * The list is held by reference, so changes to it appear after the adapter is notified. Rows are
 * recycled through a ViewHolder kept in the view's tag, and logos load through Picasso.
 */
package com.quavalor.jy.qiche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.models.BrandModel;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AllBoardAdapter extends BaseAdapter {
    private Context mContext;
    private List<BrandModel> allBrands;

    public AllBoardAdapter(Context context, List<BrandModel> data) {
        this.mContext = context;
        this.allBrands = data;
    }

    @Override
    public int getCount() {
        // The count follows the passed list directly, so that list must not be null.
        return allBrands.size();
    }

    @Override
    public Object getItem(int position) {
        return allBrands.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0. This adapter does not override hasStableIds, so the ids are not
        // relied on.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder mHolder;
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_all_board, null);
            mHolder.ivIcon = (ImageView)convertView.findViewById(R.id.iv_icon);
            mHolder.tvLabel = (TextView)convertView.findViewById(R.id.tv_label);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        // The same list index feeds both the name and the logo, so the two always come from one
        // BrandModel.
        mHolder.tvLabel.setText(allBrands.get(position).getName());
        // The URL is Constant.DOMAIN with the logo path appended, and the loading icon shows until
        // the image arrives.
        Picasso.with(mContext)
                .load(Constant.DOMAIN + allBrands.get(position).getLogo())
                .placeholder(R.mipmap.icon_loading)
                .into(mHolder.ivIcon);
        return convertView;
    }

    public static class ViewHolder {
        TextView tvLabel;
        ImageView ivIcon;
    }
}

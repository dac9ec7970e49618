/*
 * Binds CarItemModel entries into item_carlist rows for a list view. Rows are recycled through a
 * ViewHolder kept in the view's tag. getView inflates the layout and looks up its five child views
 * only when no recycled view is passed. On every call it then loads the cover with Picasso and
 * fills in the title, the promotion text and the two formatted prices.
 */
package com.quavalor.jy.qiche.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.models.CarItemModel;
import com.squareup.picasso.Picasso;

public class UsedCarAdapter extends FBaseAdapter<CarItemModel> {

    public UsedCarAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to reuse. The layout is inflated, its children
        // are found once, and the holder is attached with setTag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_carlist, null);
            holder.ivCover = (ImageView) convertView.findViewById(R.id.iv_car);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_car_type);
            holder.tvPromoteWord = (TextView) convertView.findViewById(R.id.tv_activity);
            holder.tvGuidePrice = (TextView) convertView.findViewById(R.id.tv_old_price);
            holder.tvPromotePrice = (TextView) convertView.findViewById(R.id.tv_current_price);
            convertView.setTag(holder);
        } else {
            // A recycled row carries the holder set when it was inflated, so the child views are
            // not looked up again.
            holder = (ViewHolder) convertView.getTag();
        }
        CarItemModel car = getItem(position);
        // The URL is Constant.DOMAIN with getImg appended directly and no separator added. The
        // loading icon shows while the image is fetched and also when loading fails.
        Picasso.with(context).load(Constant.DOMAIN + car.getImg()).placeholder(R.mipmap.icon_loading).error(R.mipmap.icon_loading).into(holder.ivCover);
        holder.tvName.setText(car.getTitle());
        holder.tvPromoteWord.setText(car.getPromote_word1());
        // ORing in the strike-through flag keeps the paint's existing flags. Repeating it on a
        // recycled row changes nothing further.
        holder.tvGuidePrice.getPaint().setFlags(holder.tvGuidePrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // guide_price and discount_price are format resources, and the price is passed as their
        // argument.
        holder.tvGuidePrice.setText(context.getResources().getString(R.string.guide_price,car.getGuide_price()));
        holder.tvPromotePrice.setText(context.getResources().getString(R.string.discount_price,car.getPromote_price()));
        return convertView;
    }


    private class ViewHolder {
        private ImageView ivCover;
        private TextView tvName;
        private TextView tvPromoteWord;
        private TextView tvGuidePrice;
        private TextView tvPromotePrice;

    }
}

/*
 * Fills grid cells from the FBaseAdapter list of goods, each with its banner picture, name and
 * promotion price. Cells are recycled through the ViewHolder kept in the view tag, so each bind
 * changes only the picture load and the two texts.
 */
package com.quavalor.jy.qiche.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.models.CarGoodsModel;
import com.squareup.picasso.Picasso;

/**
 * Grid of goods (picture, name, promotion price), as the member-level screen's discount goods.
 */
public class GoodsGridListAdapter extends FBaseAdapter<CarGoodsModel> {

    public GoodsGridListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_goods_grid, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CarGoodsModel goods = getItem(position);
        // The banner path is appended to Constant.DOMAIN; icon_loading shows while the banner
        // loads and stays if the load fails.
        Picasso.with(context).load(Constant.DOMAIN + goods.getBanner())
                .placeholder(R.mipmap.icon_loading)
                .error(R.mipmap.icon_loading)
                .into(holder.ivCover);
        holder.tvName.setText(goods.getName());
        // The price text comes from String.format over the format_promote_price resource, which is
        // read again on every bind, with the promotion price as its only argument.
        String promoteFormat = context.getResources().getString(R.string.format_promote_price);
        holder.tvPrice.setText(String.format(promoteFormat, goods.getPromote_price()));
        return convertView;
    }

    static class ViewHolder {
        ImageView ivCover;
        TextView tvName, tvPrice;

        ViewHolder(View v) {
            ivCover = (ImageView) v.findViewById(R.id.iv_goods_cover);
            tvName = (TextView) v.findViewById(R.id.tv_goods_name);
            tvPrice = (TextView) v.findViewById(R.id.tv_promote_price);
        }
    }
}

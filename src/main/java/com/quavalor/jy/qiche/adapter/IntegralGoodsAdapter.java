/*
 * Shows points-redeemable goods from the list held by `FBaseAdapter`. Each row has a thumbnail, a
 * name, a points figure and a sales volume, with views reused through a tag holder. The two
 * numbers are put into text through format string resources.
 */
package com.quavalor.jy.qiche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.models.IntegralGoodsModel;
import com.squareup.picasso.Picasso;

public class IntegralGoodsAdapter extends FBaseAdapter<IntegralGoodsModel> {

    public IntegralGoodsAdapter(Context context) {
        super(context);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_integral_goods, null);
            viewHolder.ivCover = (ImageView) convertView.findViewById(R.id.iv_cover);
            viewHolder.tvGoodsName = (TextView) convertView.findViewById(R.id.tv_goods_name);
            viewHolder.tvIntegral = (TextView) convertView.findViewById(R.id.tv_integral);
            viewHolder.tvSalesVolume = (TextView) convertView.findViewById(R.id.tv_sales_volume);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // `getItem` is typed by the base class's generic parameter, so no cast is needed. A null
        // entry would fail on the calls that follow.
        final IntegralGoodsModel model = getItem(position);
        // The thumbnail address is the shared domain plus the entry's thumbnail path. The loading
        // icon is used for both the pending and failed states.
        Picasso.with(context).load(Constant.DOMAIN + model.getBanner_thumb()).placeholder(R.mipmap.icon_loading).error(R.mipmap.icon_loading).into(viewHolder.ivCover);
        viewHolder.tvGoodsName.setText(model.getName());

        // The format resource is read on each bind. Its placeholder must match the type of the
        // points value, or `String.format` throws.
        String strIntegral = context.getResources().getString(R.string.format_integral);
        viewHolder.tvIntegral.setText(String.format(strIntegral,model.getIntegral()));

        String strSalesVolume = context.getResources().getString(R.string.format_volume);
        // The sales volume is formatted the same way through its own resource.
        viewHolder.tvSalesVolume.setText(String.format(strSalesVolume,model.getVolume()));
        return convertView;
    }

    private class ViewHolder {
        ImageView ivCover;
        TextView tvGoodsName;
        TextView tvIntegral;
        TextView tvSalesVolume;
    }
}

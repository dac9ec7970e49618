/*
 * Shows car goods rows with a banner image, name, promotional text, a struck-through guide price
 * and a promotional price. Views are found once per inflated row and cached in a ViewHolder kept
 * in the row's tag. Each bind loads the banner through Picasso and formats both prices from string
 * resources.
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
import com.quavalor.jy.qiche.models.CarGoodsModel;
import com.squareup.picasso.Picasso;

public class CarGoodsAdapter extends FBaseAdapter<CarGoodsModel> {
    public CarGoodsAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // The view lookups and the strike-through flag run only for newly inflated rows, so a
            // recycled row keeps its holder and its paint flags.
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_car_goods, null);
            viewHolder.ivCover = (ImageView) convertView.findViewById(R.id.iv_cover);
            viewHolder.tvGoodsName = (TextView) convertView.findViewById(R.id.tv_goods_name);
            viewHolder.tvGoodsDesc = (TextView) convertView.findViewById(R.id.tv_goods_desc);
            viewHolder.tvGuidePrice = (TextView) convertView.findViewById(R.id.tv_guide_price);
            // Strike-through is set once, at inflation, and stays on the paint when the row is
            // recycled. The paint's other flags stay.
            viewHolder.tvGuidePrice.getPaint().setFlags(viewHolder.tvGuidePrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            viewHolder.tvPromotePrice = (TextView) convertView.findViewById(R.id.tv_promote_price);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Items come typed from the base class.
        CarGoodsModel model = getItem(position);
        // The URL is Constant.DOMAIN with the banner path appended, and the loading icon shows
        // while loading and on failure.
        Picasso.with(context).load(Constant.DOMAIN + model.getBanner())
                .placeholder(R.mipmap.icon_loading)
                .error(R.mipmap.icon_loading)
                .into(viewHolder.ivCover);
        viewHolder.tvGoodsName.setText(model.getName());
        viewHolder.tvGoodsDesc.setText(model.getPromote_word());
        // Both format strings are read from resources on every bind. Each takes one price as its
        // argument, and String.format applies the default locale to it.
        String guideFormat = context.getResources().getString(R.string.format_guide_price);
        viewHolder.tvGuidePrice.setText(String.format(guideFormat, model.getGuide_price()));
        String volumeFormat = context.getResources().getString(R.string.format_promote_price);
        viewHolder.tvPromotePrice.setText(String.format(volumeFormat, model.getPromote_price()));

        return convertView;
    }

    /**
     * A private inner class, so its fields are reached only from this adapter's getView.
     */
    private class ViewHolder {
        private  ImageView ivCover;
        private  TextView tvGoodsName;
        private  TextView tvGoodsDesc;
        private  TextView tvGuidePrice;
        private  TextView tvPromotePrice;
    }
}

/*
 * Binds entries of the inherited list to rows with a cover image, title, promotional text, a
 * struck-through guide price and a promote price. Views are inflated once per row and reused
 * through a tag holder. Both prices are built by running a format string resource through
 * `String.format` with the entry's value.
 */
package com.quavalor.jy.qiche.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.models.FavouriteGoodsModel;
import com.squareup.picasso.Picasso;

/**
 * Desc：包含商品的实体类的Adapter
 */
public class FavouriteGoodsAdapter extends FBaseAdapter<FavouriteGoodsModel> {
    public FavouriteGoodsAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder = null;

        if (convertView == null) {
            mHolder = new ViewHolder();

            convertView = inflater.inflate(R.layout.item_car_goods, null);
            mHolder.ivCover = (ImageView) convertView.findViewById(R.id.iv_cover);
            mHolder.tvGoodsName = (TextView) convertView.findViewById(R.id.tv_goods_name);
            mHolder.tvGoodsDesc = (TextView) convertView.findViewById(R.id.tv_goods_desc);

            // Strike-through is added to the paint's other flags below. It runs once per
            // inflated row, because the paint travels with the recycled view.
            mHolder.tvGuidePrice = (TextView) convertView.findViewById(R.id.tv_guide_price);
            //设置删除线
            mHolder.tvGuidePrice.getPaint().setFlags(mHolder.tvGuidePrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            mHolder.tvPromotePrice = (TextView) convertView.findViewById(R.id.tv_promote_price);

            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        // An entry that is null leaves all fields untouched, so a reused view goes on showing the
        // content it was last bound to.
        FavouriteGoodsModel model = list.get(position);
        if (model != null) {
            // Builds the image address from the shared domain and the entry's banner path. The
            // loading icon covers both the loading and failed states, and a newer request bound to
            // the same view takes over from an older one.
            Picasso.with(context).load(Constant.DOMAIN + model.getBanner()).placeholder(R.mipmap.icon_loading).error(R.mipmap.icon_loading).into(mHolder.ivCover);
            mHolder.tvGoodsName.setText(model.getTitle());
            mHolder.tvGoodsDesc.setText(model.getPromote_word());

            // The format resource is read on every bind and applied with `String.format`. The
            // placeholder in the resource must accept the type the price getter returns, or
            // formatting throws.
            String guidePrice = context.getResources().getString(R.string.format_guide_price);
            mHolder.tvGuidePrice.setText(String.format(guidePrice, model.getGuide_price()));
            String promotePrice = context.getResources().getString(R.string.format_promote_price);
            mHolder.tvPromotePrice.setText(String.format(promotePrice, model.getPromote_price()));
        }

        return convertView;
    }

    static public class ViewHolder {
        private ImageView ivCover;
        private TextView tvGoodsName;
        private TextView tvGoodsDesc;
        private TextView tvGuidePrice;
        private TextView tvPromotePrice;
    }
}

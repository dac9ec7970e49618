/*
 * Binds entries of the list inherited from `FBaseAdapter` to rows with a cover image, title,
 * promotional text and two prices. Views are inflated once and reused through a tag holder. The
 * guide price gets its strike-through only when the row is first inflated. Prices are formatted
 * through string resources that take the value as an argument.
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
import com.quavalor.jy.qiche.models.FavouriteCarModel;
import com.squareup.picasso.Picasso;

/**
 * Desc：爱车的Adapter
 */
public class FavouriteCarAdapter extends FBaseAdapter<FavouriteCarModel> {
    /**
     * Holds the same context given to the base class. Here it is used only to reach string
     * resources.
     */
    private Context mContext;

    public FavouriteCarAdapter(Context context) {
        super(context);
        mContext = context;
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

            // Strike-through is added to the paint's other flags below. It runs only at
            // inflation, because the paint stays with the view when it is recycled.
            mHolder.tvGuidePrice = (TextView) convertView.findViewById(R.id.tv_guide_price);
            //设置删除线
            mHolder.tvGuidePrice.getPaint().setFlags(mHolder.tvGuidePrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            mHolder.tvPromotePrice = (TextView) convertView.findViewById(R.id.tv_promote_price);

            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        // A null entry skips all binding, so a recycled view keeps the image and texts of the row
        // it last showed.
        FavouriteCarModel model = list.get(position);
        if (model != null) {
            // The image address is the shared domain prefix plus the entry's relative banner path.
            // The loading icon is shown while the image loads and also when loading fails. Binding
            // a new request to the same `ImageView` replaces any earlier one, so a recycled row
            // ends on its own image.
            Picasso.with(context).load(Constant.DOMAIN + model.getBanner()).placeholder(R.mipmap.icon_loading).error(R.mipmap.icon_loading).into(mHolder.ivCover);
            mHolder.tvGoodsName.setText(model.getTitle());
            mHolder.tvGoodsDesc.setText(model.getPromote_word());

            // `getString` with arguments fills the resource's placeholder with the value. For
            // example, if the resource held `%s` and the guide price were 100, the text would read
            // `100`.
            mHolder.tvGuidePrice.setText(mContext.getResources().getString(R.string.guide_price,model.getGuide_price()));
            mHolder.tvPromotePrice.setText(mContext.getResources().getString(R.string.discount_price,model.getPromote_price()));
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

/*
 * Binds recommended goods to grid cells with a banner image from the server, the title, and the
 * promotion price filled into a string resource format. Cells are recycled through a ViewHolder
 * stored in the view tag, and the list is passed to FBaseAdapter in the constructor.
 */
package com.quavalor.jy.qiche.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.models.HomepageModel;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Home grid of recommended goods: picture, title and promotion price.
 */
public class HomeRecommendAdapter extends FBaseAdapter<HomepageModel.RecommandListEntity> {

    public HomeRecommendAdapter(FragmentActivity activity, List<HomepageModel.RecommandListEntity> goods) {
        super(activity);
        setItems(goods);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_home_recommend, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HomepageModel.RecommandListEntity item = getItem(position);
        // The banner path is appended to Constant.DOMAIN; icon_loading is both the placeholder and
        // the error image.
        Picasso.with(context).load(Constant.DOMAIN + item.getBanner())
                .placeholder(R.mipmap.icon_loading)
                .error(R.mipmap.icon_loading)
                .into(holder.ivCover);
        holder.tvTitle.setText(item.getTitle());
        // The format is looked up on every bind. Its placeholder must match the type returned by
        // getPromote_price, or String.format throws an IllegalFormatConversionException.
        String promoteFormat = context.getResources().getString(R.string.format_promote_price);
        holder.tvPrice.setText(String.format(promoteFormat, item.getPromote_price()));
        return convertView;
    }

    static class ViewHolder {
        ImageView ivCover;
        TextView tvTitle, tvPrice;

        ViewHolder(View v) {
            ivCover = (ImageView) v.findViewById(R.id.iv_recommend_cover);
            tvTitle = (TextView) v.findViewById(R.id.tv_recommend_title);
            tvPrice = (TextView) v.findViewById(R.id.tv_recommend_price);
        }
    }
}

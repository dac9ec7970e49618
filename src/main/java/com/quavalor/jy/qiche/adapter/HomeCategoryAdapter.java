/*
 * Binds the home page's goods categories to grid cells, each showing a server picture loaded by
 * Picasso above the category name. Cells are recycled through a ViewHolder kept in the view's tag.
 * The items, inflater and context come from FBaseAdapter, and the list is handed over once in the
 * constructor.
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
 * Home grid of goods categories (picture above name) over the home screen's list.
 */
public class HomeCategoryAdapter extends FBaseAdapter<HomepageModel.CateListEntity> {

    public HomeCategoryAdapter(FragmentActivity activity, List<HomepageModel.CateListEntity> categories) {
        super(activity);
        setItems(categories);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh cell is inflated once and its holder stored as the tag; a recycled cell reuses
        // the stored holder, so findViewById runs only on inflation.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_home_category, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HomepageModel.CateListEntity category = getItem(position);
        // The model's image path is appended to Constant.DOMAIN; icon_loading shows while the
        // picture loads and stays if the load fails.
        Picasso.with(context).load(Constant.DOMAIN + category.getImg())
                .placeholder(R.mipmap.icon_loading)
                .error(R.mipmap.icon_loading)
                .into(holder.ivCover);
        holder.tvName.setText(category.getName());
        return convertView;
    }

    static class ViewHolder {
        ImageView ivCover;
        TextView tvName;

        ViewHolder(View v) {
            ivCover = (ImageView) v.findViewById(R.id.iv_category_cover);
            tvName = (TextView) v.findViewById(R.id.tv_category_name);
        }
    }
}

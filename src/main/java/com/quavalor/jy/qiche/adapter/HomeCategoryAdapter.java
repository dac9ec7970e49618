package com.quavalor.jy.qiche.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
public class HomeCategoryAdapter extends BaseAdapter {

    private FragmentActivity activity;
    private List<HomepageModel.CateListEntity> categories;

    public HomeCategoryAdapter(FragmentActivity activity, List<HomepageModel.CateListEntity> categories) {
        this.activity = activity;
        this.categories = categories;
    }

    @Override
    public int getCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_home_category, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HomepageModel.CateListEntity category = categories.get(position);
        Picasso.with(activity).load(Constant.DOMAIN + category.getImg())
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

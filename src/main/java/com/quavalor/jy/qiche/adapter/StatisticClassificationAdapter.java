/*
 * Shows order statistic categories in a list. Each row has a colored circle, the category name,
 * and a count that is hidden when it is zero or less. getView fills a ViewHolder by hand when it
 * inflates a row and stores it in the view's tag. On each call it binds the item taken from
 * getItem.
 */
package com.quavalor.jy.qiche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.models.StatisticItemClassification;
import com.quavalor.jy.qiche.view.CircleView;

/**
 * 订单统计分类 Adapter
 */
public class StatisticClassificationAdapter extends FBaseAdapter<StatisticItemClassification>{

    /**
     * Keeps its own reference to the context, used here to get a LayoutInflater for new rows.
     */
    private Context mContext;

    public StatisticClassificationAdapter(Context ctx) {
        super(ctx);
        mContext = ctx;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_statistic_classification, null);
            viewHolder.circleItemIcon = (CircleView) convertView.findViewById(R.id.circle_item_icon);
            viewHolder.tvItemName = (TextView) convertView.findViewById(R.id.tv_item_name);
            viewHolder.tvItemCount = (TextView) convertView.findViewById(R.id.tv_item_count);
            viewHolder.tvItemArrow = (ImageView) convertView.findViewById(R.id.tv_item_arrow);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // getItem must return a non-null item here, since its fields are read without a check.
        StatisticItemClassification model = (StatisticItemClassification) getItem(position);
        viewHolder.circleItemIcon.setCircleColor(model.getColor());
        viewHolder.tvItemName.setText(model.getName());

        // Both branches set the count's visibility, so a recycled row that showed a count hides it
        // for a category with none. For example, a count of 3 shows 3, while a count of 0 hides
        // the view.
        if (model.getCount() > 0) {
            viewHolder.tvItemCount.setText(String.valueOf(model.getCount()));
            viewHolder.tvItemCount.setVisibility(View.VISIBLE);
        }else {
            viewHolder.tvItemCount.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Keeps the row's views, which are found once at inflation.
     */
    private static class ViewHolder{
        CircleView circleItemIcon;
        TextView tvItemName;
        TextView tvItemCount;
        ImageView tvItemArrow;
    }

}

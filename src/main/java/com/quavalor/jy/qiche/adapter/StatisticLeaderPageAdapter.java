/*
 * Fills a list with one row per store, showing the store name and a value taken from the model as
 * is. Rows are reused through a holder stored in the view tag, and inflation uses the context
 * inherited from the base adapter.
 */
package com.quavalor.jy.qiche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.models.StatisticItemLeaderPage;

/**
 * 维修管理领导看板
 */
public class StatisticLeaderPageAdapter extends FBaseAdapter<StatisticItemLeaderPage> {
    public StatisticLeaderPageAdapter(Context context){
        super(context);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder=null;
        // Inflate and cache lookups only for a new row; a recycled row already carries its holder
        // in the tag.
        if(convertView==null){
            convertView=LayoutInflater.from(context).inflate(R.layout.item_order_statistic_leader_page,null);
            mHolder=new ViewHolder();
            mHolder.tvItemName=(TextView)convertView.findViewById(R.id.tv_item_name);
            mHolder.tvItemCount=(TextView)convertView.findViewById(R.id.tv_item_count);
            mHolder.ivItemArrow=(ImageView)convertView.findViewById(R.id.iv_item_arrow);
            convertView.setTag(mHolder);
        }else{
            mHolder=(ViewHolder)convertView.getTag();
        }
        StatisticItemLeaderPage model=getItem(position);
        mHolder.tvItemName.setText(model.getStore_name());
        // The value goes to the view unformatted, so any units or separators must already be in
        // the model's text.
        mHolder.tvItemCount.setText(model.getValue());
        return convertView;
    }
    /**
     * Caches one row's child views so lookups run once per inflated row.
     */
    private class ViewHolder{
        TextView tvItemName;//商店名称
        TextView tvItemCount;//订单或金额
        ImageView ivItemArrow;//右箭头
    }
}

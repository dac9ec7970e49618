/*
 * Shows statistic detail rows, each with a name and a count, reusing inflated rows through a
 * holder kept in the row view's tag. The count field is hidden when the count is not positive.
 */
package com.quavalor.jy.qiche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.models.StatisticItemDetails;

public class StatisticDetailsAdapter extends FBaseAdapter<StatisticItemDetails> {

    /**
     * Context used to inflate rows in getView.
     */
    private Context mContext;
    public StatisticDetailsAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        // A new row is inflated and its child lookups are cached in the tag once; recycled rows
        // read the holder back and skip findViewById.
        if(convertView == null){
            mHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_statistic_details,null);
            mHolder.tvItemName = (TextView) convertView.findViewById(R.id.tv_item_name);
            mHolder.tvItemCount = (TextView) convertView.findViewById(R.id.tv_item_count);
            mHolder.tvItemArrow = (ImageView) convertView.findViewById(R.id.tv_item_arrow);
            convertView.setTag(mHolder);
        }else{
            mHolder = (ViewHolder) convertView.getTag();
        }
        StatisticItemDetails mStatisticItemDetails = getItem(position);
        mHolder.tvItemName.setText(mStatisticItemDetails.getName());
        // Both branches set visibility so a recycled row that hid its count shows it again. For
        // example, a count of 3 shows "3", while 0 hides the field (GONE) so it takes no space.
        if(mStatisticItemDetails.getCount()>0){
            mHolder.tvItemCount.setVisibility(View.VISIBLE);
            mHolder.tvItemCount.setText(String.valueOf(mStatisticItemDetails.getCount()));
        }else{
            mHolder.tvItemCount.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Holds the child views of one inflated row.
     */
    private static class ViewHolder{
        TextView tvItemName,tvItemCount;
        ImageView tvItemArrow;
    }
}

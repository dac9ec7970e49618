/*
 * Shows one row per record from an illegal-result list: area, date, act, money and points, each in
 * its own text view. The list is kept as given. Views are inflated once and reused through a tag
 * holder, and every field is rebound on each call, so a reused row never keeps old text.
 */
package com.quavalor.jy.qiche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.models.IllegalResultModel;

import java.util.List;

public class IllegalInfoAdapter extends BaseAdapter {

    /**
     * 上下文
     */
    private Context mContext;
    /**
     * 违章信息集合
     */
    private List<IllegalResultModel.ListsEntity> listsEntities;

    public IllegalInfoAdapter(Context context, List<IllegalResultModel.ListsEntity> data) {
        mContext = context;
        listsEntities = data;
    }

    @Override
    public int getCount() {
        // The count follows the live size of the list passed in. A null list makes this throw.
        return listsEntities.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the record itself, and the id below is its position, so click handlers can map a
        // row back to its record either way.
        return listsEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder mHolder = null;

        if (convertView == null) {
            mHolder = new ViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_illegal_info, null);

            mHolder.tvPlace = (TextView) convertView.findViewById(R.id.tv_place);
            mHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);

            mHolder.tvAction = (TextView) convertView.findViewById(R.id.tv_action);
            mHolder.tvMoney = (TextView) convertView.findViewById(R.id.tv_money);
            mHolder.tvPoint = (TextView) convertView.findViewById(R.id.tv_point);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        // Each field is read from the list by position. The values are passed straight to
        // `setText` with no formatting or units added.
        mHolder.tvPlace.setText(listsEntities.get(position).getArea());
        mHolder.tvTime.setText(listsEntities.get(position).getDate());

        mHolder.tvAction.setText(listsEntities.get(position).getAct());
        mHolder.tvMoney.setText(listsEntities.get(position).getMoney());
        mHolder.tvPoint.setText(listsEntities.get(position).getFen());

        return convertView;
    }

    static public class ViewHolder {
        TextView tvPlace;
        TextView tvTime;

        TextView tvAction;
        TextView tvMoney;
        TextView tvPoint;
    }
}

/*
 * Lists maintenance items for an order, one row per item with a name and a price. The list is used
 * exactly as passed in. Views are inflated once and reused through a tag holder. Both texts are
 * rebound on every call.
 */
package com.quavalor.jy.qiche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.models.ConfirmOrderModel;

import java.util.List;

public class MaintainItemAdapter extends BaseAdapter {

    private Context mContext;
    private List<ConfirmOrderModel.ItemsEntity> takeCareItemModels;

    public MaintainItemAdapter(Context context, List<ConfirmOrderModel.ItemsEntity> data) {

        mContext = context;
        takeCareItemModels = data;
    }

    @Override
    public int getCount() {
        // Reflects the current size of the list passed in. A null list makes this throw.
        return takeCareItemModels.size();
    }

    @Override
    public Object getItem(int position) {
        return takeCareItemModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever items move within the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder mHolder = null;

        if (convertView == null) {
            mHolder = new ViewHolder();

            convertView = (View) LayoutInflater.from(mContext).inflate(
                    R.layout.item_maintain, null);

            mHolder.tvTakecareName = (TextView) convertView
                    .findViewById(R.id.tv_takecare_name);

            mHolder.tvTakecarePrice = (TextView) convertView
                    .findViewById(R.id.tv_takecare_price);

            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        //项目名称
        mHolder.tvTakecareName.setText(takeCareItemModels.get(position).getName());

        // The price is turned into text by string concatenation with a fixed suffix. A null price
        // therefore shows as the word `null` followed by the suffix.
        mHolder.tvTakecarePrice.setText(takeCareItemModels.get(position).getPrice() + "元");

        return convertView;
    }

    static public class ViewHolder {
        public TextView tvTakecareName;
        public TextView tvTakecarePrice;
    }

}

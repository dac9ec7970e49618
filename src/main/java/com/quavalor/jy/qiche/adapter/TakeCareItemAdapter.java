/*
 * Lists care items, each with a name and a checkbox that shows its price. Checked state lives in a
 * SparseBooleanArray keyed by list position, apart from the models. Callers read and change it
 * through getIsSelected, and getView applies it on every bind. When a model has a selected packet,
 * the packet's name and price are shown instead of the item's own.
 */
package com.quavalor.jy.qiche.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.models.TakeCareItemModel;

import java.util.List;

public class TakeCareItemAdapter extends BaseAdapter {
    private List<TakeCareItemModel> takeCareItemModels;
    private Context mContext;
    /**
     * Keys are positions, filled with false only for the items present when the adapter is built.
     * A missing key reads as false, so items added later show unchecked.
     */
    private SparseBooleanArray isSelected;

    public TakeCareItemAdapter(Context mContext, List<TakeCareItemModel> mData) {
        this.mContext = mContext;
        this.takeCareItemModels = mData;
        isSelected = new SparseBooleanArray();
        initData();
    }

    private void initData() {
        for (int i = 0; i < takeCareItemModels.size(); i++) {
            getIsSelected().put(i, false);
        }
    }

    /**
     * Returns the live array, so a caller's writes take effect on the next bind, for example after
     * notifyDataSetChanged.
     */
    public SparseBooleanArray getIsSelected() {
        return isSelected;
    }

    @Override
    public int getCount() {
        return takeCareItemModels.size();
    }

    @Override
    public Object getItem(int position) {
        return takeCareItemModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow an item if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_takecare, null);
            mHolder.tvTakecareName = (TextView) convertView
                    .findViewById(R.id.tv_takecare_name);
            mHolder.cbTakecarePrice = (CheckBox) convertView
                    .findViewById(R.id.cb_takecare_price);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        // With a packet selected, the packet's name and price replace the item's own name and
        // promote price.
        if (takeCareItemModels.get(position).isSelectedPacket()) {
            mHolder.tvTakecareName.setText(takeCareItemModels.get(position).getPacket().getName());
            mHolder.cbTakecarePrice.setText(takeCareItemModels.get(position).getPacket().getPrice());
        } else {
            mHolder.tvTakecareName.setText(takeCareItemModels.get(position).getName());
            mHolder.cbTakecarePrice.setText(takeCareItemModels.get(position).getPromote_price());
        }
        // The check state is set on every bind so a recycled row does not keep the previous row's
        // state.
        mHolder.cbTakecarePrice.setChecked(getIsSelected().get(position));
        return convertView;
    }

    /**
     * Holds the name view and the price checkbox of one row.
     */
    public static class ViewHolder {
        public TextView tvTakecareName;
        public CheckBox cbTakecarePrice;
    }
}

/*
 * Drives a shopping trolley list that puts store header rows (type 0) and goods rows (type 1) in
 * one flat list, linked by store id. Selection flags live on the models. Checkboxes show only in
 * edit mode. Checking a store header checks or clears every row of that store. Checking goods
 * updates the header: it is cleared when any of its goods is unchecked and set once all are
 * checked. Each selection change is reported to an optional listener, and removeAllSelected
 * deletes every flagged row.
 */
package com.quavalor.jy.qiche.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.activity.store.StoreDetailActivity;
import com.quavalor.jy.qiche.models.TrolleyItemModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class TrolleyAdapter extends FBaseAdapter<TrolleyItemModel.Base> {
    /**
     * Optional; null means selection changes are not reported.
     */
    private OnSelectChangeListener onSelectChangeListener;
    /**
     * False until setEditMode(true), so checkboxes start hidden.
     */
    private boolean editMode;

    public TrolleyAdapter(Context context) {
        super(context);
    }

    /**
     * Must be 0 or 1 to match getViewTypeCount; it sends each row to the store or goods builder.
     */
    @Override
    public int getItemViewType(int position) {
        TrolleyItemModel.Base base = getItem(position);
        return base.getItemType();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;
        switch (getItemViewType(position)) {
            case 0:
                v = getStoreView(position, convertView);
                break;

            case 1:
                v = getGoodsView(position, convertView);
                break;
        }
        return v;
    }

    /**
     * Builds a store header row. Tapping the name opens the store detail with the store's id, and
     * its name passed as the short name.
     */
    private View getStoreView(int position, View convertView) {
        StoreViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new StoreViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_trolley_store,
                    null);
            viewHolder.chbChoose = (CheckBox) convertView.findViewById(R.id.chb_choose);
            viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.tvRightArrow = (ImageView) convertView.findViewById(R.id.iv_right_arrow);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (StoreViewHolder) convertView.getTag();
        }
        final TrolleyItemModel.StoreBean model = (TrolleyItemModel.StoreBean) getItem(position);
        viewHolder.tvContent.setText(model.getStore_name());
        viewHolder.tvContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, StoreDetailActivity.class);
                intent.putExtra("store_id", model.getStore_id());
                intent.putExtra("store_short_name", model.getStore_name());
                context.startActivity(intent);
            }
        });
        // A click listener is used rather than a checked-change listener, so the setChecked call
        // during binding does not trigger it. The new state is the opposite of the model's flag
        // and is applied to every row with this store id, the header included.
        viewHolder.chbChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (model.isSelected()) {
                    selectAll(model.getStore_id(), false);
                    notifySelectChange();
                } else {
                    selectAll(model.getStore_id(), true);
                    notifySelectChange();
                }
            }
        });
        viewHolder.chbChoose.setChecked(model.isSelected());
        // Visibility is recomputed on every bind, which is why setEditMode refreshes the whole
        // list.
        viewHolder.chbChoose.setVisibility(isEditMode() ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /**
     * Builds a goods row with its checkbox, cover, title, promo text and two prices.
     */
    private View getGoodsView(int position, View convertView) {
        GoodsViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new GoodsViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_trolley_goods,
                    null);
            viewHolder.chbChoose = (CheckBox) convertView.findViewById(R.id.chb_choose);
            viewHolder.ivCover = (ImageView) convertView.findViewById(R.id.iv_cover);
            viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.tvGoodsDesc = (TextView) convertView.findViewById(R.id.tv_goods_desc);
            viewHolder.tvGuidePrice = (TextView) convertView.findViewById(R.id.tv_guide_price);
            viewHolder.tvPromotePrice = (TextView) convertView.findViewById(R.id.tv_promote_price);
            viewHolder.tvTrolleyPrice = (TextView) convertView.findViewById(R.id.tv_trolley_price);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GoodsViewHolder) convertView.getTag();
        }
        final TrolleyItemModel.GoodsBean model = (TrolleyItemModel.GoodsBean) getItem(position);
        viewHolder.tvContent.setText(model.getTitle());
        // Unchecking a good also clears its store header, because the store is no longer fully
        // selected. Checking one sets the header only once all goods of that store are selected.
        // For example, with 2 of 3 goods selected, checking the third gives 3 of 3, and selectAll
        // marks the header.
        viewHolder.chbChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (model.isSelected()) {
                    model.setSelected(false);
                    notifySelectChange();
                    selectStore(model.getStore_id(), false);
                } else {
                    model.setSelected(true);
                    notifySelectChange();
                    if (isSelectAll(model.getStore_id(), true))
                        selectAll(model.getStore_id(), true);
                }
            }
        });
        viewHolder.chbChoose.setChecked(model.isSelected());
        viewHolder.chbChoose.setVisibility(isEditMode() ? View.VISIBLE : View.GONE);
        Picasso.with(context).load(Constant.DOMAIN + model.getBanner())
                .placeholder(R.mipmap.icon_loading).error(R.mipmap.icon_loading).into(viewHolder.ivCover);
        viewHolder.tvGoodsDesc.setText(model.getPromote_word());
        // Strike-through is added to the paint's other flags.
        viewHolder.tvGuidePrice.getPaint().setFlags(viewHolder.tvGuidePrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // Type 1 goods format their prices with the format_ patterns; other types use the
        // guide_price and discount_price resources with the price as the argument.
        if (model.getType() == 1) {
            String guidePrice = context.getResources().getString(R.string.format_guide_price);
            viewHolder.tvGuidePrice.setText(String.format(guidePrice, model.getGuide_price()));

            String promotePrice = context.getResources().getString(R.string.format_promote_price);
            viewHolder.tvPromotePrice.setText(String.format(promotePrice, model.getPromote_price()));
        } else {
            viewHolder.tvGuidePrice.setText(context.getResources().getString(R.string.guide_price, model.getGuide_price()));
            viewHolder.tvPromotePrice.setText(context.getResources().getString(R.string.discount_price, model.getPromote_price()));
        }
        return convertView;
    }

    /**
     * 全选或者全不选
     *
     * @param storeId
     * @param isSelect true 全选，false 全不选
     */
    private void selectAll(int storeId, boolean isSelect) {
        // Records whether any row matched, so the list refreshes only when flags were actually
        // set. For example, store 7 with one header and two goods sets 3 rows and refreshes; an
        // unknown id sets none and does not refresh.
        boolean change = false;
        for (TrolleyItemModel.Base m : list) {
            if (m.getStore_id() == storeId) {
                m.setSelected(isSelect);
                change = true;
            }
        }
        if (change)
            notifyDataSetChanged();
    }

    /**
     * 店铺是否选择
     *
     * @param storeId
     * @param isStoreSelect
     */
    private void selectStore(int storeId, boolean isStoreSelect) {
        // Changes only the header row of the store and leaves its goods alone, then always
        // refreshes.
        for (TrolleyItemModel.Base m : list) {
            if (m.getStore_id() == storeId && m.getItemType() == 0) {
                m.setSelected(isStoreSelect);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 判断是否全选
     *
     * @param storeId
     * @param isSelect //是否选择
     */
    private boolean isSelectAll(int storeId, boolean isSelect) {
        // Counts only goods rows of the store. With isSelect true, the result is true when every
        // good is selected; with false, it is true when none is. For 3 goods with 2 selected, both
        // checks give false. A store with no goods gives 0 of 0, which is true either way.
        boolean isSelectAll = true;
        int count = 0;
        int allCount = 0;
        for (TrolleyItemModel.Base m : list) {
            if (m.getStore_id() == storeId && m.getItemType() == 1) {
                if (m.isSelected())
                    count++;
                allCount++;
            }
        }
        if (isSelect) {
            if (allCount != count)
                isSelectAll = false;
        } else {
            if (count != 0)
                isSelectAll = false;
        }

        return isSelectAll;
    }

    /**
     * Tells the listener that flags changed; it gets no arguments, so it must query
     * getSelectedList itself.
     */
    private void notifySelectChange() {
        if (onSelectChangeListener != null) {
            onSelectChangeListener.onSelectChange();
        }
    }

    public OnSelectChangeListener getOnSelectChangeListener() {
        return onSelectChangeListener;
    }

    public void setOnSelectChangeListener(OnSelectChangeListener onSelectChangeListener) {
        this.onSelectChangeListener = onSelectChangeListener;
    }

    /**
     * Removes every flagged row, store headers included. It refreshes and notifies only if
     * something was selected, since removing an empty set changes nothing.
     */
    public void removeAllSelected() {
        ArrayList<TrolleyItemModel.Base> selectedList = getSelectedList();
        list.removeAll(selectedList);
        if (selectedList.size() > 0) {
            notifyDataSetChanged();
            notifySelectChange();
        }
    }

    /**
     * Builds a new list in adapter order with both headers and goods whose flag is set; changing
     * it does not change the adapter.
     */
    public ArrayList<TrolleyItemModel.Base> getSelectedList() {
        ArrayList<TrolleyItemModel.Base> selectedList = new ArrayList<>();
        for (TrolleyItemModel.Base m : list) {
            if (m.isSelected())
                selectedList.add(m);
        }
        return selectedList;
    }

    /**
     * Refreshes the list so getView re-applies checkbox visibility to every row.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return editMode;
    }



    /**
     * 店铺名称ViewHolder
     */
    public static class StoreViewHolder {
        /**
         * Holds a store header row's checkbox, name text and arrow image.
         */
        CheckBox chbChoose;
        TextView tvContent;
        ImageView tvRightArrow;
    }

    /**
     * 商品ViewHolder
     */
    public static class GoodsViewHolder {
        /**
         * Holds a goods row's checkbox, cover image and text views.
         */
        private CheckBox chbChoose;
        private ImageView ivCover;
        private TextView tvContent;
        private TextView tvGoodsDesc;
        private TextView tvGuidePrice;
        private TextView tvPromotePrice, tvTrolleyPrice;
    }

    /**
     * Callback for selection changes and removals in the trolley.
     */
    public interface OnSelectChangeListener {
        void onSelectChange();
    }
}

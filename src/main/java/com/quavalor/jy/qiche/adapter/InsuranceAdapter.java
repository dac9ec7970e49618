/*
 * Lists insurance or warranty options, each with a checkbox, a name and, for type 1 entries, a
 * subtitle. A position-keyed map of Boolean flags holds which rows are chosen. Adding, replacing
 * or clearing items rebuilds that map as all false, so any change to the list drops earlier
 * choices. Checkbox clicks flip the flag for their row, and each bind sets the checkbox from the
 * map. Callers read the choices through `getSelected` or the map getter.
 */
package com.quavalor.jy.qiche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.models.InsuranceItemModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Desc：车险、延保的Adapter
 */
public class InsuranceAdapter extends BaseAdapter {
    protected Context context;
    protected LayoutInflater inflater;
    /**
     * Starts as an empty list, so the adapter has zero rows until items are supplied.
     */
    protected List<InsuranceItemModel> list = new ArrayList<>();
    /**
     * Holds one entry per row position after each reset. Positions are not tied to items, so a
     * reset is what keeps keys and rows in step.
     */
    private HashMap<Integer, Boolean> isSelected;

    public InsuranceAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);

        //用来控制CheckBox的选中状况
        isSelected = new HashMap<Integer, Boolean>();
        // The list is still empty at this point, so the reset leaves the map empty.
        resetSelected();//初始化选中状态
    }

    /**
     * Rebuilds the map with one false flag per current row. For example, with three items it
     * becomes `{0=false, 1=false, 2=false}`.
     */
    private void resetSelected() {
        isSelected.clear();
        for (int i = 0; i < getCount(); i++) {
            isSelected.put(i, false);
        }
    }

    public HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    /**
     * Stores the caller's map itself. The next reset clears and refills that same map.
     */
    public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
        this.isSelected = isSelected;
    }

    /**
     * A position missing from the map reads as not selected instead of failing on unboxing a null.
     */
    public boolean getSelected(int position) {
        boolean result = false;

        Boolean b = isSelected.get(position);
        if (b != null) {
            result = b;
        }
        return result;
    }

    public void setSelected(int position, boolean isSelected) {
        this.isSelected.put(position, isSelected);
    }

    public boolean isEmpty() {
        return this.list.isEmpty();
    }

    /**
     * Appending also wipes existing choices. For example, with two chosen items, adding one more
     * leaves all three unchecked.
     */
    public void addItems(List<InsuranceItemModel> items) {
        this.list.addAll(items);
        this.resetSelected();

        notifyDataSetChanged();
    }

    public void setItems(List<InsuranceItemModel> items) {
        // The previous list is emptied, unless it is the given one, and the given one is stored
        // without copying. A null argument fails in getCount during the reset.
        if (this.list != items) {
            this.list.clear();
        }
        this.list = items;
        this.resetSelected();
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so changes made through it skip the reset and the change notice.
     */
    public List<InsuranceItemModel> getItems() {
        return this.list;
    }

    public void clearItems() {
        this.list.clear();
        this.resetSelected();
        notifyDataSetChanged();
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int pos, View convertView, ViewGroup parent) {
        InsuranceAdapter.ViewHolder mHolder = null;

        if (convertView == null) {
            mHolder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.item_insurance, null);

            mHolder.chbChoose = (CheckBox) convertView.findViewById(R.id.chb_choose);
            mHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            mHolder.tvRightArrow = (TextView) convertView.findViewById(R.id.tv_right_arrow);

            convertView.setTag(mHolder);
        } else {
            mHolder = (InsuranceAdapter.ViewHolder) convertView.getTag();
        }

        final InsuranceItemModel model = (InsuranceItemModel) getItem(pos);

        mHolder.tvContent.setText(model.getName());

        // Only type 1 shows the subtitle on the right. Every other type hides that view, which
        // also clears the visibility a recycled type-1 row had.
        if (model.getType() == 1) {
            mHolder.tvRightArrow.setVisibility(View.VISIBLE);
            mHolder.tvRightArrow.setText(model.getSubname());
        } else {
            mHolder.tvRightArrow.setVisibility(View.GONE);
        }

        final int position = pos;
        // A click listener is used because the checkbox toggles itself on click, and this listener
        // mirrors that change in the map. `setChecked` below does not fire click listeners, so
        // restoring a recycled row's state writes nothing to the map.
        mHolder.chbChoose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 切换该项的选中状态
                if (isSelected.get(position)) {
                    isSelected.put(position, false);

                } else {
                    isSelected.put(position, true);

                }
            }
        });

        // Runs on every bind, so a reused checkbox shows this position's flag and not the one from
        // its previous row.
        mHolder.chbChoose.setChecked(isSelected.get(position));//根据isSelected来设置checkbox的选中状况

        return convertView;
    }

    public static class ViewHolder {
        CheckBox chbChoose;
        TextView tvContent;
        TextView tvRightArrow;
    }

}

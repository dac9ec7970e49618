/*
 * Drives an expandable cost calculator whose groups are named sections and whose children are fee
 * items. Selection is kept in one map per group from child position to a flag. The constructor
 * fills these maps so that type 0 items start selected and all others start unselected. Checkbox
 * taps and setSelected change a flag and call the OnSelectedChangeListener. calculateFee adds up
 * the money of selected items and writes each group's subtotal into its GroupDataModel, which the
 * group header shows the next time it is bound.
 */
package com.quavalor.jy.qiche.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.models.CarCalculateDataModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarCalculateAdapter extends BaseExpandableListAdapter {

    private LayoutInflater inflater;
    /**
     * Holds one entry per section name, at the same index as groupDataList. The group count comes
     * from this array, so groupDataList needs at least that many entries.
     */
    private GroupDataModel[] groupDataArray;

    private List<List<DataModel>> groupDataList;
    /**
     * One map per group, created in the constructor loop, so it has as many maps as groupData has
     * names.
     */
    private List<Map<Integer, Boolean>> isSelectedList = new ArrayList<>();
    private OnSelectedChangeListener onSelectedChangeListener;
    private Context context;

    public CarCalculateAdapter(List<List<DataModel>> groupDataList, String[] groupData, Context context) {
        this.groupDataList = groupDataList;
        groupDataArray = new GroupDataModel[groupData.length];
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        for (int i = 0; i < groupData.length; i++) {
            isSelectedList.add(new HashMap<Integer, Boolean>());
            groupDataArray[i] = new GroupDataModel();
            groupDataArray[i].setName(groupData[i]);
            groupDataArray[i].setSum(0.0);
        }
        // This must run after groupDataList and the maps are in place, because it reads children
        // through getChildrenCount and getChild.
        resetSelected();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groupDataList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        // ChildViewHolder stores itself as its root's tag in its constructor, so a recycled
        // convertView always carries one.
        ChildViewHolder holder = null;
        if (convertView != null) {
            holder = (ChildViewHolder) convertView.getTag();
        } else {
            holder = new ChildViewHolder(inflater);
        }
        DataModel dataModel = groupDataList.get(groupPosition).get(childPosition);
        // Type 0 items have no checkbox. resetSelected marks them selected, so they are always
        // counted by calculateFee unless setSelected changes them.
        if (dataModel.getType() == 0) {
            holder.chbChoose.setVisibility(View.GONE);
        } else {
            holder.chbChoose.setVisibility(View.VISIBLE);
        }
        holder.tvName.setText(dataModel.getName());
        if (TextUtils.isEmpty(dataModel.getSubName())) {
            holder.tvSubName.setVisibility(View.GONE);
        } else {
            holder.tvSubName.setVisibility(View.VISIBLE);
            holder.tvSubName.setText(dataModel.getSubName());
        }
        // The amount is shown as raw double text, so 1500 shows as "1500.0".
        holder.tvParam.setText(String.valueOf(dataModel.getMoney()));
        List<CarCalculateDataModel.ItemListBean> list = dataModel.getList();
        if (list != null && list.size() > 0) {
            holder.ivArrow.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the arrow's space in the layout, which GONE would remove.
            holder.ivArrow.setVisibility(View.INVISIBLE);
        }
        final Map<Integer, Boolean> isSelected = isSelectedList.get(groupPosition);
        final int pos = childPosition;
        // The listener is replaced on each bind to capture this group's map and this child
        // position. The flip unboxes the stored flag, so it depends on resetSelected having made
        // an entry for every child that existed at construction.
        holder.chbChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSelected.get(pos)) {
                    isSelected.put(pos, false);
                } else {
                    isSelected.put(pos, true);
                }
                notifySelectedChange();
            }
        });
        // The listener is a click listener rather than a checked-change listener, so setting the
        // checked state here does not trigger it.
        holder.chbChoose.setChecked(isSelected.get(childPosition));
        return holder.getRootView();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null group list or a null child list both give a count of 0.
        int cnt = 0;
        if (null != groupDataList) {
            List<DataModel> children = groupDataList.get(groupPosition);
            if (null != children) {
                cnt = children.size();
            }
        }
        return cnt;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupDataArray[groupPosition];
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder = null;
        if (convertView != null) {
            holder = (GroupViewHolder) convertView.getTag();
        } else {
            holder = new GroupViewHolder(inflater);
        }
        // The total shown is whatever sum calculateFee last stored; before the first call it is
        // the 0.0 set in the constructor.
        holder.setData(groupDataArray[groupPosition], isExpanded);
        return holder.getRootView();
    }

    @Override
    public int getGroupCount() {
        return null != this.groupDataArray ? this.groupDataArray.length : 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Rebuilds every map from scratch and makes one entry per child. For children of types [0, 1,
     * 1], the map becomes {0: true, 1: false, 2: false}.
     */
    private void resetSelected() {
        int groupPosition = 0;
        for (Map<Integer, Boolean> isSelected : isSelectedList) {
            isSelected.clear();
            for (int i = 0; i < getChildrenCount(groupPosition); i++) {
                DataModel dataModel = (DataModel) getChild(groupPosition, i);
                isSelected.put(i, dataModel.getType() == 0);
            }
            groupPosition++;
        }
    }

    /**
     * A child with no entry reads as unselected instead of failing on unboxing.
     */
    public boolean getSelected(int groupPosition, int childPosition) {
        Map<Integer, Boolean> isSelected = isSelectedList.get(groupPosition);
        Boolean result = isSelected.get(childPosition);
        return null == result ? false : result;
    }

    /**
     * Only updates state and notifies. A visible checkbox keeps its old state until the list is
     * redrawn.
     */
    public void setSelected(int groupPosition, int childPosition, boolean selected) {
        Map<Integer, Boolean> isSelected = isSelectedList.get(groupPosition);
        isSelected.put(childPosition, selected);
        notifySelectedChange();
    }

    /**
     * Adds up the money of selected entries over all maps. For example, if group 0 has a selected
     * type 0 item of 1000 and a selected type 1 item of 300, and group 1 has a selected item of
     * 200, it stores subtotals of 1300 and 200 and returns 1500. The mandatory and optional totals
     * are tracked separately but are only returned as their sum.
     */
    public double calculateFee() {
        double totalMust = 0.0, totalOpt = 0.0;
        int groupPosition = 0;
        for (Map<Integer, Boolean> map : isSelectedList) {
            double groupTotal = 0.0;
            // Unselected entries add nothing, and an entry key past the group's current child
            // count would fail inside getChild.
            for (Map.Entry<Integer, Boolean> entry : map.entrySet()) {
                if (entry.getValue()) {
                    DataModel dataModel = (DataModel) getChild(groupPosition, entry.getKey());
                    if (dataModel.getType() == 0) {
                        totalMust += dataModel.getMoney();
                    } else {
                        totalOpt += dataModel.getMoney();
                    }
                    groupTotal += dataModel.getMoney();
                }
            }
            // record the sum in each section
            groupDataArray[groupPosition].setSum(groupTotal);
            groupPosition++;
        }
        return totalMust + totalOpt;
    }

    public OnSelectedChangeListener getOnSelectedChangeListener() {
        return onSelectedChangeListener;
    }

    public void setOnSelectedChangeListener(OnSelectedChangeListener onSelectedChangeListener) {
        this.onSelectedChangeListener = onSelectedChangeListener;
    }

    /**
     * With no listener set, selection changes are silent.
     */
    private void notifySelectedChange() {
        if (null != onSelectedChangeListener) {
            onSelectedChangeListener.onSelectedChange();
        }
    }

    /**
     * Keeps itself as its root view's tag so that getGroupView can reuse it for a recycled header.
     */
    private class GroupViewHolder {
        private View rootView;
        private TextView tvGroup;
        private TextView tvTotal;
        private GroupDataModel groupDataModel;

        public GroupViewHolder(LayoutInflater inflater) {
            rootView = inflater.inflate(R.layout.item_car_calculate_group, null);
            rootView.setTag(this);
            tvGroup = (TextView) rootView.findViewById(R.id.tv_group);
            tvTotal = (TextView) rootView.findViewById(R.id.tv_total);
        }

        public View getRootView() {
            return rootView;
        }

        public void setData(GroupDataModel groupData, boolean isExpanded) {
            groupDataModel = groupData;
            refreshView(isExpanded);
        }

        public void refreshView(boolean isExpanded) {
            tvGroup.setText(groupDataModel.getName());
            // String concatenation shows the double as is, so a sum of 0 shows "0.0".
            tvTotal.setText("" + groupDataModel.getSum());
        }
    }

    /**
     * Inflates one child row and caches its five views. getChildView writes to these views
     * directly.
     */
    private class ChildViewHolder {
        private View rootView;
        private CheckBox chbChoose;
        private TextView tvName;
        private TextView tvParam;
        private TextView tvSubName;
        private ImageView ivArrow;
        private DataModel dataModel;

        public ChildViewHolder(LayoutInflater inflater) {
            rootView = inflater.inflate(R.layout.item_car_calculate_child, null);
            rootView.setTag(this);
            chbChoose = (CheckBox) rootView.findViewById(R.id.chb_choose);
            tvName = (TextView) rootView.findViewById(R.id.tv_name);
            tvParam = (TextView) rootView.findViewById(R.id.tv_param);
            tvSubName = (TextView) rootView.findViewById(R.id.tv_sub_name);
            ivArrow = (ImageView) rootView.findViewById(R.id.iv_arrow);
        }

        public View getRootView() {
            return rootView;
        }

        public void setData(DataModel goodFriend) {
            dataModel = goodFriend;
            refreshView();
        }

        private void refreshView() {

        }
    }

    /**
     * A single fee item. Type 0 marks an item that starts selected and has no checkbox. The list
     * holds sub-items, and a non-empty list shows the arrow.
     */
    public static class DataModel {
        private int type;
        private String name;
        private String subName;
        private double money;
        private List<CarCalculateDataModel.ItemListBean> list;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSubName() {
            return subName;
        }

        public void setSubName(String subName) {
            this.subName = subName;
        }

        public double getMoney() {
            return money;
        }

        public void setMoney(double money) {
            this.money = money;
        }

        public List<CarCalculateDataModel.ItemListBean> getList() {
            return list;
        }

        public void setList(List<CarCalculateDataModel.ItemListBean> list) {
            this.list = list;
        }
    }

    /**
     * A section header. Its sum is set to 0.0 at construction and then overwritten only by
     * calculateFee.
     */
    public static class GroupDataModel {
        private String name;
        private double sum;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public double getSum() {
            return sum;
        }

        public void setSum(double sum) {
            this.sum = sum;
        }
    }

    /**
     * Fired after every selection change from a checkbox tap or setSelected. It passes no data, so
     * the receiver reads state through getSelected or calculateFee.
     */
    public interface OnSelectedChangeListener {
        void onSelectedChange();
    }
}

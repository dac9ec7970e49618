/*
 * Feeds a pinned-header expandable list of new-car parameter settings. Group titles come from a
 * String array, and each group's children come from the list at the same index in a list of lists,
 * each child showing a name and a value. Besides the standard expandable-list methods, it tells
 * the pinned list view the header state and fills the header from the group's title and expansion
 * state. A SparseIntArray keeps a click status per group position, and the view sets and reads it
 * back. The list view passed in answers expansion queries, so it must be the one this adapter
 * serves.
 */
package com.quavalor.jy.qiche.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.models.NCParamConfigPage;
import com.quavalor.jy.qiche.view.PinnedHeaderExpandableListView;

import java.util.List;

public class NCParamConfigAdapter extends BaseExpandableListAdapter implements PinnedHeaderExpandableListView.HeaderAdapter {

    /**
     * When not null it must hold an entry for every index of groupData; a null inner list counts
     * as an empty group.
     */
    private List<List<NCParamConfigPage.ListBean>> groupOfFriendData;

    private String[] groupData;

    private LayoutInflater inflater;

    private Context context;

    /**
     * Maps group position to the last status set through setGroupClickStatus; positions never set
     * read as 0.
     */
    private SparseIntArray groupStatusMap = new SparseIntArray();

    private PinnedHeaderExpandableListView listView;

    public NCParamConfigAdapter(List<List<NCParamConfigPage.ListBean>> groupOfFriendData, String[] groupData,
                                Context context, PinnedHeaderExpandableListView listView) {
        this.groupOfFriendData = groupOfFriendData;
        this.groupData = groupData;
        this.context = context;
        this.listView = listView;
        inflater = LayoutInflater.from(this.context);
    }

    public Object getChild(int groupPosition, int childPosition) {
        return groupOfFriendData.get(groupPosition).get(childPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        // Every child and group id is 0 and hasStableIds is false, so ids cannot tell rows apart.
        return 0;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        ChildViewHolder holder = null;
        // A recycled view carries its holder as the tag, set in the holder's constructor; a new
        // holder inflates its own root, which is what gets returned.
        if (convertView != null) {
            holder = (ChildViewHolder) convertView.getTag();
        } else {
            holder = new ChildViewHolder(inflater);
        }
        NCParamConfigPage.ListBean friend = groupOfFriendData.get(groupPosition).get(childPosition);
        holder.setData(friend);

        return holder.getRootView();
    }

    public int getChildrenCount(int groupPosition) {
        int count = 0;
        // A null outer list or a null inner list gives 0; getChild and getChildView have no such
        // checks.
        if (groupOfFriendData != null) {
            List<NCParamConfigPage.ListBean> itemList = groupOfFriendData.get(groupPosition);
            if (itemList != null) {
                count = itemList.size();
            }
        }
        return count;
    }

    public Object getGroup(int groupPosition) {
        return groupData[groupPosition];
    }

    public int getGroupCount() {
        return groupData != null ? groupData.length : 0;
    }

    public long getGroupId(int groupPosition) {
        return 0;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder = null;
        if (convertView != null) {
            holder = (GroupViewHolder) convertView.getTag();
        } else {
            holder = new GroupViewHolder(inflater);
        }
        holder.setData(groupData[groupPosition], isExpanded);
        return holder.getRootView();
    }

    public boolean hasStableIds() {
        return false;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    // 0: header gone, 1: header visible, 2: header pushed up
    public int getHeaderState(int groupPosition, int childPosition) {
        if (groupPosition < 0) {
            return 0;
        }
        // Checks run in order, so the last-child test wins. For a group with 3 children,
        // childPosition 2 gives 2, the group row (-1) gives 0 when collapsed and 1 when expanded,
        // and 0 or 1 give 1. For an empty group childCount-1 is -1, so its group row gives 2
        // whether expanded or not.
        final int childCount = getChildrenCount(groupPosition);
        if (childPosition == childCount - 1) {
            return 2;
        } else if (childPosition == -1 && !listView.isGroupExpanded(groupPosition)) {
            return 0;
        } else {
            return 1;
        }
    }

    public void configureHeader(View header, int groupPosition, int childPosition, int alpha) {
        // Arrow and title are refreshed on each call from the list view's expansion state and
        // groupData, so the header matches whichever group position is passed.
        boolean isExpanded = listView.isGroupExpanded(groupPosition);
        ImageView ivArrow = (ImageView) header.findViewById(R.id.iv_arrow);
        ivArrow.setImageResource(isExpanded ? R.mipmap.icon_down_arrow : R.mipmap.icon_right_arrow);
        String groupData = this.groupData[groupPosition];
        ((TextView) header.findViewById(R.id.tv_group)).setText(groupData);
    }

    public void setGroupClickStatus(int groupPosition, int status) {
        if (groupPosition >= 0) {
            groupStatusMap.put(groupPosition, status);
        }
    }

    public int getGroupClickStatus(int groupPosition) {
        int status = 0;
        // A negative position clears every stored status and returns 0; an unknown position also
        // gives 0.
        if (groupPosition < 0) {
            groupStatusMap.clear();
        } else {
            if (groupStatusMap.indexOfKey(groupPosition) >= 0) {
                status = groupStatusMap.get(groupPosition);
            }
        }
        return status;
    }

    private class GroupViewHolder {

        private String groupData;

        private TextView tvGroup;

        private ImageView ivArrow;

        private View rootView;

        /**
         * Inflates its own root with a null parent and tags it with itself, which getGroupView
         * relies on when it casts the tag of a recycled view.
         */
        public GroupViewHolder(LayoutInflater inflater) {
            rootView = inflater.inflate(R.layout.item_param_config_group, null);
            rootView.setTag(this);
            tvGroup = (TextView) rootView.findViewById(R.id.tv_group);
            ivArrow = (ImageView) rootView.findViewById(R.id.iv_arrow);
        }

        public View getRootView() {
            return rootView;
        }

        /**
         * The title is kept so refreshView can redraw arrow and text for a new expansion state
         * without the title being passed again.
         */
        public void setData(String groupData, boolean isExpanded) {
            this.groupData = groupData;
            refreshView(isExpanded);
        }

        public void refreshView(boolean isExpanded) {
            ivArrow.setImageResource(isExpanded ? R.mipmap.icon_down_arrow : R.mipmap.icon_right_arrow);
            tvGroup.setText(groupData);
        }
    }

    private class ChildViewHolder {

        private NCParamConfigPage.ListBean paramConfig;

        private TextView tvName;
        private TextView tvParam;

        private View rootView;

        public ChildViewHolder(LayoutInflater inflater) {
            rootView = inflater.inflate(R.layout.item_param_config_child, null);
            rootView.setTag(this);
            tvName = (TextView) rootView.findViewById(R.id.tv_name);
            tvParam = (TextView) rootView.findViewById(R.id.tv_param);
        }

        public View getRootView() {
            return rootView;
        }

        /**
         * refreshView runs only through here, after the item is stored, since it reads name and
         * value from that item.
         */
        public void setData(NCParamConfigPage.ListBean friend) {
            this.paramConfig = friend;
            refreshView();
        }

        private void refreshView() {
            tvName.setText(paramConfig.getName());
            tvParam.setText(paramConfig.getValue());
        }
    }
}

/*
 * Lists the points rules from the points_rules string array, one numbered row per entry, looking
 * up the row's TextView on each bind.
 */
package com.quavalor.jy.qiche.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavalor.jy.qiche.R;

import java.util.Arrays;

/**
 * The points rules, one numbered rule per row, from the string array points_rules.
 */
public class PointsRuleAdapter extends FBaseAdapter<String> {

    public PointsRuleAdapter(Context context) {
        super(context);
        // The rules are added straight into the inherited list once, at construction, so the
        // adapter is ready without a later setItems call.
        list.addAll(Arrays.asList(context.getResources().getStringArray(R.array.points_rules)));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_points_rule, parent, false);
        }
        TextView tvRule = (TextView) convertView.findViewById(R.id.tv_rule);
        // Numbering starts at 1 and uses the Chinese list separator 、, so position 0 holding rule
        // R shows as 1、R.
        tvRule.setText((position + 1) + "、" + getItem(position));
        return convertView;
    }
}

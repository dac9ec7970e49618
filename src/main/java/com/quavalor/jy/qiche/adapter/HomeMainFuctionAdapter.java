/*
 * Binds service entries to grid cells that show a local drawable icon above a name, reusing each
 * cell's ViewHolder from its tag. The list is handed to FBaseAdapter once in the constructor.
 */
package com.quavalor.jy.qiche.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.models.MainFunctionModel;

import java.util.List;

/**
 * Grid of service entries (icon above name) on the home and store screens.
 */
public class HomeMainFuctionAdapter extends FBaseAdapter<MainFunctionModel> {

    public HomeMainFuctionAdapter(Context context, List<MainFunctionModel> functions) {
        super(context);
        setItems(functions);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflate and tag a holder only for a fresh cell; recycled cells keep theirs.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_home_function, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MainFunctionModel model = getItem(position);
        // The icon is a resource id, so it is set directly, with no network load or placeholder.
        holder.ivIcon.setImageResource(model.getIconId());
        holder.tvName.setText(model.getName());
        return convertView;
    }

    static class ViewHolder {
        ImageView ivIcon;
        TextView tvName;

        ViewHolder(View v) {
            ivIcon = (ImageView) v.findViewById(R.id.iv_function_icon);
            tvName = (TextView) v.findViewById(R.id.tv_function_name);
        }
    }
}

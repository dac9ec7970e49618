package com.quavalor.jy.qiche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.models.MainFunctionModel;

import java.util.List;

/**
 * Grid of service entries (icon above name) on the home and store screens.
 */
public class HomeMainFuctionAdapter extends BaseAdapter {

    private Context context;
    private List<MainFunctionModel> functions;

    public HomeMainFuctionAdapter(Context context, List<MainFunctionModel> functions) {
        this.context = context;
        this.functions = functions;
    }

    @Override
    public int getCount() {
        return functions == null ? 0 : functions.size();
    }

    @Override
    public Object getItem(int position) {
        return functions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_home_function, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MainFunctionModel model = functions.get(position);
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

/*
 * Lists the user's cars from the FBaseAdapter list as item_choose_car rows with logo, name, a
 * default mark and a check box. The checked row is held as a position in choice and set through
 * setChoiceCar. setChoiceCar redraws the list, so the earlier pick is unchecked when the rows are
 * bound again.
 */
package com.quavalor.jy.qiche.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.models.MyCarModel;
import com.squareup.picasso.Picasso;

/**
 * The user's cars to pick one from; the picked row is checked, the default car marked.
 */
public class ChooseCarListAdapter extends FBaseAdapter<MyCarModel> {

    /**
     * Position of the picked car, -1 for none.
     */
    private int choice = -1;

    public ChooseCarListAdapter(Context context) {
        super(context);
    }

    /**
     * choice is an index, not a car, so after the list changes it marks whichever car now sits at
     * that position; -1 matches no row.
     */
    public void setChoiceCar(int position) {
        choice = position;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_choose_car, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MyCarModel car = getItem(position);
        Picasso.with(context).load(Constant.DOMAIN + car.getLogo())
                .placeholder(R.mipmap.image_biaozhi)
                .error(R.mipmap.image_biaozhi)
                .into(holder.ivLogo);
        holder.tvName.setText(car.getName());
        holder.tvDefault.setVisibility(car.isIs_default() ? View.VISIBLE : View.GONE);
        // The check state is set on every bind, so a recycled check box never keeps the state of
        // the row it came from.
        holder.cbChoose.setChecked(position == choice);
        return convertView;
    }

    static class ViewHolder {
        ImageView ivLogo;
        TextView tvName, tvDefault;
        CheckBox cbChoose;

        ViewHolder(View v) {
            ivLogo = (ImageView) v.findViewById(R.id.iv_car_logo);
            tvName = (TextView) v.findViewById(R.id.tv_car_name);
            tvDefault = (TextView) v.findViewById(R.id.tv_car_default);
            cbChoose = (CheckBox) v.findViewById(R.id.cb_choose_car);
        }
    }
}

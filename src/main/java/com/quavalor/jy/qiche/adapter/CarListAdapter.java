/*
 * Lists the cars of the caller's list, which setItems keeps as is, in item_store_car rows with
 * picture, title, promotion text, struck-through guide price and discount price. A store name
 * header appears above a car only when that car starts a new run of the same store name. Headers
 * therefore group the cars correctly only when the caller has sorted the list by store.
 */
package com.quavalor.jy.qiche.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.models.CarItemModel;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Cars of a series over the caller's list, which the caller sorts by store name; each store's
 * first car carries the store name as a section header.
 */
public class CarListAdapter extends FBaseAdapter<CarItemModel> {

    public CarListAdapter(Context context, List<CarItemModel> cars) {
        super(context);
        setItems(cars);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_store_car, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CarItemModel car = getItem(position);
        // Each row compares its store with the previous row's: stores A, A, B give headers at
        // positions 0 and 2 and none at 1. TextUtils.equals counts two null names as equal.
        if (position == 0 || !TextUtils.equals(car.getStore_name(), getItem(position - 1).getStore_name())) {
            holder.tvStoreName.setVisibility(View.VISIBLE);
            holder.tvStoreName.setText(car.getStore_name());
        } else {
            holder.tvStoreName.setVisibility(View.GONE);
        }
        // The image path is appended to Constant.DOMAIN to form the address Picasso loads, and
        // icon_loading stands in while it loads or if it fails.
        Picasso.with(context).load(Constant.DOMAIN + car.getImg())
                .placeholder(R.mipmap.icon_loading)
                .error(R.mipmap.icon_loading)
                .into(holder.ivCar);
        holder.tvCarType.setText(car.getTitle());
        holder.tvActivity.setText(car.getPromote_word());
        // The strike-through flag is OR'd into the existing paint flags, so repeated binds of a
        // recycled row keep the other flags and add the strike-through only once.
        holder.tvOldPrice.setPaintFlags(holder.tvOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        holder.tvOldPrice.setText(context.getResources().getString(R.string.guide_price, car.getGuide_price()));
        holder.tvCurrentPrice.setText(context.getResources().getString(R.string.discount_price, car.getPromote_price()));
        return convertView;
    }

    static class ViewHolder {
        TextView tvStoreName;
        ImageView ivCar;
        TextView tvCarType, tvActivity, tvOldPrice, tvCurrentPrice;

        ViewHolder(View v) {
            tvStoreName = (TextView) v.findViewById(R.id.tv_store_name);
            ivCar = (ImageView) v.findViewById(R.id.iv_car);
            tvCarType = (TextView) v.findViewById(R.id.tv_car_type);
            tvActivity = (TextView) v.findViewById(R.id.tv_activity);
            tvOldPrice = (TextView) v.findViewById(R.id.tv_old_price);
            tvCurrentPrice = (TextView) v.findViewById(R.id.tv_current_price);
        }
    }
}

/*
 * Renders a flat statistics list mixing four row kinds, chosen by each item's getType(): 0 detail,
 * 1 date header, 2 order-count subtotal, 3 count-and-total subtotal. Reporting four view types
 * gives each kind its own recycle pool, so every builder gets back only rows it inflated itself
 * and can cast the tag to its holder. Date headers are reported as disabled so they cannot be
 * clicked. Types 2 and 3 share one layout but fill it from different format strings.
 */
package com.quavalor.jy.qiche.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.models.StatisticItemList;

public class StatisticListAdapter extends FBaseAdapter<StatisticItemList.Base> {

    public StatisticListAdapter(Context context) {
        super(context);
    }

    @Override
    public boolean isEnabled(int position) {
        StatisticItemList.Base model = getItem(position);
        // date header rows are not clickable
        return model.getType() == 1 ? false : super
                .isEnabled(position);
    }

    /**
     * The list uses this value to pick a recycle pool, so it must lie in 0..3 to match
     * getViewTypeCount; a value outside that range would fail in the list's recycling.
     */
    @Override
    public int getItemViewType(int position) {
        StatisticItemList.Base model = getItem(position);
        return model.getType();
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of row kinds handled in getView.
        return 4;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;
        // Each type goes to its own builder, which also casts the item to the model subclass
        // matching that type.
        switch (getItemViewType(position)) {
            case 0:
                v = getDetailView(position, convertView);
                break;
            case 1:
                v = getTitleView(position, convertView);
                break;
            case 2:
                v = getTotalOrderView(position, convertView);
                break;
            case 3:
                v = getTotalOrderPriceView(position, convertView);
                break;
        }
        return v;
    }

    /**
     * Builds a detail row: name, underlined order id, and an optional price formatted into a
     * string resource and parsed as HTML.
     */
    private View getDetailView(int position, View convertView) {
        DetailViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order_statistic_list,
                    null);
            holder = new DetailViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (DetailViewHolder) convertView.getTag();
        }
        StatisticItemList.DetailsModel model = (StatisticItemList.DetailsModel) getItem(position);
        holder.tvName.setText(model.getName());
        // The id is wrapped in an underline tag, so an id of 1024 becomes "<u>1024</u>" and shows
        // underlined.
        holder.tvOrderId.setText(Html.fromHtml("<u>" + model.getOrderId() + "</u>"));
        // TextUtils.isEmpty is true for null or ""; in that case the price text is cleared so a
        // recycled row keeps no old price.
        if (!TextUtils.isEmpty(model.getPrice())) {
            // The resource is a format pattern that receives the price, and the result is parsed
            // as HTML so the resource can carry markup.
            String price = context.getResources().getString(R.string.label_item_statistic_details_price);
            price = String.format(price, model.getPrice());
            holder.tvOrderPrice.setText(Html.fromHtml(price));
        } else {
            holder.tvOrderPrice.setText("");
        }
        return convertView;
    }

    /**
     * Builds a date header row from the DateModel's date text.
     */
    private View getTitleView(int position, View convertView) {
        DateViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_order_statistic_list_date, null);
            holder = new DateViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (DateViewHolder) convertView.getTag();
        }
        StatisticItemList.DateModel model = (StatisticItemList.DateModel) getItem(position);
        holder.tvDate.setText(model.getDate());
        return convertView;
    }

    /**
     * Builds a type 2 subtotal row by formatting the model's count into format_total_order.
     */
    private View getTotalOrderView(int position, View convertView) {
        SubtotalViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_order_statistic_list_subtotal, null);
            holder = new SubtotalViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SubtotalViewHolder) convertView.getTag();
        }
        StatisticItemList.SubtotalModel model = (StatisticItemList.SubtotalModel) getItem(position);
        String total = context.getResources().getString(R.string.format_total_order);
        holder.tvSubtotal.setText(String.format(total, model.getCount()));
        return convertView;
    }

    /**
     * Builds a type 3 row in the same subtotal layout, formatting the count and then the total
     * into format_total_order_price in that order.
     */
    private View getTotalOrderPriceView(int position, View convertView) {
        SubtotalViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_order_statistic_list_subtotal, null);
            holder = new SubtotalViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SubtotalViewHolder) convertView.getTag();
        }

        StatisticItemList.TotalOrderPriceModel model =
                (StatisticItemList.TotalOrderPriceModel) getItem(position);
        String total = context.getResources().getString(R.string.format_total_order_price);
        holder.tvSubtotal.setText(String.format(total, model.getCount(), model.getTotal()));

        return convertView;
    }

    /**
     * Holds the date text view of a header row.
     */
    private class DateViewHolder {
        private TextView tvDate;

        DateViewHolder(View convertView) {
            tvDate = (TextView) convertView.findViewById(R.id.tv_date);
        }
    }

    /**
     * Holds the name, order id and price views of a detail row.
     */
    private class DetailViewHolder {
        private TextView tvName, tvOrderId, tvOrderPrice;

        DetailViewHolder(View convertView) {
            tvName = (TextView) convertView.findViewById(R.id.tv_name);
            tvOrderId = (TextView) convertView.findViewById(R.id.tv_order_id);
            tvOrderPrice = (TextView) convertView.findViewById(R.id.tv_order_price);
        }
    }

    /**
     * Holds the single text view shared by both subtotal kinds.
     */
    private class SubtotalViewHolder {
        private TextView tvSubtotal;

        SubtotalViewHolder(View convertView) {
            tvSubtotal = (TextView) convertView.findViewById(R.id.tv_subtotal);
        }
    }

}

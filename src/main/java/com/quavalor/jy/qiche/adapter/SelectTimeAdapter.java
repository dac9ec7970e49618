/*
 * Shows a row of appointment time slots and reports taps to a Handler. Each row is a TextView with
 * the slot's time. Its color and background follow the slot's selected flag. A tap on a selectable
 * slot sends a message to the Handler given at construction. A tap on any other slot shows a toast
 * instead. The list, inflater and context used here are inherited from FBaseAdapter.
 */
package com.quavalor.jy.qiche.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.models.StoreModel;
import com.quavalor.jy.qiche.utils.CustomToast;

public class SelectTimeAdapter extends FBaseAdapter<StoreModel.QuantumsEntity> {

    /**
     * Receives the slot-tap messages. It must be non-null before any row is clicked, because
     * onClick calls it without a check.
     */
    private Handler mHandler;

    public SelectTimeAdapter(Context context, Handler mHandler) {
        super(context);
        this.mHandler = mHandler;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final StoreModel.QuantumsEntity model = list.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_select_time2, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvTime.setText(model.getTime());
        holder.tvTime.setSelected(true);
        // Both branches set the selection, text color and background. A recycled view therefore
        // never keeps the look of the slot it showed before.
        if (model.isSelected()) {
            holder.tvTime.setSelected(true);
            holder.tvTime.setTextColor(context.getResources().getColor(R.color.main_color));
            holder.tvTime.setBackgroundResource(R.drawable.time_selected_bg);
        } else {
            holder.tvTime.setSelected(false);
            holder.tvTime.setTextColor(context.getResources().getColor(R.color.light_text));
            holder.tvTime.setBackgroundResource(R.drawable.store_list_bg);
        }


        // A new listener is set on every bind and captures this row's model and position. A
        // recycled view therefore reports the slot it currently shows.
        holder.tvTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (model.isSelectable()) {
                    Message msg = mHandler.obtainMessage();
                    // The receiving handler reads code 2, the row index in arg1 and the time
                    // string in obj, so these fields must match what it checks.
                    msg.what = 2;
                    msg.arg1 = position;
                    msg.obj = model.getTime();
                    mHandler.sendMessage(msg);
                } else {
                    // Shown when isSelectable() is false. The text tells the user the slot is
                    // fully booked and asks them to pick another.
                    CustomToast.showToast(context,"当前预约时段人数已满，请选择其它时段");
                }
            }
        });

        return convertView;
    }


    /**
     * Holds the looked-up TextView so that findViewById runs once per inflated row, not on every
     * bind.
     */
    public class ViewHolder {
        private TextView tvTime;

        ViewHolder(View convertView) {
            tvTime = (TextView) convertView.findViewById(R.id.tv_time);
        }
    }
}

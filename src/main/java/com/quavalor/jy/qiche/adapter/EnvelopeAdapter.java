/*
 * Shows one row per bonus entry, with its name and a checkbox. Each row's checked state is kept in
 * a position-keyed array, so a recycled row shows the state of the row it now displays. Each time
 * a user changes a check, the adapter records it and posts a message to the handler given at
 * construction.
 */
package com.quavalor.jy.qiche.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.models.ConfirmOrderModel;
import com.quavalor.jy.qiche.utils.Logutil;

import java.util.List;

/**
 * Lists bonus entries with one checkbox each. It remembers which rows are checked so recycled rows
 * show their own state, and reports every check change to the handler passed in.
 */
public class EnvelopeAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * 红包数据集合
     */
    private List<ConfirmOrderModel.BonusEntity> bonusEntities;
    /**
     * Keyed by row position, not by entry. A position that was never stored reads as false, so
     * every row starts unchecked.
     */
    private SparseBooleanArray checkedPositions = new SparseBooleanArray();
    private Handler mHandler;
    /**
     * The `what` code on every message this adapter sends, so the receiving handler can tell these
     * messages apart from others.
     */
    private static final int MSG_SELECTED_ENVELOP = 1002;

    public EnvelopeAdapter(Context context, List<ConfirmOrderModel.BonusEntity> data, Handler handler) {
        mContext = context;
        bonusEntities = data;
        mHandler = handler;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, giving zero rows instead of failing.
        return bonusEntities != null ? bonusEntities.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder mHolder = null;

        if (convertView == null) {
            mHolder = new ViewHolder();

            convertView = (View) LayoutInflater.from(mContext).inflate(
                    R.layout.item_envelope, null);

            mHolder.tvEnvelopeType = (TextView) convertView
                    .findViewById(R.id.tv_envelope_type);
            mHolder.cbEnvelope = (CheckBox) convertView
                    .findViewById(R.id.cb_envelope);

            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        mHolder.tvEnvelopeType.setText(bonusEntities.get(position).getName());

        // The old listener is removed first because `setChecked` fires it. Without this, restoring
        // a recycled row's state would write that state under the previous row's position and send
        // a message for it.
        mHolder.cbEnvelope.setOnCheckedChangeListener(null);
        mHolder.cbEnvelope.setChecked(checkedPositions.get(position));

        // The listener captures this call's `position`, so later changes are stored and reported
        // for the row now shown.
        mHolder.cbEnvelope.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Logutil.i("position=" + position + " isChecked=" + isChecked);
                checkedPositions.put(position, isChecked);
                // For example, checking row 2 sends `what` 1002, `arg1` = 2 and `obj` =
                // `Boolean.TRUE`. Unchecking it sends the same with `Boolean.FALSE`.
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_SELECTED_ENVELOP;
                msg.arg1 = position;
                msg.obj = isChecked;
                mHandler.sendMessage(msg);
            }
        });

        return convertView;
    }

    static public class ViewHolder {
        TextView tvEnvelopeType;
        public CheckBox cbEnvelope;
    }

}

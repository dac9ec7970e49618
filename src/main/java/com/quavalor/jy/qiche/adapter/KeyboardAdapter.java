/*
 * Backs the key grid of a licence-plate keyboard: each string in the array becomes one key cell,
 * and tapping a key passes its text to KeyboardListener.getContent. It extends BaseAdapter
 * directly and reads the array it was given.
 */
package com.quavalor.jy.qiche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.interfaces.KeyboardListener;

/**
 * Key grid of the licence-plate keyboard dialog: one key per string, a tap hands the key's text
 * to the listener.
 */
public class KeyboardAdapter extends BaseAdapter {

    private Context context;
    private String[] keys;
    private KeyboardListener listener;

    public KeyboardAdapter(Context context, String[] keys, KeyboardListener listener) {
        this.context = context;
        this.keys = keys;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null key array gives an empty grid; getItem and getView still index the array and
        // assume it is not null.
        return keys == null ? 0 : keys.length;
    }

    @Override
    public Object getItem(int position) {
        return keys[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_keyboard, parent, false);
        }
        // No holder is kept, so the key TextView is looked up on every bind.
        TextView tvKey = (TextView) convertView.findViewById(R.id.tv_key);
        final String key = keys[position];
        tvKey.setText(key);
        // A new click listener replaces the old one on every bind, so a recycled cell always
        // reports its current key. The final local is what the inner class captures.
        tvKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.getContent(key);
                }
            }
        });
        return convertView;
    }
}

/*
 * Binds one page of ChatEmoji cells to grid items built from item_face, showing each cell's
 * drawable id as its image. Inflated rows are reused through a ViewHolder kept in the view tag, so
 * findViewById runs only once per row view.
 */
package com.quavalor.jy.qiche.view.chatmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quavalor.jy.qiche.R;

import java.util.List;

/**
 * 一页表情的格子；空白格不显示图片
 */
public class FaceAdapter extends BaseAdapter {

    private List<ChatEmoji> data;
    private LayoutInflater inflater;

    public FaceAdapter(Context context, List<ChatEmoji> list) {
        this.inflater = LayoutInflater.from(context);
        this.data = list;
    }

    @Override
    public int getCount() {
        // A null list is shown as an empty page rather than failing.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_face, null);
            viewHolder = new ViewHolder();
            viewHolder.ivFace = (ImageView) convertView.findViewById(R.id.item_iv_face);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ChatEmoji emoji = data.get(position);
        // Id 0 marks a filler cell; the image is cleared explicitly because a recycled row may
        // still hold an earlier emoji.
        if (emoji.getId() == 0) {
            viewHolder.ivFace.setImageDrawable(null);
        } else {
            viewHolder.ivFace.setImageResource(emoji.getId());
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView ivFace;
    }
}

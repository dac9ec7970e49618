/*
 * Shows the caller's list of picture Uris in a grid and loads each with Picasso, scaled to fill
 * its cell. The adapter holds the caller's list object itself, so removals the handler makes are
 * seen by getCount once notifyDataSetChanged runs. When canDelete is set, every cell shows a
 * delete icon, and a tap on it only posts a message; the removal itself happens on the handler's
 * side.
 */
package com.quavalor.jy.qiche.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quavalor.jy.qiche.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Grid of the pictures picked for a form, over the caller's list. With canDelete each picture has
 * a delete mark; a tap on it sends message 0 with the picture's index in arg1 to the handler,
 * which removes the picture and notifies.
 */
public class AddPicAdapter extends BaseAdapter {

    private Context context;
    private Handler handler;
    private List<Uri> pictures;
    private boolean canDelete;

    public AddPicAdapter(Context context, Handler handler, List<Uri> pictures, boolean canDelete) {
        this.context = context;
        this.handler = handler;
        this.pictures = pictures;
        this.canDelete = canDelete;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows no cells until pictures are set.
        return pictures == null ? 0 : pictures.size();
    }

    @Override
    public Object getItem(int position) {
        return pictures.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_add_pic, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // fit waits for the image view's size and resizes the picture to it, and centerCrop then
        // crops it to fill the cell. The placeholder shows while the picture loads, and the error
        // drawable shows if the Uri cannot be read.
        Picasso.with(context).load(pictures.get(position))
                .fit()
                .centerCrop()
                .placeholder(R.drawable.loading_big_bg)
                .error(R.drawable.loading_fail_big_bg)
                .into(holder.ivPic);
        if (canDelete) {
            holder.ivDelete.setVisibility(View.VISIBLE);
            // A new listener is set on every bind, so a recycled cell reports its current position
            // rather than the position it was first built for.
            holder.ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = handler.obtainMessage(0);
                    msg.arg1 = position;
                    handler.sendMessage(msg);
                }
            });
        } else {
            holder.ivDelete.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView ivPic, ivDelete;

        ViewHolder(View v) {
            ivPic = (ImageView) v.findViewById(R.id.iv_add_pic);
            ivDelete = (ImageView) v.findViewById(R.id.iv_delete_pic);
        }
    }
}

/*
 * Shows an order's picture thumbnails and, when one is tapped, opens ShowPicActivity with the
 * image paths of every picture and the tapped index. Thumbnails load from Constant.DOMAIN plus
 * each entry's thumb path, while the viewer receives the bare img paths. The caller's list is kept
 * by reference, not copied.
 */
package com.quavalor.jy.qiche.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.activity.ShowPicActivity;
import com.quavalor.jy.qiche.models.ConfirmOrderModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Thumbnails of an order's pictures over the caller's list; a tap opens them all full screen at
 * the tapped one.
 */
public class ShowPicAdapter extends BaseAdapter {

    private Context context;
    private List<ConfirmOrderModel.ListImgEntity> pictures;

    public ShowPicAdapter(Context context, List<ConfirmOrderModel.ListImgEntity> pictures) {
        this.context = context;
        this.pictures = pictures;
    }

    @Override
    public int getCount() {
        // A null list yields no cells, but getItem and getView still read the list directly.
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
        ImageView ivPic;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_show_pic, parent, false);
        }
        ivPic = (ImageView) convertView.findViewById(R.id.iv_show_pic);
        // No holder is kept, so the ImageView is found and its picture reloaded on each bind, with
        // icon_loading as both placeholder and error image.
        Picasso.with(context).load(Constant.DOMAIN + pictures.get(position).getThumb())
                .placeholder(R.mipmap.icon_loading)
                .error(R.mipmap.icon_loading)
                .into(ivPic);
        // Rebound on every bind so that the captured position always matches the cell's current
        // item.
        ivPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ShowPicActivity's pages take server-relative paths.
                ArrayList<String> urls = new ArrayList<String>();
                // The path list is rebuilt at tap time from the current pictures, and it holds img
                // paths, not thumb paths.
                for (ConfirmOrderModel.ListImgEntity picture : pictures) {
                    urls.add(picture.getImg());
                }
                Intent intent = new Intent(context, ShowPicActivity.class);
                intent.putStringArrayListExtra("urls", urls);
                // With three pictures and the second one tapped, urls holds three paths and index
                // is 1, the page to open at.
                intent.putExtra("index", position);
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}

/*
 * Shows the given list of liked entries as rows with a picture and a title, reusing inflated views
 * through a tag holder. The list is held as passed in, so changes made to it show up only after
 * the owner tells the adapter its data changed.
 */
package com.quavalor.jy.qiche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.models.ConfirmOrderModel;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GuessAdapter extends BaseAdapter {

    private Context mContext;
    private List<ConfirmOrderModel.LikesEntity> likesEntities;

    public GuessAdapter(Context context, List<ConfirmOrderModel.LikesEntity> data) {
        mContext = context;
        likesEntities = data;
    }

    @Override
    public int getCount() {
        // Reads the size of the list on each call. The list must therefore be non-null before the
        // adapter is attached.
        return likesEntities.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder mHolder = null;

        if (convertView == null) {
            mHolder = new ViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_guess, null);

            mHolder.ivCarPic = (ImageView) convertView
                    .findViewById(R.id.iv_car_pic);
            mHolder.tvCarName = (TextView) convertView
                    .findViewById(R.id.tv_car_name);

            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        mHolder.tvCarName.setText(likesEntities.get(position).getTitle());
        // The picture address is the shared domain prefix joined to the entry's image path. The
        // loading icon stands in both while loading and after a failure, and a newer request on
        // the same view replaces the older one.
        Picasso.with(mContext).load(Constant.DOMAIN + likesEntities.get(position)
                .getImg()).placeholder(R.mipmap.icon_loading)
                .error(R.mipmap.icon_loading)
                .into(mHolder.ivCarPic);

        return convertView;
    }

    static public class ViewHolder {
        TextView tvCarName;
        ImageView ivCarPic;

    }

}

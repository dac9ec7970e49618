/*
 * Lists brands as rows with a logo and a name, using the list given at construction without
 * copying it. Views are inflated once and then reused through a tag holder. Each bind reloads the
 * logo from the shared domain plus the brand's logo path.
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
import com.quavalor.jy.qiche.models.BrandModel;
import com.squareup.picasso.Picasso;

import java.util.List;

public class HotBoardAdapter extends BaseAdapter {

    /**
     * 上下文
     */
    private Context mContext;
    /**
     * 热销品牌集合
     */
    private List<BrandModel> hotBrands;

    public HotBoardAdapter(Context context, List<BrandModel> data) {

        mContext = context;
        hotBrands = data;
    }

    @Override
    public int getCount() {
        return hotBrands.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the brand at the position, so an item click handler can read the clicked brand
        // from the adapter.
        return hotBrands.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder mHolder = null;

        if (convertView == null) {
            mHolder = new ViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_hot_brand, null);

            mHolder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            mHolder.tvLabel = (TextView) convertView.findViewById(R.id.tv_label);

            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        mHolder.tvLabel.setText(hotBrands.get(position).getName());

        // Only a placeholder image is set here, with no separate error image. Loading a new
        // address into a recycled view replaces the request made for its previous row.
        Picasso.with(mContext).load(Constant.DOMAIN + hotBrands.get(position).getLogo()).placeholder(R.mipmap.icon_loading).into(mHolder.ivIcon);

        return convertView;
    }

    static public class ViewHolder {
        ImageView ivIcon;
        TextView tvLabel;
    }
}

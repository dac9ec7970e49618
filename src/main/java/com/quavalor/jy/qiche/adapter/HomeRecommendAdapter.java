package com.quavalor.jy.qiche.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.models.HomepageModel;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Home grid of recommended goods: picture, title and promotion price.
 */
public class HomeRecommendAdapter extends BaseAdapter {

    private FragmentActivity activity;
    private List<HomepageModel.RecommandListEntity> goods;

    public HomeRecommendAdapter(FragmentActivity activity, List<HomepageModel.RecommandListEntity> goods) {
        this.activity = activity;
        this.goods = goods;
    }

    @Override
    public int getCount() {
        return goods == null ? 0 : goods.size();
    }

    @Override
    public Object getItem(int position) {
        return goods.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_home_recommend, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HomepageModel.RecommandListEntity item = goods.get(position);
        Picasso.with(activity).load(Constant.DOMAIN + item.getBanner())
                .placeholder(R.mipmap.icon_loading)
                .error(R.mipmap.icon_loading)
                .into(holder.ivCover);
        holder.tvTitle.setText(item.getTitle());
        String promoteFormat = activity.getResources().getString(R.string.format_promote_price);
        holder.tvPrice.setText(String.format(promoteFormat, item.getPromote_price()));
        return convertView;
    }

    static class ViewHolder {
        ImageView ivCover;
        TextView tvTitle, tvPrice;

        ViewHolder(View v) {
            ivCover = (ImageView) v.findViewById(R.id.iv_recommend_cover);
            tvTitle = (TextView) v.findViewById(R.id.tv_recommend_title);
            tvPrice = (TextView) v.findViewById(R.id.tv_recommend_price);
        }
    }
}

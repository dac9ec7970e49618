/*
 * Shows store cards with a banner, name, address, phone, score and order count. The banner is
 * loaded with Picasso from Constant.DOMAIN joined to the model's banner path. Tapping the phone
 * opens the dialer with the number filled in. When the adapter is built with isSelect true, store
 * names are drawn blue and underlined, and tapping one opens StoreDetailActivity with the store's
 * type, short name and id as extras.
 */
package com.quavalor.jy.qiche.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.activity.store.StoreDetailActivity;
import com.quavalor.jy.qiche.models.StoreModel;
import com.squareup.picasso.Picasso;

public class StoreListAdapter extends FBaseAdapter<StoreModel> {
    private Context mContext;
    /**
     * Set only in the constructor, so every row of one adapter gets the same name styling.
     */
    private boolean isSelect;

    public StoreListAdapter(Context context, boolean isSelect) {
        super(context);
        mContext = context;
        this.isSelect = isSelect;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_storelist, null);
            mHolder.ivStore = (ImageView) convertView.findViewById(R.id.iv_store);
            mHolder.tvStoreName = (TextView) convertView.findViewById(R.id.tv_store_name);
            mHolder.tvScore = (TextView) convertView.findViewById(R.id.tv_score);
            mHolder.tvSumOnline = (TextView) convertView.findViewById(R.id.tv_sum_online);
            mHolder.tvAddr = (TextView) convertView.findViewById(R.id.tv_addr);
            mHolder.tvTel = (TextView) convertView.findViewById(R.id.tv_tel);
            mHolder.layoutSelect = (LinearLayout) convertView.findViewById(R.id.layout_select);
            mHolder.tvCheckStore = (TextView) convertView.findViewById(R.id.tv_check_store);
            mHolder.tvSelectStore = (TextView) convertView.findViewById(R.id.tv_select_store);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        final StoreModel model = getItem(position);
        // The flag cannot change after construction, so rows never need this styling reset when
        // they are recycled.
        if (isSelect) {
            mHolder.tvStoreName.setTextColor(mContext.getResources().getColor(R.color.blue));
            // setFlags replaces every paint flag with underline alone, which drops anti-aliasing;
            // the next line turns it back on.
            mHolder.tvStoreName.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            mHolder.tvStoreName.getPaint().setAntiAlias(true);
            // The listener is attached on each bind so it captures the model now at this position
            // rather than one from a recycled row.
            mHolder.tvStoreName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, StoreDetailActivity.class);
                    intent.putExtra("secondhand_store_type", model.getType());
                    intent.putExtra("store_short_name", model.getShort_name());
                    intent.putExtra("store_id", model.getStoreId());
                    mContext.startActivity(intent);
                }
            });
        }
        // The banner path is appended to the domain with no separator added. fit() scales the
        // image to the view bounds, and the loading icon is shown both while loading and when
        // loading fails.
        Picasso.with(context).load(Constant.DOMAIN + model.getBanner()).fit()
                .placeholder(R.mipmap.icon_loading).error(R.mipmap.icon_loading).into(mHolder.ivStore);
        mHolder.tvStoreName.setText(model.getName());
        mHolder.tvAddr.setText(model.getAddress());
        // The underline flag is ORed into the existing flags, so flags already on the paint are
        // kept.
        mHolder.tvTel.getPaint().setFlags(mHolder.tvTel.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mHolder.tvTel.getPaint().setAntiAlias(true);
        mHolder.tvTel.setText(model.getPhone());
        mHolder.tvTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL with a tel: URI opens the dialer with the number filled in but does
                // not place the call. FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext
                // is not an Activity.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + model.getPhone()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);

            }
        });
        // Score and order count are formatted into string resources and then parsed as HTML, so
        // the resources can style part of the text.
        mHolder.tvScore.setText(Html.fromHtml(mContext.getResources().getString(R.string.score, model.getScore())));
        mHolder.tvSumOnline.setText(Html.fromHtml(mContext.getResources().getString(R.string.sum_online, model.getOrder_num())));
        return convertView;
    }

    /**
     * Caches the child views looked up when a row is inflated.
     */
    public static class ViewHolder {
        ImageView ivStore;
        TextView tvStoreName, tvAddr, tvTel, tvScore, tvSumOnline;
        LinearLayout layoutSelect;
        TextView tvCheckStore, tvSelectStore;
    }
}

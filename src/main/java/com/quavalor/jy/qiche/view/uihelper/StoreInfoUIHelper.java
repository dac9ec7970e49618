/*
 * Fills a store card inside a view that the caller supplies. Each setter looks up its child by id,
 * updates it only if found, and returns the found view or null. The constructor shows the card and
 * calls setContentVisible, so the content click handler exists from the start. setStore only
 * stores the model that this handler reads at tap time. Tapping the content opens
 * StoreDetailActivity with three extras taken from the model. Tapping the phone number opens the
 * dialer.
 */
package com.quavalor.jy.qiche.view.uihelper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.activity.store.StoreDetailActivity;
import com.quavalor.jy.qiche.models.StoreModel;
import com.squareup.picasso.Picasso;

public class StoreInfoUIHelper {

    private View view;
    private Context context;

    private StoreModel storeModel;

    public StoreInfoUIHelper(Context context, View view) {
        this.context = context;
        this.view = view;
        this.view.setVisibility(View.VISIBLE);
        // Calling this here wires the content click handler even if the caller never calls
        // setContentVisible; a later call replaces the handler and can change the visibility.
        setContentVisible(View.VISIBLE);
    }

    public TextView setTitle(String title) {
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_store_title);

        if (tvTitle != null) {
            tvTitle.setText(title);
        }

        return tvTitle;
    }

    /**
     * Sets the title row's click handler and reveals tv_change_store. This assumes tv_change_store
     * lies inside ll_store_title whenever that row exists.
     */
    public LinearLayout setOnClickChange(View.OnClickListener onClick) {
        LinearLayout llChange = (LinearLayout) view.findViewById(R.id.ll_store_title);

        if (llChange != null) {
            llChange.setOnClickListener(onClick);
            llChange.findViewById(R.id.tv_change_store).setVisibility(View.VISIBLE);
        }

        return llChange;
    }

    public void setStore(StoreModel storeModel) {
        this.storeModel = storeModel;
    }

    public LinearLayout setContentVisible(int visible) {
        LinearLayout llAdviserVisible = (LinearLayout) view.findViewById(R.id.ll_store_content);

        if (llAdviserVisible != null) {
            llAdviserVisible.setVisibility(visible);
            llAdviserVisible.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If setStore was never called or was given null, a tap on the content does
                    // nothing.
                    if (storeModel != null) {
                        // The extras are read from the model at tap time, so a model set after
                        // this handler was installed is still used.
                        Intent intent = new Intent(context, StoreDetailActivity.class);
                        intent.putExtra("secondhand_store_type", storeModel.getType());
                        intent.putExtra("store_short_name", storeModel.getShort_name());
                        intent.putExtra("store_id", storeModel.getStoreId());
                        context.startActivity(intent);
                    }
                }
            });
        }

        return llAdviserVisible;
    }

    /**
     * Picasso loads through the context argument rather than the stored one, and shows
     * icon_loading both while loading and if the load fails.
     */
    public ImageView displayCover(Context context, String url) {
        ImageView ivCover = (ImageView) view.findViewById(R.id.iv_store_cover);
        if (ivCover != null) {
            Picasso
                    .with(context)
                    .load(url)
                    .placeholder(R.mipmap.icon_loading)
                    .error(R.mipmap.icon_loading)
                    .into(ivCover);
        }

        return ivCover;
    }

    public TextView setName(String name) {
        TextView tvName = (TextView) view.findViewById(R.id.tv_store_name);

        if (tvName != null) {
            tvName.setText(name);
        }

        return tvName;
    }

    public TextView setAddress(String address) {
        TextView tvAddress = (TextView) view.findViewById(R.id.tv_store_address);

        if (tvAddress != null) {
            tvAddress.setText(address);
        }

        return tvAddress;
    }

    public TextView setTel(final String tel) {
        TextView tvTel = (TextView) view.findViewById(R.id.tv_store_tel);

        if (tvTel != null) {
            // ORs the underline flag into the existing paint flags, so the flags already set are
            // kept.
            tvTel.getPaint().setFlags(tvTel.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG); //下划线
            tvTel.setText(tel);
            tvTel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL only opens the dialer with the number filled in and places no
                    // call. NEW_TASK lets startActivity work even when the stored context is not
                    // an Activity.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
        }

        return tvTel;
    }

}

/*
 * Shows store message items as rows of date, title, image and brief text. getView casts each
 * element of the inherited list to StoreMsgModel, takes the row's ViewHolder from the view tag or
 * inflates a new one, and then fills it. Every element of the list must be a StoreMsgModel for
 * that cast.
 */
package com.quavalor.jy.qiche.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.models.StoreMsgModel;
import com.squareup.picasso.Picasso;

public class MsgListAdapter extends FBaseAdapter {

    public MsgListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final StoreMsgModel model = (StoreMsgModel) list.get(position);
        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_msg_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null item sets nothing, so a recycled row keeps its previous content.
        if (model != null) {
            holder.msgDate.setText(model.getCreate_time());
            holder.msgTitle.setText(model.getName());
            // The placeholder drawable shows while the domain-prefixed image loads, and the error
            // drawable replaces it if the load fails.
            Picasso.with(context)
                    .load(Constant.DOMAIN + model.getImg())
                    .placeholder(R.drawable.loading_big_bg)
                    .error(R.drawable.loading_fail_big_bg)
                    .into(holder.msgImage);
            holder.msgInfo.setText(model.getBrief());
        }
        return convertView;
    }

    class ViewHolder {
        private TextView msgDate;
        private TextView msgTitle;
        private ImageView msgImage;
        private TextView msgInfo;

        ViewHolder(View view) {
            msgDate = (TextView) view.findViewById(R.id.msg_date);
            msgTitle = (TextView) view.findViewById(R.id.msg_title);
            msgImage = (ImageView) view.findViewById(R.id.msg_image);
            msgInfo = (TextView) view.findViewById(R.id.msg_info);
        }
    }
}

/*
 * Lists the user's red-envelope bonuses from a list given to the constructor and held by
 * reference, so later changes to that list show after notifyDataSetChanged. getView fills the
 * name, store and validity texts. It then switches the description and the bottom area's selected
 * state by whether the bonus has been received.
 */
package com.quavalor.jy.qiche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.models.UserBonusModel;

import java.util.List;

public class MyEnvelopeAdapter extends BaseAdapter {

    private Context mContext;
    private List<UserBonusModel> userBonusModels;

    public MyEnvelopeAdapter(Context context,List<UserBonusModel> userBonusModels) {
        mContext = context;
        this.userBonusModels = userBonusModels;
    }

    @Override
    public int getCount() {
        // A null list passed to the constructor makes this throw.
        return userBonusModels.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem always returns null and getItemId always 0, so callers must read items from
        // their own list by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null){
            mHolder = new ViewHolder();
            // Child views are found once and kept in the holder stored as the tag; later binds
            // only set text and state.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_envelope,null);
            mHolder.tvEnvelopeName = (TextView) convertView.findViewById(R.id.tv_envelope_name);
            mHolder.tvEnvelopeDesc = (TextView) convertView.findViewById(R.id.tv_envelope_desc);
            mHolder.rlBottom = (RelativeLayout) convertView.findViewById(R.id.rl_bottom);
            mHolder.tvStoreName = (TextView) convertView.findViewById(R.id.tv_store_name);
            mHolder.tvEnvelopeDateline = (TextView) convertView.findViewById(R.id.tv_envelope_dateline);

            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        mHolder.tvEnvelopeName.setText(userBonusModels.get(position).getName());
        mHolder.tvStoreName.setText(userBonusModels.get(position).getStore_name());
        mHolder.tvEnvelopeDateline.setText(userBonusModels.get(position).getValidity());

        int state = userBonusModels.get(position).getReceived();
        // Only 0 counts as not received and shows the claim prompt with the bottom area
        // unselected. Any other value, for example 1, shows the received text and marks the area
        // selected, so selected-state resources on it can differ.
        if (state == 0){
            mHolder.tvEnvelopeDesc.setText("点击即可领取，该红包领取之后在对应门店线上下单时结算使用");
            mHolder.rlBottom.setSelected(false);
        }else {
            mHolder.tvEnvelopeDesc.setText("已领取，该红包领取之后在对应门店线上下单时结算使用");
            mHolder.rlBottom.setSelected(true);
        }
        return convertView;
    }

    public static class ViewHolder {
        TextView tvEnvelopeName;
        TextView tvEnvelopeDesc;
        RelativeLayout rlBottom;
        TextView tvStoreName;
        TextView tvEnvelopeDateline;
    }
}

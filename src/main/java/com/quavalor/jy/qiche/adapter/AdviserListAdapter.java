/*
 * Shows staff rows with avatar, name, score and phone number, and wires clicks for each row.
 * Tapping the name opens ConsultantInfoActivity with the staff id, and tapping the phone opens the
 * dialer with that number. The check and select views each carry their row position in a tag keyed
 * by their own id and share one click listener. That listener passes the position and the view to
 * the OnMyListener given to setOnMyListener.
 */
package com.quavalor.jy.qiche.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.activity.session.ConsultantInfoActivity;
import com.quavalor.jy.qiche.models.StaffModel;
import com.squareup.picasso.Picasso;

public class AdviserListAdapter extends FBaseAdapter<StaffModel> {
    private Context mContext;
    private boolean isSelect;

    public AdviserListAdapter(Context context, boolean isSelect) {
        super(context);
        this.mContext = context;
        this.isSelect = isSelect;
    }

    /**
     * Until a listener is set, taps on the check and select views do nothing, because the shared
     * listener checks for null.
     */
    public void setOnMyListener(OnMyListener listenerMy) {
        this.myListener = listenerMy;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder mHolder;
        if (convertView == null) {
            mHolder = new ViewHolder();
            // The holder's view lookups and the underline flags run only on this branch, so
            // recycled rows skip that work.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_adviser_list, null);
            mHolder.ivStore = (ImageView) convertView.findViewById(R.id.iv_store);
            mHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            // Underline flags are set once, when the row is inflated, and they stay on the paint
            // when the row is recycled. Each is added to the paint's other flags.
            mHolder.tvName.getPaint().setFlags(mHolder.tvName.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
            mHolder.tvScore = (TextView) convertView.findViewById(R.id.tv_score);
            mHolder.tvTel = (TextView) convertView.findViewById(R.id.tv_tel);
            mHolder.tvTel.getPaint().setFlags(mHolder.tvTel.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
            mHolder.tvCheckAdviser = (TextView) convertView.findViewById(R.id.tv_check_adviser);
            mHolder.tvSelectAdviser = (TextView) convertView.findViewById(R.id.tv_select_adviser);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        // Items come typed from the base class, so no cast is needed here.
        final StaffModel model = getItem(position);
        // The image URL is Constant.DOMAIN with the avatar path appended. The loading icon shows
        // while the image loads and stays if the load fails.
        Picasso.with(context).load(Constant.DOMAIN + model.getAvatar())
                .placeholder(R.mipmap.icon_loading)
                .error(R.mipmap.icon_loading)
                .into(mHolder.ivStore);
        mHolder.tvName.setText(model.getName());
        // Both click listeners are replaced on every bind so that they capture this position's
        // model rather than the model the recycled row first showed.
        mHolder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ConsultantInfoActivity.class);
                intent.putExtra("staff_id", model.getStaff_id());
                mContext.startActivity(intent);
            }
        });
        mHolder.tvTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + model.getPhone()));
                // NEW_TASK lets the dialer start even when mContext is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });

        mHolder.tvScore.setText(model.getScore());
        mHolder.tvTel.setText(model.getPhone());
        // The position is stored under the view's own id as the key, so it does not clash with the
        // holder stored as the root view's plain tag. The shared listener reads it back with
        // v.getTag(v.getId()). Keys for the keyed setTag must be app resource ids, which R.id
        // values are.
        mHolder.tvCheckAdviser.setTag(mHolder.tvCheckAdviser.getId(), position);
        mHolder.tvSelectAdviser.setTag(mHolder.tvSelectAdviser.getId(), position);
        mHolder.tvCheckAdviser.setOnClickListener(listener);
        mHolder.tvSelectAdviser.setOnClickListener(listener);
        return convertView;
    }

    public static class ViewHolder {
        TextView tvCheckAdviser;
        TextView tvSelectAdviser;
        private ImageView ivStore;
        private TextView tvName;
        private TextView tvScore;
        private TextView tvTel;
    }

    /**
     * One listener serves both action views of every row. It reads the position that getView
     * stored under the view's id, and the view passed on lets the receiver tell which of the two
     * was tapped.
     */
    protected View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (myListener != null) {
                myListener.onMyListener((Integer) v.getTag(v.getId()), v);
            }
        }
    };

    private OnMyListener myListener;

    /**
     * Receives the row position and the tapped view from the check and select views.
     */
    public interface OnMyListener {
        void onMyListener(int position, View ItemView);
    }
}

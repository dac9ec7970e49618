package com.quavalor.jy.qiche.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.models.SessionItemModel;
import com.quavalor.jy.qiche.utils.Util;
import com.quavalor.jy.qiche.view.chatmenu.FaceConversionUtil;
import com.quavalor.jy.qiche.view.roundImage.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Conversation list that can be filtered by user name. It reports avatar taps to an optional
 * listener by row position.
 */
public class SessionListAdapter extends FBaseAdapter<SessionItemModel> implements Filterable {


    private NameFilter nameFilter;
    private photoClickListener listener;

    public SessionListAdapter(Context context) {
        super(context);
    }

    public void setPhotoClickListener(photoClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.d("SessionListAdapter", "getView.position = " + position);
        final SessionItemModel model = list.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_session, null);
            holder.consultantPhoto = (RoundedImageView) convertView.findViewById(R.id.consultant_photo);
            holder.consultantName = (TextView) convertView.findViewById(R.id.consultant_name);
            holder.lastSession = (TextView) convertView.findViewById(R.id.last_session);
            holder.sessionTime = (TextView) convertView.findViewById(R.id.session_time);
            holder.newMsgNum = (TextView) convertView.findViewById(R.id.new_msg_num);


            convertView.setTag(holder);
        } else holder = (ViewHolder) convertView.getTag();

        if (model != null) {

            // The avatar path is appended to a fixed server prefix. The default avatar shows while
            // loading and when loading fails.
            Picasso.with(context).load(Constant.DOMAIN + model.getAvatar())
                    .placeholder(R.mipmap.ic_default_user_avatar)
                    .error(R.mipmap.ic_default_user_avatar)
                    .into(holder.consultantPhoto);
            holder.consultantName.setText(model.getUserName());
            if (!TextUtils.isEmpty(model.getMsgText())) {
                // Expression codes in the message text are turned into a spannable before display.
                SpannableString spannableString = FaceConversionUtil.getInstace()
                        .getExpressionString(context, model.getMsgText());
                holder.lastSession.setText(spannableString);
            }
            holder.sessionTime.setText(getShowTime(model.getTime()));
            // Zero unread messages hides the badge instead of showing "0".
            if (model.getUnreadCount() == 0) {
                holder.newMsgNum.setVisibility(View.GONE);
            } else {
                holder.newMsgNum.setVisibility(View.VISIBLE);
                holder.newMsgNum.setText(String.valueOf(model.getUnreadCount()));
            }
        }

        // With no listener set, no click handler is attached. A listener set later only reaches
        // rows bound after that.
        if (listener != null)
            holder.consultantPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(position);
                }
            });
        return convertView;
    }

    class ViewHolder {
        RoundedImageView consultantPhoto;
        TextView consultantName;
        TextView lastSession;
        TextView sessionTime;
        TextView newMsgNum;
    }


    /**
     * Rows under 24 hours old (86,400,000 ms) show the time format and older rows show the date
     * format. For example, 3 hours ago shows a time and 2 days ago shows a date. Future times give
     * a negative difference and count as recent. Unparseable input returns an empty string.
     */
    private String getShowTime(String old) {
        String showTime = "";
        try {
            Date time = Util.datetimeFormat.parse(old);
            Date now = new Date();
            if (now.getTime() - time.getTime() < 1000 * 60 * 60 * 24) {
                showTime = Util.timeFormat2.format(time);
            } else {
                showTime = Util.dateFormat2.format(time);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return showTime;
    }

    @Override
    public Filter getFilter() {
        // The filter is created once and keeps the list held at that moment as its source. Every
        // later query therefore starts from that list, not from the last filtered result.
        if (nameFilter == null)
            nameFilter = new NameFilter(list);
        return nameFilter;
    }

    private class NameFilter extends Filter {

        private List<SessionItemModel> original;

        public NameFilter(List<SessionItemModel> list) {
            original = list;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null or empty query restores the full source list.
            if (constraint == null || constraint.length() == 0) {
                results.values = original;
                results.count = original.size();
            }
            else {
                ArrayList<SessionItemModel> fList = new ArrayList<SessionItemModel>();
                for (SessionItemModel session : original) {
                    // Case-sensitive substring match on the user name. Every session needs a
                    // non-null user name, or this throws.
                    if (session.getUserName().contains(constraint)) {
                        fList.add(session);
                    }
                }
                results.values = fList;
                results.count = fList.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Swaps the adapter's list for the result. For an empty query, the result is the
            // source list object itself.
            list = (List<SessionItemModel>) results.values;
            notifyDataSetChanged();
        }
    }

    public interface photoClickListener {
        void onClick(int position);
    }
}

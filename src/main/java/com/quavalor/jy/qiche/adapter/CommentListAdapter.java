/*
 * Shows one item_comment row per comment in the FBaseAdapter list: an avatar loaded from the
 * server, the user name, the score, the creation time and the content. CommentsAdapter extends
 * this class and reuses this getView, adding only a constructor that keeps the caller's list.
 */
package com.quavalor.jy.qiche.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.models.CommentModel;
import com.squareup.picasso.Picasso;

/**
 * Customer comments: avatar, name, score, time and text.
 */
public class CommentListAdapter extends FBaseAdapter<CommentModel> {

    public CommentListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_comment, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CommentModel model = getItem(position);
        // The avatar path is appended to Constant.DOMAIN, and the default avatar shows while it
        // loads and if loading fails.
        Picasso.with(context).load(Constant.DOMAIN + model.getHead())
                .placeholder(R.mipmap.ic_default_user_avatar)
                .error(R.mipmap.ic_default_user_avatar)
                .into(holder.ivAvatar);
        holder.tvName.setText(model.getUsername());
        // The score is a format argument of the score2 string, so that resource sets how the score
        // reads.
        holder.tvScore.setText(context.getString(R.string.score2, model.getScore()));
        holder.tvTime.setText(model.getCreate_time());
        holder.tvContent.setText(model.getContent());
        return convertView;
    }

    /**
     * Holds the row's five views, found once per inflated row and kept in its tag for reuse.
     */
    static class ViewHolder {
        ImageView ivAvatar;
        TextView tvName, tvScore, tvTime, tvContent;

        ViewHolder(View v) {
            ivAvatar = (ImageView) v.findViewById(R.id.iv_comment_avatar);
            tvName = (TextView) v.findViewById(R.id.tv_comment_name);
            tvScore = (TextView) v.findViewById(R.id.tv_comment_score);
            tvTime = (TextView) v.findViewById(R.id.tv_comment_time);
            tvContent = (TextView) v.findViewById(R.id.tv_comment_content);
        }
    }
}

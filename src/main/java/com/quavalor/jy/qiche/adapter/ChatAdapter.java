/*
 * Renders a conversation from the FBaseAdapter list and picks the left or right row layout by
 * comparing each message's sender with the user's own id. Each row may show a time line, the
 * avatar for its side and one body view chosen by message type, with the other body views hidden.
 * The hosting screen supplies the two ids, the two avatar URLs and the click listeners through the
 * setters. The id and photo setters refresh the list but the listener setters do not, so listeners
 * should be set before rows are drawn. Picture and video taps are handled here by starting
 * activities from the adapter's context.
 */
package com.quavalor.jy.qiche.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.activity.ShowLargePicActivity;
import com.quavalor.jy.qiche.models.ChatMsgModel;
import com.quavalor.jy.qiche.view.chatmenu.FaceConversionUtil;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Chat rows: the peer's messages on the left (view type 0), the user's own on the right (type 1),
 * the same indexes ConsultantSessionActivity uses for voice_left / voice_right. Message types: 1
 * text, 2 picture, 3 voice, 4 video. Text and voice bubbles report taps and long presses to the
 * screen's listeners; pictures open the large-picture screen and videos the device's player.
 */
public class ChatAdapter extends FBaseAdapter<ChatMsgModel> {

    private static final int LEFT = 0;
    private static final int RIGHT = 1;
    /**
     * A time line is shown above a message sent more than five minutes after the one before it.
     */
    private static final long TIME_GAP = 5 * 60 * 1000;

    /**
     * Each of these arrays is indexed by side, LEFT 0 or RIGHT 1, so the row layout, its voice
     * view id and the idle voice icon always belong to the same side.
     */
    private final int[] layoutRes = {R.layout.item_chat_left, R.layout.item_chat_right};
    private final int[] voiceViewRes = {R.id.voice_left, R.id.voice_right};
    private final int[] voiceIconRes = {R.mipmap.ic_voice_left, R.mipmap.ic_voice_right};

    /**
     * Indexed by side: 0 the peer, 1 the user.
     */
    private final String[] uids = new String[2];
    /**
     * Avatar URLs indexed by side, the same way as uids, and read on every bind.
     */
    private final String[] photoUrls = new String[2];

    private View.OnClickListener avatarClickListener;
    private View.OnClickListener msgClickListener;
    private View.OnLongClickListener msgLongClickListener;

    public ChatAdapter(Context context) {
        super(context);
    }

    /**
     * isPeer true: id is the peer's account; false: the user's own.
     */
    public void setUid(String id, boolean isPeer) {
        uids[isPeer ? LEFT : RIGHT] = id;
        notifyDataSetChanged();
    }

    public void setUerPhotoUrl(String url, boolean isPeer) {
        photoUrls[isPeer ? LEFT : RIGHT] = url;
        notifyDataSetChanged();
    }

    public void setAvatarClickListener(View.OnClickListener listener) {
        avatarClickListener = listener;
    }

    public void setMsgClickListener(View.OnClickListener listener) {
        msgClickListener = listener;
    }

    public void setMsgLongClickListener(View.OnLongClickListener listener) {
        msgLongClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Only a sender id equal to uids[RIGHT] selects the right layout; any other id selects the
        // left one.
        return TextUtils.equals(getItem(position).getSendId(), uids[RIGHT]) ? RIGHT : LEFT;
    }

    @Override
    public int getViewTypeCount() {
        // With two view types the list recycles left rows only into left rows and right rows only
        // into right rows, so a reused holder always matches its layout and its voice view id.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int side = getItemViewType(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(layoutRes[side], parent, false);
            holder = new ViewHolder(convertView, voiceViewRes[side]);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ChatMsgModel model = getItem(position);

        // The first message always gets the time line; after that it shows only when the gap to
        // the previous message exceeds TIME_GAP. With times 1000000 and 1300001 the gap is 300001,
        // which is over 300000, so the line shows; a gap of exactly 300000 hides it.
        if (position == 0 || model.getMsgTime() - getItem(position - 1).getMsgTime() > TIME_GAP) {
            holder.tvTime.setVisibility(View.VISIBLE);
            holder.tvTime.setText(model.getTime());
        } else {
            holder.tvTime.setVisibility(View.GONE);
        }

        Picasso.with(context).load(photoUrls[side])
                .placeholder(R.mipmap.ic_default_user_avatar)
                .error(R.mipmap.ic_default_user_avatar)
                .into(holder.ivAvatar);
        holder.ivAvatar.setOnClickListener(avatarClickListener);

        // All four body views are hidden first because a recycled row may still show another
        // type's body, and the switch then reveals one of them. A message type outside 1 to 4
        // leaves only the time line and the avatar.
        holder.tvText.setVisibility(View.GONE);
        holder.ivPic.setVisibility(View.GONE);
        holder.llVoice.setVisibility(View.GONE);
        holder.flVideo.setVisibility(View.GONE);
        switch (model.getMsgType()) {
            case 1:
                holder.tvText.setVisibility(View.VISIBLE);
                holder.tvText.setText(FaceConversionUtil.getInstace().getExpressionString(context, model.getMsg()));
                holder.tvText.setOnClickListener(msgClickListener);
                holder.tvText.setOnLongClickListener(msgLongClickListener);
                break;
            case 2:
                holder.ivPic.setVisibility(View.VISIBLE);
                loadPicture(model, holder.ivPic);
                holder.ivPic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ShowLargePicActivity.class);
                        // A picture sent from this device opens from its local path; any other
                        // picture passes the large-picture screen the full image URL built from
                        // the server domain.
                        if (isLocalFile(model.getFilePath())) {
                            intent.putExtra("filepath", model.getFilePath());
                        } else {
                            intent.putExtra("url", Uri.parse(Constant.DOMAIN + model.getImg()));
                        }
                        context.startActivity(intent);
                    }
                });
                break;
            case 3:
                holder.llVoice.setVisibility(View.VISIBLE);
                // The screen swaps this for the playing animation and back.
                holder.voice.setBackgroundResource(voiceIconRes[side]);
                // The length is cast to int before the seconds mark is appended, so any fraction
                // is cut off.
                holder.tvVoiceLength.setText((int) model.getSeconds() + "\"");
                holder.llVoice.setOnClickListener(msgClickListener);
                holder.llVoice.setOnLongClickListener(msgLongClickListener);
                break;
            case 4:
                holder.flVideo.setVisibility(View.VISIBLE);
                loadPicture(model, holder.ivVideoThumb);
                holder.flVideo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        if (isLocalFile(model.getFilePath())) {
                            intent.setDataAndType(Uri.fromFile(new File(model.getFilePath())), "video/*");
                        } else {
                            intent.setDataAndType(Uri.parse(Constant.DOMAIN + model.getUrl()), "video/*");
                        }
                        context.startActivity(intent);
                    }
                });
                break;
        }
        return convertView;
    }

    /**
     * A message the user sent from this device still has its file; others show the server's
     * thumbnail.
     */
    private void loadPicture(ChatMsgModel model, ImageView target) {
        // Both pictures and video thumbnails go through this method. The local file is used
        // whenever isLocalFile finds it; otherwise the thumbnail path is appended to
        // Constant.DOMAIN.
        if (isLocalFile(model.getFilePath())) {
            Picasso.with(context).load(new File(model.getFilePath()))
                    .placeholder(R.drawable.loading_big_bg)
                    .error(R.drawable.loading_fail_big_bg)
                    .into(target);
        } else {
            Picasso.with(context).load(Constant.DOMAIN + model.getImgThumb())
                    .placeholder(R.drawable.loading_big_bg)
                    .error(R.drawable.loading_fail_big_bg)
                    .into(target);
        }
    }

    private boolean isLocalFile(String path) {
        // Checks both that a path was recorded and that the file is still on disk, so a deleted
        // local file falls back to the server copy.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    static class ViewHolder {
        TextView tvTime;
        ImageView ivAvatar;
        TextView tvText;
        ImageView ivPic;
        View llVoice;
        View voice;
        TextView tvVoiceLength;
        View flVideo;
        ImageView ivVideoThumb;

        /**
         * voiceId differs by side because the left and right layouts give the voice icon different
         * ids.
         */
        ViewHolder(View v, int voiceId) {
            tvTime = (TextView) v.findViewById(R.id.tv_chat_time);
            ivAvatar = (ImageView) v.findViewById(R.id.iv_chat_avatar);
            tvText = (TextView) v.findViewById(R.id.tv_chat_text);
            ivPic = (ImageView) v.findViewById(R.id.iv_chat_pic);
            llVoice = v.findViewById(R.id.ll_chat_voice);
            voice = v.findViewById(voiceId);
            tvVoiceLength = (TextView) v.findViewById(R.id.tv_voice_length);
            flVideo = v.findViewById(R.id.fl_chat_video);
            ivVideoThumb = (ImageView) v.findViewById(R.id.iv_video_thumb);
        }
    }
}

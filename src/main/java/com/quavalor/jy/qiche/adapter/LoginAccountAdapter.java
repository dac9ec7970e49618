/*
 * Shows previously used accounts in the login drop-down; each row has the account's avatar loaded
 * from the server and the account name. Clicking a row passes that row's AccountModel to the
 * OnItemClickListener given at construction. The rows themselves are supplied later through
 * FBaseAdapter.
 */
package com.quavalor.jy.qiche.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.db.sp.AccountListSp.AccountModel;
import com.squareup.picasso.Picasso;

/**
 * Accounts that logged in on this device, shown in the login screen's drop-down; tapping a row
 * hands its account to the listener.
 */
public class LoginAccountAdapter extends FBaseAdapter<AccountModel> {

    /**
     * May be null; clicks are then ignored.
     */
    private OnItemClickListener listener;

    public LoginAccountAdapter(Context context, OnItemClickListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_login_account, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final AccountModel model = getItem(position);
        holder.tvAccount.setText(model.getAccount());
        // The avatar path is appended to Constant.DOMAIN; the default avatar shows while loading
        // and when the load fails.
        Picasso.with(context).load(Constant.DOMAIN + model.getAvatar())
                .placeholder(R.mipmap.ic_default_user_avatar)
                .error(R.mipmap.ic_default_user_avatar)
                .into(holder.ivAvatar);
        // The listener is set on the whole row and rebound on every bind. After recycling, it
        // therefore refers to the model at the current position, not the row's first one.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(model);
                }
            }
        });
        return convertView;
    }

    static class ViewHolder {
        ImageView ivAvatar;
        TextView tvAccount;

        ViewHolder(View v) {
            ivAvatar = (ImageView) v.findViewById(R.id.iv_account_avatar);
            tvAccount = (TextView) v.findViewById(R.id.tv_account);
        }
    }

    /**
     * Receives the AccountModel of the tapped row; it is called on the UI thread from the row's
     * click handler.
     */
    public interface OnItemClickListener {
        void onItemClick(AccountModel model);
    }
}

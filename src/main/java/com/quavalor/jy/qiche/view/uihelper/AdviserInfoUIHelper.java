/*
 * Fills an adviser card inside a view that the caller supplies. Each setter looks up its child by
 * id, updates it only if found, and returns the found view or null. setAdviser stores the model
 * that the content click handler reads at tap time, so it may be called before or after
 * setAdviserContent. Tapping the content opens ConsultantInfoActivity with the adviser's staff id.
 * Tapping the phone number opens the dialer.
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
import com.quavalor.jy.qiche.activity.session.ConsultantInfoActivity;
import com.quavalor.jy.qiche.models.StaffModel;
import com.squareup.picasso.Picasso;

public class AdviserInfoUIHelper {

    private View view;
    private Context context;

    private StaffModel staffModel;

    public AdviserInfoUIHelper(Context context, View view) {
        this.context = context;
        this.view = view;
        // The whole card is made visible as soon as a helper is created.
        this.view.setVisibility(View.VISIBLE);
    }

    public TextView setTitle(String title) {
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_adviser_title);

        if (tvTitle != null) {
            tvTitle.setText(title);
        }

        return tvTitle;
    }

    /**
     * Sets the title row's click handler and reveals tv_change_adviser. This assumes
     * tv_change_adviser lies inside ll_adviser_title whenever that row exists.
     */
    public LinearLayout setOnClickChange(View.OnClickListener onClick) {
        LinearLayout llChange = (LinearLayout) view.findViewById(R.id.ll_adviser_title);

        if (llChange != null) {
            llChange.setOnClickListener(onClick);
            llChange.findViewById(R.id.tv_change_adviser).setVisibility(View.VISIBLE);
        }

        return llChange;
    }

    public void setAdviser(StaffModel staffModel) {
        this.staffModel = staffModel;
    }

    /**
     * visible is applied as given, such as View.VISIBLE or View.GONE. Each call installs a new
     * click handler in place of the previous one.
     */
    public LinearLayout setAdviserContent(int visible) {
        LinearLayout llAdviserVisible = (LinearLayout) view.findViewById(R.id.ll_adviser_content);

        if (llAdviserVisible != null) {
            llAdviserVisible.setVisibility(visible);
            llAdviserVisible.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Until setAdviser has been given a non-null model, a tap on the content does
                    // nothing.
                    if (staffModel != null) {
                        Intent intent = new Intent(context, ConsultantInfoActivity.class);
                        intent.putExtra("staff_id", staffModel.getStaff_id());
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
    public ImageView displayAvatar(Context context, String url) {
        ImageView ivAvatar = (ImageView) view.findViewById(R.id.iv_adviser_avatar);
        if (ivAvatar != null) {
            Picasso
                    .with(context)
                    .load(url)
                    .placeholder(R.mipmap.icon_loading)
                    .error(R.mipmap.icon_loading)
                    .into(ivAvatar);
        }

        return ivAvatar;
    }

    public TextView setName(String name) {
        TextView tvName = (TextView) view.findViewById(R.id.tv_adviser_name);

        if (tvName != null) {
            tvName.setText(name);
        }

        return tvName;
    }

    public TextView setScore(String score) {
        TextView tvScore = (TextView) view.findViewById(R.id.tv_adviser_score);

        if (tvScore != null) {
            tvScore.setText(score);
        }

        return tvScore;
    }

    public TextView setTel(final String tel) {
        TextView tvTel = (TextView) view.findViewById(R.id.tv_adviser_tel);

        if (tvTel != null) {
            // ORs the underline flag into the existing paint flags, so the flags already set are
            // kept.
            tvTel.getPaint().setFlags(tvTel.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG); //下划线
            tvTel.setText(tel);
            tvTel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL only opens the dialer with the number filled in; for tel "123"
                    // the URI is "tel:123". NEW_TASK lets startActivity work even when the stored
                    // context is not an Activity.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
        }

        return tvTel;
    }

}

/*
 * Builds a dialog showing a package offer: title, an image loaded from a URL, the name, a
 * struck-through old price, the new price and up to two buttons. Builder setters only store
 * values; create reads them once, inflates layout_packet, fills each view whose value is set and
 * hides each button whose text is missing. Button clicks are passed to the DialogInterface
 * listeners with the new dialog as argument.
 */
package com.quavalor.jy.qiche.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.R;
import com.squareup.picasso.Picasso;

public class PackedDialog extends Dialog {

    public PackedDialog(Context context) {
        super(context);
    }

    public PackedDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;

        /**
         * A path relative to Constant.DOMAIN rather than a full URL; create joins the two.
         */
        private String img_url;

        private String message1;
        private String message2;
        /**
         * message3 and message4 are read only when message3 is non-null, as the two arguments of
         * the new-price format string.
         */
        private String message3;
        private String message4;

        private String title;

        private String positiveButtonText;
        private String negativeButtonText;
        private View contentView;


        private DialogInterface.OnClickListener
                positiveButtonClickListener,
                negativeButtonClickListener;


        public Builder(Context context) {
            this.context = context;
        }

        public Builder setImgUrl(String message) {
            this.img_url = message;
            return this;
        }

        public Builder setMessage1(String message) {
            this.message1 = message;
            return this;
        }

        public Builder setMessage2(String message) {
            this.message2 = message;
            return this;
        }

        /**
         * Each call overwrites both prices, in this argument order.
         */
        public Builder setMessage3(String msg1, String msg2) {
            this.message3 = msg1;
            this.message4 = msg2;
            return this;
        }

        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * The text and the listener are stored together; a later call to either overload replaces
         * both.
         */
        public Builder setPositiveButton(int positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = (String) context
                    .getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = (String) context
                    .getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        @SuppressLint("Override")
        public PackedDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // 设置主题和样式
            final PackedDialog dialog = new PackedDialog(context, R.style.myDialog);
            View layout = inflater.inflate(R.layout.layout_packet, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            //设置标题
            ((TextView) layout.findViewById(R.id.tv_adviser_title)).setText(title);

            // set the confirm button
            if (positiveButtonText != null) {
                ((TextView) layout.findViewById(R.id.positiveButton))
                        .setText(positiveButtonText);
                // If the button has text but no listener, it is shown and a click on it does
                // nothing here.
                if (positiveButtonClickListener != null) {
                    ((TextView) layout.findViewById(R.id.positiveButton))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // -1 equals DialogInterface.BUTTON_POSITIVE. The dialog is not
                                    // dismissed here, so the listener must dismiss it if needed.
                                    positiveButtonClickListener.onClick(
                                            dialog, -1);
                                }
                            });
                }
            } else {
                // if no confirm button just set the visibility to GONE
                layout.findViewById(R.id.positiveButton).setVisibility(
                        View.GONE);
            }
            // set the cancel button (if setNegativeButton no call,the button will hidden)
            if (negativeButtonText != null) {
                ((TextView) layout.findViewById(R.id.negativeButton))
                        .setText(negativeButtonText);
                if (negativeButtonClickListener != null) {
                    ((TextView) layout.findViewById(R.id.negativeButton))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // -2 equals DialogInterface.BUTTON_NEGATIVE. As with the
                                    // positive button, dismissing the dialog is left to the
                                    // listener.
                                    negativeButtonClickListener.onClick(
                                            dialog, -2);
                                }
                            });
                }
            } else {
                // if no negative button just set the visibility to GONE
                layout.findViewById(R.id.negativeButton).setVisibility(
                        View.GONE);
            }

            //设置内容
            if (img_url != null) {
                ImageView iv = ((ImageView) layout.findViewById(R.id.iv_packet));
                // For example, an img_url of "pics/a.jpg" loads DOMAIN followed directly by
                // "pics/a.jpg". No separator is added, so the path must supply any slash the
                // domain lacks.
                String url = Constant.DOMAIN + img_url;
                // Picasso shows the loading drawable until the download finishes and swaps in the
                // failure drawable if it fails. With no img_url the layout's own image stays.
                Picasso.with(context).load(url).placeholder(R.drawable.loading_big_bg).error(R.drawable.loading_fail_big_bg).into(iv);
            }
            // Each text view is filled only when its value was set; unset ones keep the layout's
            // text.
            if (message1 != null) {
                ((TextView) layout.findViewById(R.id.tv_packet_name)).setText(message1);
            }
            if (message2 != null) {
                TextView tv = (TextView) layout.findViewById(R.id.tv_packet_old_price);
                // Strike-through is added to the TextView's other paint flags.
                tv.setPaintFlags(tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                // The old price is inserted into the format_guide_price string rather than shown
                // as it is.
                tv.setText(context.getResources().getString(R.string.format_guide_price,message2));
            }
            if (message3 != null) {
                TextView tv = (TextView) layout.findViewById(R.id.tv_packet_new_price);
                // message4 is used only here, as the second format argument, and is passed even
                // when it is null.
                tv.setText(context.getResources().getString(R.string.format_packet_price,message3,message4));
            }

            dialog.setContentView(layout);
            return dialog;
        }
    }


}

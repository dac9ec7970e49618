/*
 * Builds the car pick-up agreement dialog. The Builder collects the HTML body, button labels and
 * click listeners. create() inflates the layout into a new dialog, fills it in, and hides any
 * button that has no label. A button without a listener dismisses the dialog, while a button with
 * one leaves dismissing to that listener.
 */
package com.quavalor.jy.qiche.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavalor.jy.qiche.R;

/**
 * 提车协议对话框：显示 HTML 协议正文，带同意/不同意两个按钮
 */
public class PickCarAgreementDialog extends Dialog {

    public PickCarAgreementDialog(Context context) {
        super(context);
    }

    public PickCarAgreementDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Each setter returns the Builder so calls can be chained before create(). Fields left null
     * mean no body text or a hidden button.
     */
    public static class Builder {
        private Context context;
        private String content;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * 协议正文（HTML）
         */
        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        /**
         * Takes a string resource id and resolves it at once through the Context.
         */
        public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = context.getString(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = context.getString(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public PickCarAgreementDialog create() {
            // Declared final so the click listeners below can pass this dialog to the callbacks or
            // dismiss it.
            final PickCarAgreementDialog dialog = new PickCarAgreementDialog(context, R.style.myDialog);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_pick_car_agreement, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Only the agree/disagree buttons close it.
            dialog.setCancelable(false);

            ((TextView) layout.findViewById(R.id.tv_agreement_title)).setText(R.string.pick_car_agreement_title);
            // Html.fromHtml turns the HTML tags into styled text. Without content, the body keeps
            // the text the layout defines.
            if (content != null) {
                ((TextView) layout.findViewById(R.id.tv_agreement_content)).setText(Html.fromHtml(content));
            }

            TextView positiveButton = (TextView) layout.findViewById(R.id.tv_agreement_positive);
            if (positiveButtonText != null) {
                positiveButton.setText(positiveButtonText);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A supplied listener replaces the default close: it receives the dialog
                        // with BUTTON_POSITIVE and must dismiss it itself if needed.
                        if (positiveButtonClickListener != null) {
                            positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
            } else {
                // GONE also removes the button's space from the layout.
                positiveButton.setVisibility(View.GONE);
            }

            TextView negativeButton = (TextView) layout.findViewById(R.id.tv_agreement_negative);
            if (negativeButtonText != null) {
                negativeButton.setText(negativeButtonText);
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same rule as the positive button, with BUTTON_NEGATIVE as the button
                        // code.
                        if (negativeButtonClickListener != null) {
                            negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
            } else {
                // With no negative label the button is dropped, leaving the positive one as the
                // only way to close the dialog.
                negativeButton.setVisibility(View.GONE);
            }
            return dialog;
        }
    }
}

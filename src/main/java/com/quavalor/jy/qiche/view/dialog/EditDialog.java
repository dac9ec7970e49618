/*
 * Builds a dialog with an optional title, one text field and up to two text buttons from the
 * dialog_edit layout. The Builder collects the title, button labels and listeners; createView then
 * inflates the layout, wires the views and returns the dialog without showing it. The caller shows
 * it and later reads the entry through getContent.
 */
package com.quavalor.jy.qiche.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quavalor.jy.qiche.R;

/**
 * 带标题和一个输入框的对话框（如输入车辆里程），输入内容由 getContent 取得
 */
public class EditDialog extends Dialog {

    private EditText etContent;

    public EditDialog(Context context) {
        super(context);
    }

    public EditDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * 输入框内容（去掉首尾空白）
     */
    public String getContent() {
        // A dialog made with the constructors instead of the Builder has no field, so an empty
        // string is returned.
        return etContent == null ? "" : etContent.getText().toString().trim();
    }

    public static class Builder {
        private Context context;
        private String title;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * The label is a string resource id, resolved right away through the builder's context.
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

        /**
         * The button listeners decide themselves whether to dismiss (e.g. an empty entry keeps it open).
         */
        public EditDialog createView() {
            // Uses the myDialog style; the layout is added at full width and content height.
            final EditDialog dialog = new EditDialog(context, R.style.myDialog);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_edit, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The nested Builder may set the dialog's private field directly, and getContent later
            // reads it.
            dialog.etContent = (EditText) layout.findViewById(R.id.et_edit_dialog_content);

            TextView tvTitle = (TextView) layout.findViewById(R.id.tv_edit_dialog_title);
            // A null title hides the title view so no empty row is left.
            if (title != null) {
                tvTitle.setText(title);
            } else {
                tvTitle.setVisibility(View.GONE);
            }

            TextView positiveButton = (TextView) layout.findViewById(R.id.tv_edit_dialog_positive);
            // A button is only shown when its label was set; with a label but no listener, a tap
            // just dismisses the dialog.
            if (positiveButtonText != null) {
                positiveButton.setText(positiveButtonText);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener receives the dialog itself with BUTTON_POSITIVE, so it can
                        // cast it back to read getContent.
                        if (positiveButtonClickListener != null) {
                            positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
            } else {
                positiveButton.setVisibility(View.GONE);
            }

            TextView negativeButton = (TextView) layout.findViewById(R.id.tv_edit_dialog_negative);
            // Same rules as the positive button, reporting BUTTON_NEGATIVE.
            if (negativeButtonText != null) {
                negativeButton.setText(negativeButtonText);
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (negativeButtonClickListener != null) {
                            negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
            } else {
                negativeButton.setVisibility(View.GONE);
            }
            return dialog;
        }
    }
}

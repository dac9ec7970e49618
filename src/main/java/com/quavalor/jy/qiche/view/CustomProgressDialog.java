/*
 * Progress dialog with a spinner and a message, using the progressDialog style and its own layout.
 * The message view is looked up in the constructor, so setMessage works before or after show().
 */
package com.quavalor.jy.qiche.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.quavalor.jy.qiche.R;

/**
 * 转圈加提示文字的进度对话框
 */
public class CustomProgressDialog extends Dialog {

    private TextView tvMessage;

    public CustomProgressDialog(Context context) {
        super(context, R.style.progressDialog);
        setContentView(R.layout.dialog_custom_progress);
        tvMessage = (TextView) findViewById(R.id.tv_custom_progress_message);
    }

    public void setMessage(String message) {
        tvMessage.setText(message);
    }
}

/*
 * Static factories for two non-cancelable dialogs: a loading dialog built from dialog_progress
 * with an optional message, and an alert with a message and a single confirm button. Both are
 * returned unshown, so the caller must show them. Because back presses cannot cancel them, the
 * caller must also dismiss them or rely on the confirm button.
 */
package com.quavalor.jy.qiche.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavalor.jy.qiche.R;

/**
 * 对话框工具
 */
public class DialogUtils {

    /**
     * 初始化Loading对话框
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.dialog_view);
        TextView tipTextView = (TextView) view.findViewById(R.id.tipTextView);

        // A null or empty message hides the text entirely with GONE, so no blank line takes up
        // space under the progress content.
        if (TextUtils.isEmpty(msg)) {
            tipTextView.setVisibility(View.GONE);
        } else {
            tipTextView.setText(msg);
        }

        Dialog loadingDialog = new Dialog(context, R.style.progressDialog);
        loadingDialog.setCancelable(false);
        // Only the dialog_view LinearLayout taken from the inflated view becomes the content,
        // stretched to fill the dialog window.
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        return loadingDialog;
    }

    public static Dialog createOrderCompleteDialog(Context context, String msg, DialogInterface.OnClickListener onOkClick) {
        // onOkClick runs when the confirm button is pressed, and AlertDialog then closes itself.
        Dialog dialog = new AlertDialog.Builder(context).setMessage(msg).setPositiveButton(R.string.confirm, onOkClick).create();
        dialog.setCancelable(false);
        return dialog;
    }
}

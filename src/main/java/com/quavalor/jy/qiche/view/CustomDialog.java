/*
 * Builds a keyboard dialog, anchored to the bottom, whose keys come from a string array shown in a
 * grid. Builder collects the key strings and a KeyboardListener, then createDialog hands both to a
 * KeyboardAdapter. Both setters must therefore run before createDialog to take effect.
 */
package com.quavalor.jy.qiche.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;

import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.adapter.KeyboardAdapter;
import com.quavalor.jy.qiche.interfaces.KeyboardListener;

public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String[] letters;
        private GridView mGridView;
        private KeyboardListener mKeyboardListener;
        private KeyboardAdapter mAdapter;
        private CustomDialog dialog;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String[] data) {
            letters = data;
            return this;
        }

        public Builder setKeyboardListener(KeyboardListener listener) {
            mKeyboardListener = listener;
            return this;
        }

        /**
         * Each call builds a new dialog, grid and adapter from the current fields and overwrites
         * the builder's references to them.
         */
        public CustomDialog createDialog() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // 设置主题和样式
            dialog = new CustomDialog(context, R.style.myDialog);
            View layout = inflater.inflate(R.layout.dialog_keyboards, null);
            mGridView = (GridView) layout.findViewById(R.id.gridview);
            // The adapter gets letters and the listener as they are at this moment; later setter
            // calls do not reach this dialog.
            mAdapter = new KeyboardAdapter(context, letters,mKeyboardListener);

            mGridView.setAdapter(mAdapter);
            // Content fills the width of the window, and its height wraps the grid.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.BOTTOM|Gravity.FILL_HORIZONTAL);//设置Dialog靠底部并水平铺满
            lp.x = 0; // 新位置X坐标
            lp.y = 0; // 新位置Y坐标
            // The changed attributes take effect only once they are written back with
            // setAttributes.
            dialogWindow.setAttributes(lp);

            return dialog;
        }

    }
}

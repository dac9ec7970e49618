/*
 * Every overload ends in the three-argument showToast, which cancels the Toast held in the static
 * field before it makes and shows a new one.
 */
package com.quavalor.jy.qiche.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 全局只保留一个 Toast，新的提示替换正在显示的提示，不排队
 */
public class CustomToast {

    private static Toast toast;

    public static void showToast(Context context, String text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, int resId) {
        if (context == null) {
            return;
        }
        showToast(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String text, int duration) {
        // 页面已关闭（如 fragment 的 getActivity() 为 null）时不再提示
        if (context == null) {
            return;
        }
        if (toast != null) {
            toast.cancel();
        }
        // The application context is used so the static field does not keep a closed page alive.
        toast = Toast.makeText(context.getApplicationContext(), text, duration);
        toast.show();
    }
}

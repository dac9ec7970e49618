/*
 * Two small helpers that read from a Context: the app's own version name from the package manager,
 * and the screen width in pixels from the display metrics.
 */
package com.quavalor.jy.qiche.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class CommonUtils {

    /**
     * 当前版本名；取不到时为 ""
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}

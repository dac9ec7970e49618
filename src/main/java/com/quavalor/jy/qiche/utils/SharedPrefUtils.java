/*
 * Stores and reads app settings as key-value pairs in one private SharedPreferences file named
 * "config". Each call opens that file through the given Context, so callers need only a Context
 * and a key. Every setter writes through apply().
 */
package com.quavalor.jy.qiche.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用配置（账号、密码、用户类型、首次启动等）保存在同一个 SharedPreferences 文件中
 */
public class SharedPrefUtils {

    private static final String SP_NAME = "config";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void setString(Context context, String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after already sees the new value.
        getSp(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return getSp(context).getString(key, defValue);
    }

    public static void setInt(Context context, String key, int value) {
        getSp(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getSp(context).getInt(key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        getSp(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getSp(context).getBoolean(key, defValue);
    }
}

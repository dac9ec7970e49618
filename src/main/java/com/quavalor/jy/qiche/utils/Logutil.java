/*
 * Writes info-level log messages under one fixed tag used across the app.
 */
package com.quavalor.jy.qiche.utils;

import android.util.Log;

public class Logutil {

    private static final String TAG = "jyqc";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}

/*
 * Holds one process-wide Context in a static field; getContext returns null until setContext has
 * been called.
 */
package com.quavalor.jy.qiche;

import android.content.Context;

public class Grobal {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        Grobal.context = context;
    }
}

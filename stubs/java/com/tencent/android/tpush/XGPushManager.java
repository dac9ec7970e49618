// Stand-in for the Tencent XG push SDK, which no registry serves. There is no push service to
// register with, so a registration fails the way one that cannot reach the service would; messages
// reach the app only when something broadcasts them to its XGPushBaseReceiver.
package com.tencent.android.tpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class XGPushManager {

    private static final String TAG = "XGPushManager";

    /** Error code given to onFail: the push service could not be reached. */
    public static final int ERROR_SERVICE_UNREACHABLE = -502;

    public static void registerPush(Context context, String account) {
        registerPush(context, account, null);
    }

    /** The callback hears onFail on the main thread, after the caller has returned. */
    public static void registerPush(Context context, final String account, final XGIOperateCallback callback) {
        Log.d(TAG, "registerPush: account = " + account + ", no push service to register with");
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFail(account, ERROR_SERVICE_UNREACHABLE, "无法连接推送服务");
            }
        });
    }

    public static void unregisterPush(Context context) {
        Log.d(TAG, "unregisterPush");
    }
}

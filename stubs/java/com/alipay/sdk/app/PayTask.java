// Stand-in for the Alipay SDK's PayTask, which no registry serves. No payment can be made, so
// every payment ends as one the user cancelled.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Blocks in the real SDK, so callers run it off the main thread; here it answers at once. */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}

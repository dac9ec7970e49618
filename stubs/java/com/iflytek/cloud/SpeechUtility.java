// Stand-in for the iFlytek speech SDK's SpeechUtility, which no registry serves. It only keeps the
// parameters it was created with; no speech service is reached.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    private static SpeechUtility utility;

    private final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    /** @param params "key=value" pairs separated by commas, e.g. "appid=..." */
    public static synchronized SpeechUtility createUtility(Context context, String params) {
        utility = new SpeechUtility(params);
        return utility;
    }
}

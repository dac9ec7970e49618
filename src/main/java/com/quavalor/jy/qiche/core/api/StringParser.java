/*
 * Turns one HTTP outcome into one ApiResult callback, tagged with flag so a shared listener can
 * tell requests apart. Transport failures become code -4 and empty bodies become -5. Unparsable
 * JSON or a missing integer c becomes -6. A c of 0 gives onApiSuccess with the whole object, and
 * any other c gives onApiFailure. With a null listener, every outcome is dropped.
 */
package com.quavalor.jy.qiche.core.api;

import android.content.Intent;
import android.text.TextUtils;

import com.quavalor.jy.qiche.Grobal;
import com.quavalor.jy.qiche.core.http.OkHttp;
import com.quavalor.jy.qiche.utils.Logutil;
import com.tencent.android.tpush.XGPushManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: StringParser.java
 */
public class StringParser implements OkHttp.OnHttpListener {

    private String flag;
    private ApiResult listener;

    /**
     * 数据解析器
     *
     * @param flag     http请求标识符
     * @param listener 数据回调接口
     */
    public StringParser(String flag, ApiResult listener) {
        this.flag = flag;
        this.listener = listener;
    }

    @Override
    public void onHttpFailure(int code, String error) {
        if (listener != null) {
            Logutil.i(code + "-" + error);
            String msg = "无法连接服务器请检查你的网络";
            listener.onApiFailure(flag, -4, msg);
        }
    }

    @Override
    public void onHttpSuccess(int code, String result) {
        if (listener != null) {
            try {
                if (TextUtils.isEmpty(result)) {
                    listener.onApiFailure(flag, -5, "数据为空");
                    return;
                }
                JSONObject jsonObject = new JSONObject(result);
                int c = jsonObject.getInt("c");
                if (c == 0) {
                    listener.onApiSuccess(flag, jsonObject);
                } else {
                    // Also unregisters push and broadcasts the login action with the flag as an
                    // extra. It then falls through, so the caller still receives onApiFailure with
                    // 40004.
                    if (c == 40004) {
                        Intent intent = new Intent("com.quavalor.jy.qiche.ACTION_LOGIN");
                        intent.putExtra("api", flag);
                        XGPushManager.unregisterPush(Grobal.getContext());
                        Grobal.getContext().sendBroadcast(intent);
                    }
                    String m = jsonObject.optString("m");
                    // Prefers the server message m; for example {"c":500} with no m reports the
                    // message "500".
                    listener.onApiFailure(flag, c, !TextUtils.isEmpty(m) ? m : String.valueOf(c));
                }
            } catch (JSONException e) {
                listener.onApiFailure(flag, -6, "数据解析失败");
                e.printStackTrace();
            }
        }
    }
}

/*
 * Shows the body of one store message as HTML in a WebView. onCreate sets the layout, initBase
 * reads the message id from the launching intent, and initView requests the detail from
 * UserApiImpl with this activity as the ApiResult callback. The reply arrives later in
 * onApiSuccess, whose "desc" field is loaded into the WebView.
 */
package com.quavalor.jy.qiche.activity.user;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.BaseActivity;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.UserApiImpl;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageDetailActivity extends BaseActivity implements ApiResult {

    private static final String TAG = "MessageListActivity";
    private int msgId;
    private WebView webview;
    private String msgContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        initBase();
        initView();
    }

    private void initBase() {
        context = this;
        showTitleView(R.string.title_activity_message_detail);
        showBackView();
        showStatusView();
        // If the intent carries no "msgId" extra, message 1 is requested.
        msgId = getIntent().getIntExtra("msgId",1);
    }

    private void initView() {
        webview = (WebView) findViewById(R.id.webview);
        // Must run after initBase, because msgId is read there; the WebView must also be found
        // first, since the reply writes into it.
        UserApiImpl.getDefault().userGetStoreMsgDetail(msgId,this);
    }

    @Override
    public void onApiSuccess(String flag, JSONObject result) {
        switch (flag) {
            case "/get_store_msg_desc":
                try {
                    msgContent = result.getString("desc");
                    Log.d(TAG, "onApiSuccess.msgContent = " + msgContent);
                    if (msgContent != null) {
                        // Using Constant.DOMAIN as the base URL lets relative links and images
                        // inside the HTML resolve against that domain; the null last argument is
                        // the history URL.
                        webview.loadDataWithBaseURL(Constant.DOMAIN, msgContent, "text/html","UTF-8",null);
                    }
                } catch (JSONException e) {
                    // getString throws when "desc" is absent, so nothing is loaded and the page
                    // stays blank.
                    e.printStackTrace();

                }
                break;
        }
    }

    @Override
    public void onApiFailure(String flag, int code, String error) {
        // Failures are only logged; the WebView stays empty.
        Log.d(TAG, "onApiFailure.error = " + error);
    }
}

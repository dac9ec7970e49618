// Stand-in for the Tencent XG push SDK, which no registry serves: the receiver the push service
// broadcasts to. onReceive turns the broadcast into a call of one of the callbacks below. The
// actions and extras are public so whatever plays the push service (a test, a debug tool) can
// send a message the same way:
//   new Intent(ACTION_PUSH_MESSAGE).putExtra(EXTRA_CONTENT, "...").putExtra(EXTRA_CUSTOM_CONTENT, "{...}")
//   new Intent(ACTION_FEEDBACK).putExtra(EXTRA_FEEDBACK_TYPE, FEEDBACK_REGISTER).putExtra(EXTRA_ERROR_CODE, 0) ...
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    /** A pass-through message: EXTRA_CONTENT and EXTRA_CUSTOM_CONTENT → onTextMessage. */
    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    /** The result of an operation or a notification event; EXTRA_FEEDBACK_TYPE says which. */
    public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

    public static final String EXTRA_CONTENT = "content";
    /** A JSON string chosen by the sender. */
    public static final String EXTRA_CUSTOM_CONTENT = "custom_content";
    /** One of the FEEDBACK_* values (int). */
    public static final String EXTRA_FEEDBACK_TYPE = "feedback_type";
    /** int, 0 = success. */
    public static final String EXTRA_ERROR_CODE = "error_code";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_TAG_NAME = "tag_name";
    /** long, for FEEDBACK_NOTIFACTION_CLICKED: 0 = opened, 2 = cleared. */
    public static final String EXTRA_ACTION_TYPE = "action_type";

    public static final int FEEDBACK_REGISTER = 1;
    public static final int FEEDBACK_UNREGISTER = 2;
    public static final int FEEDBACK_SET_TAG = 3;
    public static final int FEEDBACK_DELETE_TAG = 4;
    public static final int FEEDBACK_NOTIFACTION_CLICKED = 5;
    public static final int FEEDBACK_NOTIFACTION_SHOWED = 6;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_PUSH_MESSAGE.equals(action)) {
            onTextMessage(context, new XGPushTextMessage(intent.getStringExtra(EXTRA_CONTENT),
                    intent.getStringExtra(EXTRA_CUSTOM_CONTENT)));
        } else if (ACTION_FEEDBACK.equals(action)) {
            int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
            switch (intent.getIntExtra(EXTRA_FEEDBACK_TYPE, 0)) {
                case FEEDBACK_REGISTER:
                    onRegisterResult(context, errorCode, new XGPushRegisterResult(intent.getStringExtra(EXTRA_TOKEN)));
                    break;
                case FEEDBACK_UNREGISTER:
                    onUnregisterResult(context, errorCode);
                    break;
                case FEEDBACK_SET_TAG:
                    onSetTagResult(context, errorCode, intent.getStringExtra(EXTRA_TAG_NAME));
                    break;
                case FEEDBACK_DELETE_TAG:
                    onDeleteTagResult(context, errorCode, intent.getStringExtra(EXTRA_TAG_NAME));
                    break;
                case FEEDBACK_NOTIFACTION_CLICKED:
                    onNotifactionClickedResult(context, new XGPushClickedResult(
                            intent.getLongExtra(EXTRA_ACTION_TYPE, 0L), intent.getStringExtra(EXTRA_CUSTOM_CONTENT)));
                    break;
                case FEEDBACK_NOTIFACTION_SHOWED:
                    onNotifactionShowedResult(context, new XGPushShowedResult());
                    break;
            }
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult message);
}

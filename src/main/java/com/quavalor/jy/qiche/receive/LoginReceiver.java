/*
 * Reacts to the login broadcast by clearing the stored user and restarting MainActivity in a new,
 * cleared task with an "error" extra of 1. Broadcasts whose "api" extra is one of three listed
 * paths are ignored.
 */
package com.quavalor.jy.qiche.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quavalor.jy.qiche.activity.MainActivity;
import com.quavalor.jy.qiche.core.manager.UserManager;

public class LoginReceiver extends BroadcastReceiver {

    public static final String ACTION_LOGIN = "com.quavalor.jy.qiche.ACTION_LOGIN";
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ACTION_LOGIN)) {
            String api = intent.getStringExtra("api");
            // These three paths return before anything is logged, so the user is not cleared for
            // them.
            if ("/logout".equals(api) || "/user_home".equals(api) || "/get_user_desc".equals(api)){
                return;
            }
            Log.i("LoginReceiver", api);
            UserManager.getInstance().clear();
            Intent intent1 = new Intent(context, MainActivity.class);
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent1.putExtra("error", 1);
            context.startActivity(intent1);
        }
    }
}

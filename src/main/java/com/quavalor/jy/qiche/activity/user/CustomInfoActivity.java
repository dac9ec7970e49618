/*
 * Shows another chat user's profile for the account passed in the "account" extra. initData calls
 * SessionManager and shows the cached entry at once if one exists. It then starts a background
 * thread that re-reads the cache five times, 200 ms apart, to pick up data that arrives later. The
 * thread finally posts a message to handler, so the last refresh runs updateUserInfo on the main
 * thread.
 */
package com.quavalor.jy.qiche.activity.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavalor.jy.qiche.BaseActivity;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.activity.session.SessionManager;
import com.quavalor.jy.qiche.models.ChatUserModel;

public class CustomInfoActivity extends BaseActivity {

    private static final String TAG = "CustomInfoActivity";
    private TextView myName;
    private TextView myEmail;
    private TextView myPhone;
    private TextView myGender;
    private TextView myBirthday;
    private TextView myAddress;
    private TextView myIdentityCard;
    private ImageView headPhoto;
    private String account;
    private ChatUserModel user;
    /**
     * The what-code of the message the polling thread posts once polling ends.
     */
    private final int UPDATE_USER_INFO_MSG = 0x0100;

    /**
     * Created on the main thread, so handleMessage runs there and may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == UPDATE_USER_INFO_MSG) {
                updateUserInfo();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_info);
        initBase();
        initView();
        initData();
    }

    private void initBase() {
        context = this;
        showTitleView(R.string.title_activity_custom_info);
        showBackView();
        showStatusView();
    }

    private void initView() {
        myName = (TextView) findViewById(R.id.my_name);
        myEmail = (TextView) findViewById(R.id.my_email);
        myGender = (TextView) findViewById(R.id.my_gender);
        myBirthday = (TextView) findViewById(R.id.my_birthday);
    }

    private void initData() {
        account = getIntent().getStringExtra("account");
        // Without an account nothing is loaded and the fields keep their layout defaults.
        if (account == null) {
            Log.e(TAG, "initData.account = " + account);
        } else {
            SessionManager.getInstance().getChatUserInfo(account, 1);
            user = SessionManager.getInstance().getChatUserInfoByMap(account);
            Log.d(TAG, "initData.user = " + user);
            if (user != null) {

                updateUserInfo();
            }

            // Each polling thread keeps its own counter.
            new Thread() {
                @Override
                public void run() {
                    int count = 0;
                    //最多5次，间隔200ms
                    while (count++ < 5) {
                        try {
                            Thread.sleep(200);

                            user = SessionManager.getInstance().getChatUserInfoByMap(account);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    Log.d(TAG, "run.user = " + user);
                    // Posted even when user is still null; updateUserInfo then leaves the views as
                    // they are.
                    handler.sendEmptyMessage(UPDATE_USER_INFO_MSG);
                }
            }.start();
        }
    }

    private void updateUserInfo() {
        Log.d(TAG, "updateUserInfo.user = " + user);
        if (user != null) {
            myName.setText(user.getUsername());
            myEmail.setText(user.getEmail());
            // "1" shows 男; any other value, null included, shows 女.
            myGender.setText("1".equals(user.getSex()) ? "男" : "女");
            myBirthday.setText(user.getBirthday());
        }
    }


}

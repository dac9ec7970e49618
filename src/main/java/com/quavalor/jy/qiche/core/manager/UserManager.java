/*
 * Keeps the logged-in user's state in one shared instance and wraps the user API calls. Each
 * action method calls UserApiImpl with an ApiResult callback. On success the JSON result is parsed
 * with Gson into LoginModel or UserInfo, the fields are updated, and then the caller's
 * OnActionListener is told. On failure the code and message pass straight through to the listener.
 * getUserInfo has to succeed before setUserInfo can send a profile loaded from the server, and
 * clear() resets the fields locally without any API call.
 */
package com.quavalor.jy.qiche.core.manager;

import android.content.Context;

import com.google.gson.Gson;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.UserApiImpl;
import com.quavalor.jy.qiche.core.listener.OnActionListener;
import com.quavalor.jy.qiche.models.LoginModel;
import com.quavalor.jy.qiche.models.UserInfo;
import com.quavalor.jy.qiche.utils.SharedPrefUtils;

import org.json.JSONObject;

/**
 * 用户数据管理
 */
public class UserManager {

    private static final String TAG = "UserManager";

    /**
     * Created eagerly when the class loads, so getInstance normally returns this object.
     */
    private static UserManager instance = new UserManager();

    private UserApiImpl userApi;
    private int userId;
    /**
     * Starts at 1 and goes back to 1 in clear(); of the API methods, only login overwrites it.
     */
    private int userType = 1;
    /**
     * Cached profile; null until getUserInfo succeeds or getUser creates an empty one.
     */
    private UserInfo userInfo;
    private String headUrl;

    private UserManager() {
        userApi = new UserApiImpl();
    }

    /**
     * Returns the shared instance, creating it first if the field is null.
     */
    public static UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    /**
     * Logs in with account and password. On success it stores the id and type from the response
     * before calling onActionSuccess, so getUserId and getUserType are already current inside that
     * callback.
     */
    public void login(final String account, final String pwd, final OnActionListener onActionListener) {

        userApi.login(account, pwd, new ApiResult() {

            @Override
            public void onApiSuccess(String flag, JSONObject result) {
                Gson gson = new Gson();
                LoginModel model = gson.fromJson(result.toString(), LoginModel.class);
                userId = model.getId();
                userType = model.getType();
                onActionListener.onActionSuccess();
            }

            @Override
            public void onApiFailure(String flag, int code, String msg) {
                onActionListener.onActionFailure(code, msg);
            }
        });

    }

    /**
     * Logs out on the server. On success only userId is reset to 0; userType and userInfo keep
     * their values until clear() is called.
     */
    public void logout(final OnActionListener onActionListener) {

        userApi.logout(new ApiResult() {

            @Override
            public void onApiSuccess(String flag, JSONObject result) {
                Gson gson = new Gson();
                LoginModel model = gson.fromJson(result.toString(), LoginModel.class);
                userId = 0;
                onActionListener.onActionSuccess();
            }

            @Override
            public void onApiFailure(String flag, int code, String msg) {
                onActionListener.onActionFailure(code, msg);
            }
        });

    }

    /**
     * Registers an account with nickname, password and verification code. On success it sets
     * userId from the response but leaves userType unchanged.
     */
    public void register(final String account, final String nick, final String pwd, final String vcode, final OnActionListener onActionListener) {

        userApi.register(account, nick, pwd, vcode, new ApiResult() {

            @Override
            public void onApiSuccess(String flag, JSONObject result) {
                Gson gson = new Gson();
                LoginModel model = gson.fromJson(result.toString(), LoginModel.class);
                userId = model.getId();
                onActionListener.onActionSuccess();
            }

            @Override
            public void onApiFailure(String flag, int code, String msg) {
                onActionListener.onActionFailure(code, msg);
            }
        });

    }

    
    /**
     * Fetches the profile and replaces the cached userInfo with the parsed result before notifying
     * the listener.
     */
    public void getUserInfo(final OnActionListener onActionListener) {
        
        userApi.getUserInfo(new ApiResult() {
            @Override
            public void onApiSuccess(String flag, JSONObject result) {
                Gson gson = new Gson();
                userInfo = gson.fromJson(result.toString(), UserInfo.class);
                onActionListener.onActionSuccess();
            }

            @Override
            public void onApiFailure(String flag, int code, String msg) {
                onActionListener.onActionFailure(code, msg);
            }
        });
    }

    /**
     * Sends the cached userInfo to the server. The response body is not read, so the local copy
     * stays as it was.
     */
    public void setUserInfo(final OnActionListener onActionListener) {

        userApi.setUserInfo(userInfo, new ApiResult() {
            @Override
            public void onApiSuccess(String flag, JSONObject result) {
                onActionListener.onActionSuccess();
            }

            @Override
            public void onApiFailure(String flag, int code, String msg) {
                onActionListener.onActionFailure(code, msg);
            }
        });
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Never returns null: when nothing is cached it creates and keeps an empty UserInfo, so edits
     * made to the returned object are what setUserInfo later sends.
     */
    public UserInfo getUser() {
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        return userInfo;
    }

    public int getUserType() {
        return userType;
    }

    /**
     * 获取员工的职位
     */
    public int getStaffRole() {

        // Returns 0 while no profile is cached.
        return userInfo != null ? userInfo.getStaff_type() : 0;
    }

    /**
     * 是否为用户
     */
    public boolean isCustom(Context context) {
        // Reads the stored "type" preference, not the userType field. A missing value reads as 0,
        // so this stays false until 1 has been saved under that key.
        return 1 == SharedPrefUtils.getInt(context, "type", 0);
    }

    /**
     * Resets id, type and profile to their defaults without contacting the server.
     */
    public void clear() {

        userId = 0;
        userType = 1;
        userInfo = null;
    }
}

package com.quavalor.jy.qiche.activity.session;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavalor.jy.qiche.YPQCApplication;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.CommonApiImpl;
import com.quavalor.jy.qiche.core.manager.UserManager;
import com.quavalor.jy.qiche.db.DataHelper;
import com.quavalor.jy.qiche.models.ChatMsgModel;
import com.quavalor.jy.qiche.models.ChatUserModel;
import com.quavalor.jy.qiche.models.MsgModel;
import com.quavalor.jy.qiche.models.SessionItemModel;
import com.quavalor.jy.qiche.utils.SharedPrefUtils;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps chat users by account in userMap and one session entry per conversation partner in
 * sessionMap. Both are backed by the ORMLite user and chat tables.
 */
public class SessionManager {
    private static final String TAG = "SessionManager";
    private static SessionManager mInstance = null;
    private String chatPerson = null;
    private String uid;
    private String sendId;
    private Map<String, ChatUserModel> userMap = new HashMap<>();
    //保存与每个用户的指定信息
    private Map<String, SessionItemModel> sessionMap = new HashMap<>();

    /**
     * uid is the current user's mobile at creation time. The user cache is loaded from the DB
     * right away.
     */
    SessionManager() {
        uid = UserManager.getInstance().getUser().getMobile();
        getChatUserFromDB();
    }

    public static SessionManager getInstance() {
        if (mInstance == null) {
            synchronized (SessionManager.class) {
                mInstance = new SessionManager();
            }
        }
        return mInstance;
    }

    public void setChatPerson(String chatPerson) {
        this.chatPerson = chatPerson;
    }

    public String getChatPerson() {
        return chatPerson;
    }

    /**
     * Only drops the instance. Stored rows stay, and the next getInstance reloads uid and the user
     * cache.
     */
    public void clearData() {
        synchronized (SessionManager.class) {
            mInstance = null;
        }
    }

    public void setUserMap(ChatUserModel user) {
        userMap.put(user.getAccount(
        ), user);
    }

    public int getUnreadMsgNum() {
        List<ChatMsgModel> unreadMsgList = null;
        try {
            unreadMsgList = YPQCApplication.getDataHelper().getChatDao().queryBuilder().where()
                    .eq("isRead", false).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Counts isRead=false rows across all conversations.
        return unreadMsgList.size();
    }

    public void getUnreadMsg(final Context context) {
        CommonApiImpl.getDefault().getUnreadMsg(new ApiResult() {
            @Override
            public void onApiSuccess(String flag, JSONObject result) {
                try {
                    List<MsgModel> unreadMsgList = new Gson().fromJson(result.getString("d"),
                            new TypeToken<List<MsgModel>>() {}.getType());
                    Log.d(TAG, "onApiSuccess.unreadMsgList = " + unreadMsgList);
                    // uid from the constructor may be null. It then falls back to the stored
                    // "account", or "" if that is absent too.
                    if(uid == null) {
                        uid = SharedPrefUtils.getString(context,"account","");
                    }
                    Log.d(TAG, "onApiSuccess.uid = " + uid);
                    writeUnreadMsgToDB(context, unreadMsgList, uid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onApiFailure(String flag, int code, String error) {
                Log.d(TAG, "onApiFailure.error = " + error);
            }
        });
    }

    @Deprecated
    public void getHistoryMsgFromServer(final Context context,String id,String time,int num) {
        CommonApiImpl.getDefault().getHistoryMsg(id, time, num, new ApiResult() {
            @Override
            public void onApiSuccess(String flag, JSONObject result) {
                try {
                    List<MsgModel> historyMsgList = new Gson().fromJson(result.getString("d"),
                            new TypeToken<List<MsgModel>>() {}.getType());
                    Log.d(TAG, "onApiSuccess." + " from " + sendId
                            + " historyMsgList = " + historyMsgList);
                    writeUnreadMsgToDB(context, historyMsgList, uid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onApiFailure(String flag, int code, String error) {
                Log.d(TAG, "onApiFailure.error = " + error);
            }
        });
    }

    public void getChatUserInfo(String account, int type) {
        Log.d(TAG, "getChatUserInfo() called with: account = ["
                + account + "], type = [" + type + "]");
        CommonApiImpl.getDefault().getChatUserInfo(account, type, new ApiResult() {
            @Override
            public void onApiSuccess(String flag, JSONObject result) {
                try {
                    ChatUserModel charUser = new Gson().fromJson(result.getString("d"),
                            ChatUserModel.class);
                    Log.d(TAG, "onApiSuccess.charUser = " + charUser);
                    // The fetched user replaces any cached entry and is persisted. It then patches
                    // an existing session item so an open list shows the new name and avatar.
                    userMap.put(charUser.getAccount(),charUser);
                    writeChatUserToDB(charUser);
                    updateSessionItemAvtar(charUser);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onApiFailure(String flag, int code, String error) {
                Log.d(TAG, "onApiFailure.error = "+error);
            }
        });
    }

    private void updateSessionItemAvtar(ChatUserModel charUser) {
        Log.d(TAG, "updateSessionItemAvtar.charUser = " + charUser);
        String account = charUser.getAccount();
        if(sessionMap != null) {
            SessionItemModel sessionItemModel = sessionMap.get(account);
            if(sessionItemModel != null) {
                sessionItemModel.setAvatar(charUser.getHead());
                sessionItemModel.setUserName(charUser.getUsername());
            }
        }
    }

    /**
     * Copies name and avatar from userMap into every session. Sessions whose user is not cached
     * keep their current values.
     */
    private void updateSessionListAvtar() {
        if(sessionMap.size() == 0) {
            return;
        } else {
            Iterator<SessionItemModel> iterator = sessionMap.values().iterator();
            while (iterator.hasNext()) {
                SessionItemModel sessionItemModel = iterator.next();
                String account = sessionItemModel.getAccount();
                ChatUserModel charUser = userMap.get(account);
                Log.d(TAG, "updateSessionListAvtar.account = " +
                        account + " charUser = " + charUser);
                if(charUser != null) {
                    sessionItemModel.setAvatar(charUser.getHead());
                    sessionItemModel.setUserName(charUser.getUsername());
                }
            }
        }
    }

    public ChatUserModel getChatUserInfoByMap(String account) {
        return getChatUserInfoByMap(account,false);
    }

    /**
     * Returns the cached user at once, possibly null. On a miss, or when updateNow is set, a fetch
     * starts and its result reaches userMap and sessionMap later. A current user type of 2
     * requests type 1, and any other type requests 2.
     */
    public ChatUserModel getChatUserInfoByMap(String account,boolean updateNow) {
        Log.d(TAG, "getChatUserInfoByMap.account = " + account);
        ChatUserModel chatUser = userMap.get(account);
        if (chatUser == null || updateNow) {
            int charUserType = 2 == UserManager.getInstance().getUserType() ?
                    1: 2;
            getChatUserInfo(account, charUserType);
        }
        return chatUser;
    }

    /**
     * Returns the messages sent to or from fid, ordered by msgId ascending. Each unread one is
     * marked read and written back, so opening a conversation clears its unread rows. Counts
     * already in sessionMap are not changed here.
     */
    public List<ChatMsgModel> getUserMsgFromDB2(Context context,String fid) {
        Log.d(TAG, "getUserMsgFromDB2.fid = " + fid);
        List<ChatMsgModel> tmpList = null;
        try {
            tmpList = YPQCApplication.getDataHelper(context)
                    .getChatDao().queryBuilder().orderBy("msgId", true).where()
                    .eq("sendId", fid).or().eq("recvId", fid).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if(tmpList == null) {
            return null;
        } else {
            ChatMsgModel msgModel;
            for (int i = tmpList.size() - 1; i >= 0 ; i--) {
                msgModel = tmpList.get(i);
                if(!msgModel.isRead()) {
                    msgModel.setRead(true);
                    writeNewMsgToDB(context, msgModel);
                }
            }
            return tmpList;
        }
    }

    /**
     * The user row and cache entries are removed before the messages. Returns the number of
     * message rows deleted, or 0 on an SQL error even if the user part already succeeded.
     */
    public int deleteUserMsgFromDB(Context context, String fid) {
        try {
            DeleteBuilder<ChatUserModel,String> deleteUserBuilder =
                    YPQCApplication.getDataHelper(context).getUserDao().deleteBuilder();
            deleteUserBuilder.where().eq("account",fid);
            deleteUserBuilder.delete();
            userMap.remove(fid);
            sessionMap.remove(fid);

            DeleteBuilder<ChatMsgModel,String> deleteMsgBuilder =
                    YPQCApplication.getDataHelper(context).getChatDao().deleteBuilder();
            deleteMsgBuilder.where().eq("sendId", fid).or().eq("recvId", fid);
            return deleteMsgBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * The partner of each message is the side that is not uid. Messages where uid is neither side
     * are skipped. Each session keeps the newest message and counts unread ones. Messages from A
     * at times 5, 9 and 7, two of them unread, give a last time of 9 and an unread count of 2. On
     * equal times the first message seen stays, because the check is a strict >.
     */
    public Map<String, SessionItemModel> getSessionListFromDB(Context context,String uid) {
        Map<String, SessionItemModel> tmpMap = new HashMap<>();
        List<ChatMsgModel> localList = null;
        try {
            localList = YPQCApplication.getDataHelper(context).getChatDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "getSessionListFromDB.localList.size = " + localList.size());
        Log.d(TAG, "getSessionListFromDB.localList = " + localList);
        if(localList != null) {
            for (ChatMsgModel msgModel : localList) {
                String fid = null;
                if(uid.equals(msgModel.getRecvId())) {
                    fid = msgModel.getSendId();
                } else if(uid.equals(msgModel.getSendId())) {
                    fid = msgModel.getRecvId();
                }
                if(fid != null) {
                    if(tmpMap.get(fid) == null) {
                        SessionItemModel sessionItem = new SessionItemModel(fid);
                        // An uncached partner triggers a fetch. The item gets its name and avatar
                        // later through updateSessionItemAvtar.
                        ChatUserModel model = getChatUserInfoByMap(fid);
                        if(model != null) {
                            sessionItem.setAvatar(model.getHead());
                            sessionItem.setUserName(model.getUsername());
                        }
                        sessionItem.setMsgInfo(msgModel);
                        if(!msgModel.isRead()) {
                            sessionItem.increaseUnreadCount();
                        }
                        tmpMap.put(fid, sessionItem);
                    } else {
                        SessionItemModel sessionItem = tmpMap.get(fid);
                        if(!msgModel.isRead()) {
                            sessionItem.increaseUnreadCount();
                        }
                        if(msgModel.getMsgTime() > sessionItem.getLastMsg().getMsgTime()) {
                            sessionItem.setMsgInfo(msgModel);
                       }
                    }

                }
            }
        }
        // Replaces the whole session map, then refills names and avatars from userMap.
        sessionMap = tmpMap;
        updateSessionListAvtar();
        return sessionMap;
    }

    /**
     * Rebuilds userMap from the DB. For duplicate accounts the last row wins.
     */
    public void getChatUserFromDB() {
        Map<String, ChatUserModel> tmpMap = new HashMap<>();
        List<ChatUserModel> userList = null;
        try {
            userList = YPQCApplication.getDataHelper().getUserDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if(userList != null) {
            for (ChatUserModel userModel : userList) {
                tmpMap.put(userModel.getAccount(),userModel);
            }
        }
        userMap = tmpMap;
    }

    /**
     * Sessions are keyed by the message's sender id. Unread and newest-message rules match
     * getSessionListFromDB.
     */
    public Map<String, SessionItemModel> updateSessionList(Context context,
                                                           ChatMsgModel msgModel,String uid) {
        Log.d(TAG, "updateSessionList() : msgModel = [" + msgModel + "], uid = [" + uid + "]");
        String fid = msgModel.getSendId();
        if(sessionMap == null) {
            sessionMap = getSessionListFromDB(context,uid);
            if(sessionMap == null) {
                return null;
            }
        }
        SessionItemModel sessionItem = sessionMap.get(fid);
        if(sessionItem == null) {
            sessionItem = new SessionItemModel(fid);
            ChatUserModel model = getChatUserInfoByMap(fid);
            if(model != null) {
                sessionItem.setAvatar(model.getHead());
                sessionItem.setUserName(model.getUsername());
            }
            sessionItem.setMsgInfo(msgModel);
            if(!msgModel.isRead()) {
                sessionItem.increaseUnreadCount();
            }
            sessionMap.put(fid,sessionItem);
        } else {
            if(!msgModel.isRead()) {
                sessionItem.increaseUnreadCount();
            }
            if(msgModel.getMsgTime() > sessionItem.getLastMsg().getMsgTime()) {
                sessionItem.setMsgInfo(msgModel);
            }
        }
        return sessionMap;
    }

    public void writeHistoryMsgToDB(Context context,List<MsgModel> msgList,String fid,String uid) {
        for (MsgModel msgModel : msgList){
            ChatMsgModel chatMsgModel = new ChatMsgModel(msgModel,fid,uid);
            writeNewMsgToDB(context, chatMsgModel);
        }
    }

    /**
     * Messages whose msgId is already stored are skipped. Otherwise createOrUpdate would write
     * them as unread again and reset rows already marked read. Sender info is requested so the
     * session can show a name.
     */
    public void writeUnreadMsgToDB(Context context,List<MsgModel> msgList,String recdId) {
        List<ChatMsgModel> tmpList = null;
        for (MsgModel msgModel : msgList){
            Log.d(TAG, "writeUnreadMsgToDB.msgId = " + msgModel.getMsg_id());
            try {
                tmpList = YPQCApplication.getDataHelper(context).getChatDao()
                        .queryBuilder().where().eq("msgId",msgModel.getMsg_id()).query();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "writeUnreadMsgToDB.tmpList = " + tmpList);
            if(tmpList != null && tmpList.size() != 0) {
                continue;
            }
            ChatMsgModel chatMsgModel = new ChatMsgModel(msgModel,recdId,false);
            getChatUserInfoByMap(msgModel.getId());
            writeNewMsgToDB(context,chatMsgModel);
        }
    }

    /**
     * createOrUpdate inserts a new row or replaces the one with the same DAO id. SQL errors are
     * only logged.
     */
    public void writeNewMsgToDB(Context context,ChatMsgModel msgModel) {
        DataHelper dataHelper = YPQCApplication.getDataHelper(context);
        try {
            dataHelper.getChatDao().createOrUpdate(msgModel);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void writeChatUserToDB(ChatUserModel userModel) {
        DataHelper dataHelper = YPQCApplication.getDataHelper();
        try {
            dataHelper.getUserDao().createOrUpdate(userModel);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}

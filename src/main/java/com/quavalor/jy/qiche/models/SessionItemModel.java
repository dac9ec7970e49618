package com.quavalor.jy.qiche.models;

/**
 * One row of the session list: the peer's account, name and avatar, the newest message of the
 * conversation and how many of its messages are unread.
 */
public class SessionItemModel {

    private String account;
    private String userName;
    private String avatar;
    private ChatMsgModel lastMsg;
    private int unreadCount;

    public SessionItemModel(String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Makes msgInfo the conversation's newest message; the row's text and time come from it.
     */
    public void setMsgInfo(ChatMsgModel msgInfo) {
        this.lastMsg = msgInfo;
    }

    public ChatMsgModel getLastMsg() {
        return lastMsg;
    }

    public String getMsgText() {
        return lastMsg != null ? lastMsg.getMsg() : null;
    }

    public String getTime() {
        return lastMsg != null ? lastMsg.getTime() : null;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void increaseUnreadCount() {
        unreadCount++;
    }

    @Override
    public String toString() {
        return "SessionItemModel{account='" + account + "', userName='" + userName + "', unreadCount=" + unreadCount + "}";
    }
}

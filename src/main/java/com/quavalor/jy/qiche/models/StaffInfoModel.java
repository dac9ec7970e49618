/*
 * Read-only profile of an adviser: name, avatar, phone, score, signature, the store's name, and
 * the number of comments received.
 */
package com.quavalor.jy.qiche.models;

/**
 * An adviser's profile on the consultant and comment pages.
 */
public class StaffInfoModel {

    private String name;
    private String avatar;
    private String phone;
    /**
     * score is kept as text while comment_num is an int, so any arithmetic on the score needs
     * parsing first.
     */
    private String score;
    private String signature;
    private String store_name;
    private int comment_num;

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getPhone() {
        return phone;
    }

    public String getScore() {
        return score;
    }

    public String getSignature() {
        return signature;
    }

    public String getStore_name() {
        return store_name;
    }

    public int getComment_num() {
        return comment_num;
    }
}

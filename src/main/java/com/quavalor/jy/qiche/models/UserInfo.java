/*
 * Holds the logged-in user's profile as the server returns it. The personal fields have setters,
 * so an edit can be written back into this object, while store and staff_type have getters only
 * and keep their parsed values.
 */
package com.quavalor.jy.qiche.models;

/**
 * The logged-in user's profile (/get_user_desc). mobile is the account and the chat id. For staff,
 * store is the store's name and staff_type the role (0..8).
 */
public class UserInfo {

    private String mobile;
    private String username;
    private String head;
    /**
     * Sex and birthday are text, and no format or range check is made on them here.
     */
    private String sex;
    private String birthday;
    private String email;
    private String signature;
    private String store;
    /**
     * Defaults to 0 when never filled, which is also the lowest role in the 0..8 range, so a
     * missing value and role 0 cannot be told apart.
     */
    private int staff_type;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getStore() {
        return store;
    }

    public int getStaff_type() {
        return staff_type;
    }
}

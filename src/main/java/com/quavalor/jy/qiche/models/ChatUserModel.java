package com.quavalor.jy.qiche.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 聊天对象: the person at the other end of a chat, cached in the user table by account (mobile).
 * For staff, id is the staff id; for customers, car_id is their default car.
 */
@DatabaseTable
public class ChatUserModel {

    @DatabaseField(id = true)
    private String account;
    @DatabaseField
    private String username;
    @DatabaseField
    private String head;
    @DatabaseField
    private int id;
    @DatabaseField
    private int car_id;
    /**
     * "1" male, "2" female.
     */
    @DatabaseField
    private String sex;
    @DatabaseField
    private String email;
    @DatabaseField
    private String birthday;

    public ChatUserModel() {
    }

    public String getAccount() {
        return account;
    }

    public String getUsername() {
        return username;
    }

    public String getHead() {
        return head;
    }

    public int getId() {
        return id;
    }

    public int getCar_id() {
        return car_id;
    }

    public String getSex() {
        return sex;
    }

    public String getEmail() {
        return email;
    }

    public String getBirthday() {
        return birthday;
    }

    @Override
    public String toString() {
        return "ChatUserModel{account='" + account + "', username='" + username + "', id=" + id + "}";
    }
}

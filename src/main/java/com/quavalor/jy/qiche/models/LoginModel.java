package com.quavalor.jy.qiche.models;

/**
 * Flat reply of /login and /register: the user's id and type (1 customer, 2 staff).
 */
public class LoginModel extends ApiModel {

    private int id;
    private int type;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }
}

package com.quavalor.jy.qiche.models;

/**
 * The customer of an order, as order details send it. Staff call or chat with them through phone.
 */
public class UserModel {

    private String phone;

    public String getPhone() {
        return phone;
    }
}

package com.quavalor.jy.qiche.models;

/**
 * The reply envelope every endpoint answers with: c is the result code (0 = success, others are
 * Constant.API_RETURN_CODE values) and m the message. Replies read flat into one model extend it.
 */
public class ApiModel {

    private int c;
    private String m;

    public int getC() {
        return c;
    }

    public String getM() {
        return m;
    }
}

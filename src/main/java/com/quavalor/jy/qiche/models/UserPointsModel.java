/*
 * Holds one points record: a creation time kept as an unparsed string, an int integral value and a
 * description. With no toString of its own, printing it shows only the class name and hash code.
 */
package com.quavalor.jy.qiche.models;

/**
 * 积分
 */
public class UserPointsModel {

    private String create_time;
    private int integral;
    private String desc;

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getCreate_time() {
        return create_time;
    }

    public int getIntegral() {
        return integral;
    }

    public String getDesc() {
        return desc;
    }


}

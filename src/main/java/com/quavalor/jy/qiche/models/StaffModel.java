package com.quavalor.jy.qiche.models;

/**
 * 服务顾问. The server sends the staff id as both id and staff_id with the same value. The
 * adviser picker hands back staff_id only, so a picked adviser has staff_id set and id 0.
 */
public class StaffModel {

    private int id;
    private int staff_id;
    private String name;
    private String avatar;
    /**
     * Also the staff member's chat account.
     */
    private String phone;
    private String score;

    public int getId() {
        return id;
    }

    public int getStaff_id() {
        return staff_id;
    }

    public void setStaff_id(int staff_id) {
        this.staff_id = staff_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    /**
     * Forgets the adviser, e.g. when the store changes; the screens then show no adviser.
     */
    public void clear() {
        id = 0;
        staff_id = 0;
        name = null;
        avatar = null;
        phone = null;
        score = null;
    }
}

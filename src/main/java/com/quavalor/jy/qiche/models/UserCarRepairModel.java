/*
 * Holds a car repair order as a mutable bean with getters, setters and a one-line toString, and
 * values are stored exactly as set. It carries no price or list fields. Unset ints read 0 and
 * unset strings read null.
 */
package com.quavalor.jy.qiche.models;

public class UserCarRepairModel {

    private String desc;
    private int status;
    private String store_name;
    private String staff_name;
    /**
     * mileage is an int, so it holds whole numbers only. Nothing bounds it, and negatives are
     * accepted.
     */
    private int mileage;
    private int store_id;
    private String order_no;
    /**
     * order_quantum is kept as a string, so any parsing of its value happens outside this class.
     */
    private String order_quantum;
    private String staff_phone;
    private int staff_id;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStore_name(String store_name) {
        this.store_name = store_name;
    }

    public void setStaff_name(String staff_name) {
        this.staff_name = staff_name;
    }

    public void setMileage(int mileage) {
        this.mileage = mileage;
    }

    public void setStore_id(int store_id) {
        this.store_id = store_id;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public void setOrder_quantum(String order_quantum) {
        this.order_quantum = order_quantum;
    }

    public void setStaff_phone(String staff_phone) {
        this.staff_phone = staff_phone;
    }

    public void setStaff_id(int staff_id) {
        this.staff_id = staff_id;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getStatus() {
        return status;
    }

    public String getStore_name() {
        return store_name;
    }

    public String getStaff_name() {
        return staff_name;
    }

    public int getMileage() {
        return mileage;
    }

    public int getStore_id() {
        return store_id;
    }

    public String getOrder_no() {
        return order_no;
    }

    public String getOrder_quantum() {
        return order_quantum;
    }

    public String getStaff_phone() {
        return staff_phone;
    }

    public int getStaff_id() {
        return staff_id;
    }

    public String getDesc() {
        return desc;
    }

    @Override
    public String toString() {
        // Fields are written in declaration order, so a fresh instance yields
        // UserCarRepairModel{desc='null', status=0, store_name='null', and so on, with ints
        // unquoted.
        final StringBuffer sb = new StringBuffer("UserCarRepairModel{");
        sb.append("desc='").append(desc).append('\'');
        sb.append(", status=").append(status);
        sb.append(", store_name='").append(store_name).append('\'');
        sb.append(", staff_name='").append(staff_name).append('\'');
        sb.append(", mileage=").append(mileage);
        sb.append(", store_id=").append(store_id);
        sb.append(", order_no='").append(order_no).append('\'');
        sb.append(", order_quantum='").append(order_quantum).append('\'');
        sb.append(", staff_phone='").append(staff_phone).append('\'');
        sb.append(", staff_id=").append(staff_id);
        sb.append('}');
        return sb.toString();
    }
}

/*
 * Holds a new-car order as a mutable bean: identifiers, staff and store details, image paths and
 * several money values, each with a plain getter and setter. Every money field, including earnest
 * and real_price, is a String, so the class never compares or sums prices, and callers parse them
 * when needed. Unset ints read 0 and unset strings read null, so a car_id or store_id of 0 may
 * mean the value was never set. toString writes a one-line summary.
 */
package com.quavalor.jy.qiche.models;

/**
 * 新车
 */
public class UserNewCarOrderModel {

    private int car_id;
    private int status;
    private int store_id;
    private String staff_name;
    private String order_no;
    private String color;
    private String pay_money;
    /**
     * earnest is stored apart from pay_money and real_price. Nothing here derives one from another
     * or checks how they relate.
     */
    private String earnest;
    /**
     * thumb and img are stored independently, and setting img does not fill thumb.
     */
    private String thumb;
    private String img;
    private String title;
    private String pay_method;
    private String staff_phone;
    private String store_name;
    /**
     * guide_price and promote_price are kept exactly as given, and no rule here holds
     * promote_price at or below guide_price.
     */
    private String guide_price;
    private String promote_price;
    private int staff_id;
    private String real_price;

    public String getEarnest() {
        return earnest;
    }

    public void setEarnest(String earnest) {
        this.earnest = earnest;
    }

    public String getReal_price() {
        return real_price;
    }

    public void setReal_price(String real_price) {
        this.real_price = real_price;
    }

    public int getStaff_id() {
        return staff_id;
    }

    public void setStaff_id(int staff_id) {
        this.staff_id = staff_id;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStaff_name(String staff_name) {
        this.staff_name = staff_name;
    }

    public void setStore_id(int store_id) {
        this.store_id = store_id;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setPay_money(String pay_money) {
        this.pay_money = pay_money;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPay_method(String pay_method) {
        this.pay_method = pay_method;
    }

    public void setStaff_phone(String staff_phone) {
        this.staff_phone = staff_phone;
    }

    public void setStore_name(String store_name) {
        this.store_name = store_name;
    }

    public void setGuide_price(String guide_price) {
        this.guide_price = guide_price;
    }

    public void setCar_id(int car_id) {
        this.car_id = car_id;
    }

    public void setPromote_price(String promote_price) {
        this.promote_price = promote_price;
    }

    public int getStatus() {
        return status;
    }

    public String getStaff_name() {
        return staff_name;
    }

    public int getStore_id() {
        return store_id;
    }

    public String getOrder_no() {
        return order_no;
    }

    public String getColor() {
        return color;
    }

    public String getPay_money() {
        return pay_money;
    }

    public String getThumb() {
        return thumb;
    }

    public String getImg() {
        return img;
    }

    public String getTitle() {
        return title;
    }

    public String getPay_method() {
        return pay_method;
    }

    public String getStaff_phone() {
        return staff_phone;
    }

    public String getStore_name() {
        return store_name;
    }

    public String getGuide_price() {
        return guide_price;
    }

    public int getCar_id() {
        return car_id;
    }

    public String getPromote_price() {
        return promote_price;
    }

    @Override
    public String toString() {
        // The output starts with car_id, an unquoted int. Each string follows in single quotes, so
        // a null string appears as 'null'.
        final StringBuffer sb = new StringBuffer("UserNewCarOrderModel{");
        sb.append("car_id=").append(car_id);
        sb.append(", status=").append(status);
        sb.append(", store_id=").append(store_id);
        sb.append(", staff_name='").append(staff_name).append('\'');
        sb.append(", order_no='").append(order_no).append('\'');
        sb.append(", color='").append(color).append('\'');
        sb.append(", pay_money='").append(pay_money).append('\'');
        sb.append(", thumb='").append(thumb).append('\'');
        sb.append(", img='").append(img).append('\'');
        sb.append(", title='").append(title).append('\'');
        sb.append(", pay_method='").append(pay_method).append('\'');
        sb.append(", staff_phone='").append(staff_phone).append('\'');
        sb.append(", store_name='").append(store_name).append('\'');
        sb.append(", guide_price='").append(guide_price).append('\'');
        sb.append(", promote_price='").append(promote_price).append('\'');
        sb.append('}');
        return sb.toString();
    }
}

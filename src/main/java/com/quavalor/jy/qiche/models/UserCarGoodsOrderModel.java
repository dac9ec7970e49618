/*
 * Holds one order for a car-goods item as a mutable bean, with a plain getter and setter for each
 * private field and a toString that writes the fields on one line. Nothing is validated or
 * derived. Money values are kept as strings, so no arithmetic or rounding happens here, and a
 * caller that compares or sums them must parse them first. Unset fields keep Java defaults: 0 for
 * ints and null for strings.
 */
package com.quavalor.jy.qiche.models;

/**
 * 汽车用品订单
 */
public class UserCarGoodsOrderModel {

    private String banner;
    /**
     * status is a plain int with no meaning defined here, and any value, including a negative one,
     * is stored unchanged.
     */
    private int status;
    private String staff_name;
    private String order_no;
    /**
     * storeId is camel case while most fields here use underscores, so its accessors are
     * getStoreId and setStoreId rather than store_id forms.
     */
    private int storeId;
    private int staff_id;
    /**
     * promote_price, pay_money and guide_price accept any string; null and the empty string are
     * both stored as given and stay distinct.
     */
    private String promote_price;
    private String pay_money;
    private int goods_id;
    private String banner_thumb;
    private String staff_phone;
    private String store_name;
    private String guide_price;
    private String pay_method;
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStaff_name(String staff_name) {
        this.staff_name = staff_name;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public void setStoreId(int storeId) {
        this.storeId = storeId;
    }

    public void setStaff_id(int staff_id) {
        this.staff_id = staff_id;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public void setPromote_price(String promote_price) {
        this.promote_price = promote_price;
    }

    public void setPay_money(String pay_money) {
        this.pay_money = pay_money;
    }

    public void setGoods_id(int goods_id) {
        this.goods_id = goods_id;
    }

    public void setBanner_thumb(String banner_thumb) {
        this.banner_thumb = banner_thumb;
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

    public void setPay_method(String pay_method) {
        this.pay_method = pay_method;
    }

    public int getStatus() {
        return status;
    }

    public String getStaff_name() {
        return staff_name;
    }

    public String getOrder_no() {
        return order_no;
    }

    public int getStoreId() {
        return storeId;
    }

    public int getStaff_id() {
        return staff_id;
    }

    public String getBanner() {
        return banner;
    }

    public String getPromote_price() {
        return promote_price;
    }

    public String getPay_money() {
        return pay_money;
    }

    public int getGoods_id() {
        return goods_id;
    }

    public String getBanner_thumb() {
        return banner_thumb;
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

    public String getPay_method() {
        return pay_method;
    }

    @Override
    public String toString() {
        // The buffer is local to this call. On a fresh instance the result begins
        // UserCarGoodsOrderModel{banner='null', status=0, because a null String is appended as the
        // four letters null.
        final StringBuffer sb = new StringBuffer("UserCarGoodsOrderModel{");
        sb.append("banner='").append(banner).append('\'');
        // Int fields are written bare and string fields inside single quotes, so a stored null
        // prints as 'null' and looks the same as the text null.
        sb.append(", status=").append(status);
        sb.append(", staff_name='").append(staff_name).append('\'');
        sb.append(", order_no='").append(order_no).append('\'');
        sb.append(", storeId=").append(storeId);
        sb.append(", staff_id=").append(staff_id);
        sb.append(", promote_price='").append(promote_price).append('\'');
        sb.append(", pay_money='").append(pay_money).append('\'');
        sb.append(", goods_id=").append(goods_id);
        sb.append(", banner_thumb='").append(banner_thumb).append('\'');
        sb.append(", staff_phone='").append(staff_phone).append('\'');
        sb.append(", store_name='").append(store_name).append('\'');
        sb.append(", guide_price='").append(guide_price).append('\'');
        sb.append(", pay_method='").append(pay_method).append('\'');
        sb.append('}');
        return sb.toString();
    }
}

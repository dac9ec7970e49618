/*
 * Holds one points-exchange order: the goods with title, description and images, an integral
 * value, a city, and staff and store details. Every member is a plain getter or setter with no
 * checks, and toString writes the fields on one line. The integral value is an int, so it holds
 * whole numbers only.
 */
package com.quavalor.jy.qiche.models;

/**
 * 积分兑换
 */
public class UserPointsGoodsOrderModel {

    private String banner;
    private int status;
    private String staff_name;
    private String order_no;
    /**
     * storeId is camel case here, as in UserCarGoodsOrderModel, while the other order models use
     * store_id, so code reading store ids across models needs both accessor spellings.
     */
    private int storeId;
    /**
     * integral accepts any int, including zero and negatives, and nothing here bounds it.
     */
    private int integral;
    private String desc;
    private String city;
    private int staff_id;
    private int goods_id;
    private String title;
    private String banner_thumb;
    private String staff_phone;
    private String store_name;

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

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setStaff_id(int staff_id) {
        this.staff_id = staff_id;
    }

    public void setGoods_id(int goods_id) {
        this.goods_id = goods_id;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public int getIntegral() {
        return integral;
    }

    public String getBanner() {
        return banner;
    }

    public String getDesc() {
        return desc;
    }

    public String getCity() {
        return city;
    }

    public int getStaff_id() {
        return staff_id;
    }

    public int getGoods_id() {
        return goods_id;
    }

    public String getTitle() {
        return title;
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

    @Override
    public String toString() {
        // Fields are written in declaration order. A fresh instance gives
        // UserPointsGoodsOrderModel{banner='null', status=0, with strings quoted and ints bare.
        final StringBuffer sb = new StringBuffer("UserPointsGoodsOrderModel{");
        sb.append("banner='").append(banner).append('\'');
        sb.append(", status=").append(status);
        sb.append(", staff_name='").append(staff_name).append('\'');
        sb.append(", order_no='").append(order_no).append('\'');
        sb.append(", storeId=").append(storeId);
        sb.append(", integral=").append(integral);
        sb.append(", desc='").append(desc).append('\'');
        sb.append(", city='").append(city).append('\'');
        sb.append(", staff_id=").append(staff_id);
        sb.append(", goods_id=").append(goods_id);
        sb.append(", title='").append(title).append('\'');
        sb.append(", banner_thumb='").append(banner_thumb).append('\'');
        sb.append(", staff_phone='").append(staff_phone).append('\'');
        sb.append(", store_name='").append(store_name).append('\'');
        sb.append('}');
        return sb.toString();
    }
}

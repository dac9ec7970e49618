/*
 * Holds an insurance order: flat order fields plus a list of ItemsEntity entries, each carrying
 * only an id and a name. setItems stores the caller's list reference and getItems returns it, so
 * both sides see later changes, and a null list stays null. toString joins the flat fields and the
 * list into one line without checking any value.
 */
package com.quavalor.jy.qiche.models;

import java.util.List;

public class UserInsuranceOrderModel {

    private String brand;
    private int status;
    private String store_name;
    private String staff_name;
    private String order_no;
    private String staff_phone;
    private int staff_id;
    /**
     * company and brand are free strings that are stored unchecked, and either may be null.
     */
    private String company;
    private int store_id;

    /**
     * items may be null or empty, so callers should check it before iterating.
     */
    private List<ItemsEntity> items;

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStore_name(String store_name) {
        this.store_name = store_name;
    }

    public void setStaff_name(String staff_name) {
        this.staff_name = staff_name;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public void setStaff_phone(String staff_phone) {
        this.staff_phone = staff_phone;
    }

    public void setStaff_id(int staff_id) {
        this.staff_id = staff_id;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setStore_id(int store_id) {
        this.store_id = store_id;
    }

    public void setItems(List<ItemsEntity> items) {
        this.items = items;
    }

    public String getBrand() {
        return brand;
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

    public String getOrder_no() {
        return order_no;
    }

    public String getStaff_phone() {
        return staff_phone;
    }

    public int getStaff_id() {
        return staff_id;
    }

    public String getCompany() {
        return company;
    }

    public int getStore_id() {
        return store_id;
    }

    public List<ItemsEntity> getItems() {
        return items;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("UserInsuranceOrderModel{");
        sb.append("brand='").append(brand).append('\'');
        sb.append(", status=").append(status);
        sb.append(", store_name='").append(store_name).append('\'');
        sb.append(", staff_name='").append(staff_name).append('\'');
        sb.append(", order_no='").append(order_no).append('\'');
        sb.append(", staff_phone='").append(staff_phone).append('\'');
        sb.append(", staff_id=").append(staff_id);
        sb.append(", company='").append(company).append('\'');
        sb.append(", store_id=").append(store_id);
        // The list prints through List.toString. ItemsEntity has no toString of its own, so each
        // entry shows as its class name and hash code, not its id and name.
        sb.append(", items=").append(items);
        sb.append('}');
        return sb.toString();
    }

    /**
     * This is separate from UserCarMaintainOrderModel.ItemsEntity although the simple name
     * matches, so code handling both must refer to each through its outer class.
     */
    public static class ItemsEntity {
        private int id;
        private String name;

        public void setId(int id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}

/*
 * Holds the detail of one agency order: its number, creation time, item, and the store, staff,
 * user and car involved. No setter or constructor assigns the fields, so they are filled only
 * reflectively, as by a JSON mapper, and a key missing from the reply leaves its getter returning
 * null or 0.
 */
package com.quavalor.jy.qiche.models;

/**
 * 代办订单详情. item is the name of the agency item.
 */
public class AgencyOrderDetail {

    private String order_no;
    private String create_time;
    private String item;
    private StoreModel store;
    private StaffModel staff;
    private UserModel user;
    private CarBean car;

    public String getOrder_no() {
        return order_no;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getItem() {
        return item;
    }

    public StoreModel getStore() {
        return store;
    }

    public StaffModel getStaff() {
        return staff;
    }

    public UserModel getUser() {
        return user;
    }

    public CarBean getCar() {
        return car;
    }

    /**
     * The order's car, with the owner's name and phone kept beside the plate and VIN.
     */
    public static class CarBean {

        private int car_id;
        private String model;
        private String license_no;
        private String vin;
        private String owner_name;
        private String owner_phone;

        public int getCar_id() {
            return car_id;
        }

        public String getModel() {
            return model;
        }

        public String getLicense_no() {
            return license_no;
        }

        public String getVin() {
            return vin;
        }

        public String getOwner_name() {
            return owner_name;
        }

        public String getOwner_phone() {
            return owner_phone;
        }
    }
}

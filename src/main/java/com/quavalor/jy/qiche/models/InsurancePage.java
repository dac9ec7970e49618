/*
 * Groups what the insurance order page needs in three parts: the store, an optional adviser, and
 * the customer's car. The car is a CarBean that carries the plate, VIN, owner contact, city, an
 * expiry date and a company.
 */
package com.quavalor.jy.qiche.models;

/**
 * The insurance order page: the store, its adviser (if any) and the customer's car.
 */
public class InsurancePage {

    private StoreModel store;
    private StaffModel staff;
    private CarBean car;

    public StoreModel getStore() {
        return store;
    }

    public StaffModel getStaff() {
        return staff;
    }

    public CarBean getCar() {
        return car;
    }

    /**
     * CarBean's only setter is setId, so every field except the id stays as it was read.
     */
    public static class CarBean {

        private int id;
        /**
         * brand_id is a numeric key, while model is kept as free text.
         */
        private int brand_id;
        private String model;
        private String license_no;
        private String vin;
        private String owner_name;
        private String owner_phone;
        private String city;
        /**
         * expire_date is a String like the other text fields, and nothing in this class parses it
         * into a date.
         */
        private String expire_date;
        private String company;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getBrand_id() {
            return brand_id;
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

        public String getCity() {
            return city;
        }

        public String getExpire_date() {
            return expire_date;
        }

        public String getCompany() {
            return company;
        }
    }
}

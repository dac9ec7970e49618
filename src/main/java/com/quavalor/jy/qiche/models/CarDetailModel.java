/*
 * Carries one car record both ways: read from the car detail reply, and filled through setters as
 * the form for adding or editing a car. Every field is text, mileage and expire_date included, so
 * any number or date check falls to the code that reads or sets them.
 */
package com.quavalor.jy.qiche.models;

/**
 * 我的车辆: one of the user's cars (/api/user/car/detail), also the form sent to add or edit a car.
 * model_id is the series id, name the model name and logo the brand logo path; account is the
 * owner's mobile.
 */
public class CarDetailModel {

    /**
     * model_id is held as text, unlike the int ids of CarItemModel.
     */
    private String model_id;
    private String name;
    private String logo;
    private String license_no;
    private String engine_no;
    private String vin;
    private String owner_name;
    private String owner_mobile;
    /**
     * user_name and user_mobile are separate from owner_name and owner_mobile and are set
     * independently.
     */
    private String user_name;
    private String user_mobile;
    private String city;
    private String company;
    private String expire_date;
    /**
     * mileage stays as entered text; nothing here checks that it is a number.
     */
    private String mileage;
    private String account;

    public String getModel_id() {
        return model_id;
    }

    public void setModel_id(String model_id) {
        this.model_id = model_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * logo has no setter, so a form built on the client leaves it null unless the object came from
     * a reply.
     */
    public String getLogo() {
        return logo;
    }

    public String getLicense_no() {
        return license_no;
    }

    public void setLicense_no(String license_no) {
        this.license_no = license_no;
    }

    public String getEngine_no() {
        return engine_no;
    }

    public void setEngine_no(String engine_no) {
        this.engine_no = engine_no;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getOwner_name() {
        return owner_name;
    }

    public void setOwner_name(String owner_name) {
        this.owner_name = owner_name;
    }

    public String getOwner_mobile() {
        return owner_mobile;
    }

    public void setOwner_mobile(String owner_mobile) {
        this.owner_mobile = owner_mobile;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_mobile() {
        return user_mobile;
    }

    public void setUser_mobile(String user_mobile) {
        this.user_mobile = user_mobile;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getExpire_date() {
        return expire_date;
    }

    public void setExpire_date(String expire_date) {
        this.expire_date = expire_date;
    }

    public String getMileage() {
        return mileage;
    }

    public void setMileage(String mileage) {
        this.mileage = mileage;
    }

    /**
     * account has no setter either, so only a reply can fill it.
     */
    public String getAccount() {
        return account;
    }
}

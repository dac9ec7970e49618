/*
 * Holds an agency order as eight String fields covering store, VIN, item, license number, car,
 * owner contact and staff, each with a plain getter and setter; nothing is validated or derived.
 */
package com.quavalor.jy.qiche.models;

public class AgencyOrder {
  /**
   * Fields have package access, so code in the models package can bypass the accessors; every id
   * here is kept as a String.
   */
  String store_id;
  String vin;
  String item_id;
  String license_no;
  String car_id;
  String owner_name;
  String owner_phone;
  String staff_id;

  public String getItem_id() {
    return item_id;
  }

  public void setItem_id(String item_id) {
    this.item_id = item_id;
  }

  public String getLicense_no() {
    return license_no;
  }

  public void setLicense_no(String license_no) {
    this.license_no = license_no;
  }

  public String getCar_id() {
    return car_id;
  }

  public void setCar_id(String car_id) {
    this.car_id = car_id;
  }

  public String getOwner_name() {
    return owner_name;
  }

  public void setOwner_name(String owner_name) {
    this.owner_name = owner_name;
  }

  public String getOwner_phone() {
    return owner_phone;
  }

  public void setOwner_phone(String owner_phone) {
    this.owner_phone = owner_phone;
  }

  public String getStaff_id() {
    return staff_id;
  }

  public void setStaff_id(String staff_id) {
    this.staff_id = staff_id;
  }

  public String getStore_id() {
    return store_id;
  }

  public void setStore_id(String store_id) {
    this.store_id = store_id;
  }

  public String getVin() {
    return vin;
  }

  public void setVin(String vin) {
    this.vin = vin;
  }
}

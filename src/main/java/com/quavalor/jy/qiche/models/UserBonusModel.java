/*
 * Holds one bonus entry as two ints and four Strings, each with a plain getter and setter.
 */
package com.quavalor.jy.qiche.models;

public class UserBonusModel {

  private String store_name;
  private String desc;
  private int id;
  /**
   * validity is kept as text and never checked against the current date.
   */
  private String validity;
  private String name;
  /**
   * received is an int that this class stores and returns unchanged, giving its values no meaning.
   */
  private int received;

  public int getReceived() {
    return received;
  }

  public void setReceived(int received) {
    this.received = received;
  }

  public void setStore_name(String store_name) {
    this.store_name = store_name;
  }

  public void setDesc(String desc) {
    this.desc = desc;
  }

  public void setId(int id) {
    this.id = id;
  }

  public void setValidity(String validity) {
    this.validity = validity;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getStore_name() {
    return store_name;
  }

  public String getDesc() {
    return desc;
  }

  public int getId() {
    return id;
  }

  public String getValidity() {
    return validity;
  }

  public String getName() {
    return name;
  }
}

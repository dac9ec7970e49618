/*
 * Holds one order summary: order id and number, a status, the item name, store id and name, staff
 * id, name and phone, and head and head_thumb strings. Each of the eleven fields has a plain
 * setter and getter that store and return the value unchanged, and toString prints them all.
 */
package com.quavalor.jy.qiche.models;

public class UserAgentOrderModel {

  private String head_thumb;

  private  String head;
  /**
   * status is stored as given; nothing here maps its values to states.
   */
  private int status;
  /**
   * order_id is an int and order_no a String; neither is derived from the other.
   */
  private int order_id;
  private String staff_name;
  /**
   * store_id and staff_id are ints here, whereas AgencyOrder keeps them as Strings.
   */
  private int store_id;
  private String order_no;
  private int staff_id;
  private String item_name;
  /**
   * staff_phone is text, so leading zeros or a plus sign survive.
   */
  private String staff_phone;
  private String store_name;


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

  public void setOrder_id(int order_id) {
    this.order_id = order_id;
  }

  public void setHead(String head) {
    this.head = head;
  }

  public void setHead_thumb(String head_thumb) {
    this.head_thumb = head_thumb;
  }

  public void setStaff_id(int staff_id) {
    this.staff_id = staff_id;
  }

  public void setItem_name(String item_name) {
    this.item_name = item_name;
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

  public int getStore_id() {
    return store_id;
  }

  public String getOrder_no() {
    return order_no;
  }

  public int getOrder_id() {
    return order_id;
  }

  public String getHead() {
    return head;
  }

  public String getHead_thumb() {
    return head_thumb;
  }

  public int getStaff_id() {
    return staff_id;
  }

  public String getItem_name() {
    return item_name;
  }

  public String getStaff_phone() {
    return staff_phone;
  }

  public String getStore_name() {
    return store_name;
  }

  @Override
  public String toString() {
    // Starts with head rather than following declaration order, then lists the remaining ten
    // fields, so a log line shows all eleven values.
    final StringBuffer sb = new StringBuffer("UserAgentOrderModel{");
    sb.append("head='").append(head).append('\'');
    sb.append(", status=").append(status);
    sb.append(", staff_name='").append(staff_name).append('\'');
    sb.append(", store_id=").append(store_id);
    sb.append(", order_no='").append(order_no).append('\'');
    sb.append(", order_id=").append(order_id);
    sb.append(", head_thumb='").append(head_thumb).append('\'');
    sb.append(", staff_id=").append(staff_id);
    sb.append(", item_name='").append(item_name).append('\'');
    sb.append(", staff_phone='").append(staff_phone).append('\'');
    sb.append(", store_name='").append(store_name).append('\'');
    sb.append('}');
    return sb.toString();
  }
}

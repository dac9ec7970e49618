/*
 * Holds one insurance entry as four Strings, each with a plain getter and setter.
 */
package com.quavalor.jy.qiche.models;

public class InsuranceRecord {
  /**
   * Fields have package access, and insure_date stays plain text that this class never parses or
   * checks.
   */
  String insure_company;
  String insure_date;
  String insure_desc;
  String insure_item;

  public String getInsure_company() {
    return insure_company;
  }

  public void setInsure_company(String insure_company) {
    this.insure_company = insure_company;
  }

  public String getInsure_date() {
    return insure_date;
  }

  public void setInsure_date(String insure_date) {
    this.insure_date = insure_date;
  }

  public String getInsure_desc() {
    return insure_desc;
  }

  public void setInsure_desc(String insure_desc) {
    this.insure_desc = insure_desc;
  }

  public String getInsure_item() {
    return insure_item;
  }

  public void setInsure_item(String insure_item) {
    this.insure_item = insure_item;
  }
}

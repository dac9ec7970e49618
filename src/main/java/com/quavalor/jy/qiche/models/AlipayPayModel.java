/*
 * Carries Alipay payment values as seven String fields and an int c, each behind a plain getter
 * and setter; the class stores values as given and does no signing, checking or formatting.
 */
package com.quavalor.jy.qiche.models;

public class AlipayPayModel {

  /**
   * The Strings start null and c starts 0 until a setter runs; nothing here derives tn or
   * serial_no from the other fields.
   */
  private String merId;
  private String alipay_accout;
  private String alipay_rsa_key;
  private String alipay_pid;
  private String alipay_key;
  private String serial_no;
  private String tn;

  private int c;

  public String getTn() {
    return tn;
  }

  public void setTn(String tn) {
    this.tn = tn;
  }

  public String getMerId() {
    return merId;
  }

  public void setMerId(String merId) {
    this.merId = merId;
  }

  public String getAlipay_accout() {
    return alipay_accout;
  }

  public void setAlipay_accout(String alipay_accout) {
    this.alipay_accout = alipay_accout;
  }

  public int getC() {
    return c;
  }

  public void setC(int c) {
    this.c = c;
  }

  public String getAlipay_rsa_key() {
    return alipay_rsa_key;
  }

  public void setAlipay_rsa_key(String alipay_rsa_key) {
    this.alipay_rsa_key = alipay_rsa_key;
  }

  public String getAlipay_pid() {
    return alipay_pid;
  }

  public void setAlipay_pid(String alipay_pid) {
    this.alipay_pid = alipay_pid;
  }

  public String getSerial_no() {
    return serial_no;
  }

  public void setSerial_no(String serial_no) {
    this.serial_no = serial_no;
  }

  public String getAlipay_key() {
    return alipay_key;
  }

  public void setAlipay_key(String alipay_key) {
    this.alipay_key = alipay_key;
  }
}

/*
 * Holds a balance record: a double money amount, a create_time string and a desc text, with plain
 * accessors.
 */
package com.quavalor.jy.qiche.models;

public class UserBalanceModel {

  private double money;
  /**
   * create_time stays text and is never parsed here.
   */
  private String create_time;
  private String desc;

  public void setMoney(double money) {
    this.money = money;
  }

  public void setCreate_time(String create_time) {
    this.create_time = create_time;
  }

  public void setDesc(String desc) {
    this.desc = desc;
  }

  public double getMoney() {
    return money;
  }

  public String getCreate_time() {
    return create_time;
  }

  public String getDesc() {
    return desc;
  }


}

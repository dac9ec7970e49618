/*
 * Holds a title and a set of numeric car figures, four as doubles and seat_num as an int, with
 * plain accessors; no calculation is done in this class.
 */
package com.quavalor.jy.qiche.models;

public class CarCalculateModel {

  private double promote_price;
  private String title;
  private double displacement;
  private double rate;
  private double base_fee;
  private int seat_num;

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public double getDisplacement() {
    return displacement;
  }

  /**
   * Takes an int that is widened into the double field, so setDisplacement(2) makes
   * getDisplacement return 2.0.
   */
  public void setDisplacement(int displacement) {
    this.displacement = displacement;
  }

  public double getRate() {
    return rate;
  }

  public void setRate(double rate) {
    this.rate = rate;
  }

  public double getBase_fee() {
    return base_fee;
  }

  public void setBase_fee(double base_fee) {
    this.base_fee = base_fee;
  }

  public int getSeat_num() {
    return seat_num;
  }

  public void setSeat_num(int seat_num) {
    this.seat_num = seat_num;
  }

  public double getPromote_price() {
    return promote_price;
  }

  public void setPromote_price(double promote_price) {
    this.promote_price = promote_price;
  }
}

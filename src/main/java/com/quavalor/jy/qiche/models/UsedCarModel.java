/*
 * Holds display values for one car, five Strings and an int car_id, with plain getters and
 * setters.
 */
package com.quavalor.jy.qiche.models;

public class UsedCarModel {
  private String banner_thumb;
  private String name;
  private String guide_price;
  /**
   * Both prices are Strings, so numeric comparison or formatting needs parsing outside this class.
   */
  private String promote_price;
  private String promote_word;
  /**
   * car_id is an int here, whereas AgencyOrder keeps its car_id as a String.
   */
  private int car_id;

  public int getCar_id() {
    return car_id;
  }

  public void setCar_id(int car_id) {
    this.car_id = car_id;
  }

  public String getBanner_thumb() {
    return banner_thumb;
  }

  public void setBanner_thumb(String banner_thumb) {
    this.banner_thumb = banner_thumb;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getGuide_price() {
    return guide_price;
  }

  public void setGuide_price(String guide_price) {
    this.guide_price = guide_price;
  }

  public String getPromote_price() {
    return promote_price;
  }

  public void setPromote_price(String promote_price) {
    this.promote_price = promote_price;
  }

  public String getPromote_word() {
    return promote_word;
  }

  public void setPromote_word(String promote_word) {
    this.promote_word = promote_word;
  }

}

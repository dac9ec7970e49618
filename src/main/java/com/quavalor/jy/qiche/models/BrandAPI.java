/*
 * Groups two BrandModel lists behind accessors; each setter stores the given list reference and
 * each getter returns it, null until set.
 */
package com.quavalor.jy.qiche.models;

import java.util.List;

public class BrandAPI {

  private List<BrandModel> hot_brand;

  private List<BrandModel> all_brand;



  public List<BrandModel> getHot_brand() {
    return hot_brand;
  }

  public void setHot_brand(List<BrandModel> hot_brand) {
    this.hot_brand = hot_brand;
  }

  public List<BrandModel> getAll_brand() {
    return all_brand;
  }

  public void setAll_brand(List<BrandModel> all_brand) {
    this.all_brand = all_brand;
  }


}

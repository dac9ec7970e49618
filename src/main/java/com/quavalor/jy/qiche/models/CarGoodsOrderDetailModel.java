/*
 * Holds the detail of one goods order by nesting store, staff and user objects, a GoodsBean for
 * the item and a list of bonus entries, alongside order number, time, quantity, payment and status
 * fields. Every member is a plain field with a getter and setter that store and return references
 * unchanged. The class does no arithmetic or validation, so totals and statuses are whatever the
 * code that fills it supplied.
 */
package com.quavalor.jy.qiche.models;

import java.util.List;

public class CarGoodsOrderDetailModel {

  private StoreModel store;
  private StaffModel staff;
  /**
   * staff_status and user_status are bare ints; this class attaches no meaning to their values.
   */
  private int staff_status;
  private String pay_method;
  /**
   * bonus_money and pay_money are Strings, so any sum or comparison needs parsing by the caller
   * first.
   */
  private String bonus_money;
  private String pay_money;
  private GoodsBean goods;
  /**
   * create_time is kept as text and never parsed here.
   */
  private String create_time;
  private String order_no;
  /**
   * number accepts any int, including zero or negatives, without a check.
   */
  private int number;
  private int user_status;
  private UserModel user;
  /**
   * Reuses the bonus entry type nested in ConfirmOrderModel; the list is null until setBonus is
   * called.
   */
  private List<ConfirmOrderModel.BonusEntity> bonus;

  public String getBonus_money() {
    return bonus_money;
  }

  public void setBonus_money(String bonus_money) {
    this.bonus_money = bonus_money;
  }

  public int getUser_status() {
    return user_status;
  }

  public void setUser_status(int user_status) {
    this.user_status = user_status;
  }

  public String getPay_money() {
    return pay_money;
  }

  public void setPay_money(String pay_money) {
    this.pay_money = pay_money;
  }

  public String getCreate_time() {
    return create_time;
  }

  public void setCreate_time(String create_time) {
    this.create_time = create_time;
  }

  public String getOrder_no() {
    return order_no;
  }

  public void setOrder_no(String order_no) {
    this.order_no = order_no;
  }

  public GoodsBean getGoods() {
    return goods;
  }

  public void setGoods(GoodsBean goods) {
    this.goods = goods;
  }

  public int getStaff_status() {
    return staff_status;
  }

  public void setStaff_status(int staff_status) {
    this.staff_status = staff_status;
  }

  public String getPay_method() {
    return pay_method;
  }

  public void setPay_method(String pay_method) {
    this.pay_method = pay_method;
  }

  public int getNumber() {
    return number;
  }

  public void setNumber(int number) {
    this.number = number;
  }

  public StoreModel getStore() {
    return store;
  }

  public void setStore(StoreModel store) {
    this.store = store;
  }

  public StaffModel getStaff() {
    return staff;
  }

  public void setStaff(StaffModel staff) {
    this.staff = staff;
  }

  public List<ConfirmOrderModel.BonusEntity> getBonus() {
    return bonus;
  }

  public void setBonus(List<ConfirmOrderModel.BonusEntity> bonus) {
    this.bonus = bonus;
  }

  public UserModel getUser() {
    return user;
  }

  public void setUser(UserModel user) {
    this.user = user;
  }

  /**
   * Static nested holder for the ordered goods, creatable without an outer order; its prices and
   * texts are Strings and only goods_id is an int.
   */
  public static class GoodsBean {

    private String banner;
    private String title;
    private int goods_id;
    private String banner_thumb;
    private String guide_price;
    private String promote_word;
    private String promote_price;

    public int getGoods_id() {
      return goods_id;
    }

    public void setGoods_id(int goods_id) {
      this.goods_id = goods_id;
    }

    public String getTitle() {
      return title;
    }

    public void setTitle(String title) {
      this.title = title;
    }

    public String getBanner_thumb() {
      return banner_thumb;
    }

    public void setBanner_thumb(String banner_thumb) {
      this.banner_thumb = banner_thumb;
    }

    public String getGuide_price() {
      return guide_price;
    }

    public void setGuide_price(String guide_price) {
      this.guide_price = guide_price;
    }

    public String getPromote_word() {
      return promote_word;
    }

    public void setPromote_word(String promote_word) {
      this.promote_word = promote_word;
    }

    public String getBanner() {
      return banner;
    }

    public void setBanner(String banner) {
      this.banner = banner;
    }

    public String getPromote_price() {
      return promote_price;
    }

    public void setPromote_price(String promote_price) {
      this.promote_price = promote_price;
    }
  }
}

/*
 * Holds one placed points goods order: its number and creation time, the goods bought, and the
 * store, adviser and customer tied to it.
 */
package com.quavalor.jy.qiche.models;

/**
 * 积分商品订单详情. integral is the points paid for the order.
 */
public class IntegralGoodsOrderDetailModel {

    private String order_no;
    private String create_time;
    /**
     * This order-level integral is a separate field from goods.integral, which is the goods' own
     * price in points.
     */
    private int integral;
    private GoodsBean goods;
    private StoreModel store;
    private StaffModel staff;
    private UserModel user;

    public String getOrder_no() {
        return order_no;
    }

    public String getCreate_time() {
        return create_time;
    }

    public int getIntegral() {
        return integral;
    }

    public GoodsBean getGoods() {
        return goods;
    }

    public StoreModel getStore() {
        return store;
    }

    public StaffModel getStaff() {
        return staff;
    }

    public UserModel getUser() {
        return user;
    }

    /**
     * A slim form of the goods with only title, banner and points price, not the full
     * IntegralGoodsDetailModel.
     */
    public static class GoodsBean {

        private String title;
        private String banner;
        private int integral;

        public String getTitle() {
            return title;
        }

        public String getBanner() {
            return banner;
        }

        public int getIntegral() {
            return integral;
        }
    }
}

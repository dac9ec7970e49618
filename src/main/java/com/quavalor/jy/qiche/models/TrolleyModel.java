/*
 * Holds one store's group in the cart response: the store's id, name and amount, plus its rows,
 * all read-only after parsing. TrolleyItemModel rows are built from it: one StoreBean for the
 * store and one GoodsBean for each ListBean.
 */
package com.quavalor.jy.qiche.models;

import java.util.List;

/**
 * 购物车: the cart rows of one store. Each row is a goods (type 1), new car (2) or used car (3)
 * with its own cart order_no.
 */
public class TrolleyModel {

    private int store_id;
    private String store_name;
    /**
     * Amount is text, and nothing here checks it against the sum of the rows' prices.
     */
    private String amount;
    /**
     * Stays null if never filled, so it has to be checked before its rows are turned into cart
     * list rows.
     */
    private List<ListBean> list;

    public int getStore_id() {
        return store_id;
    }

    public String getStore_name() {
        return store_name;
    }

    public String getAmount() {
        return amount;
    }

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {

        private String order_no;
        private int goods_id;
        private int type;
        private String title;
        private String promote_word;
        private String guide_price;
        /**
         * Only promote_price is numeric; guide_price and pay_money arrive as text.
         */
        private double promote_price;
        private String pay_money;
        private String banner;
        private String banner_thumb;

        public String getOrder_no() {
            return order_no;
        }

        public int getGoods_id() {
            return goods_id;
        }

        public int getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getPromote_word() {
            return promote_word;
        }

        public String getGuide_price() {
            return guide_price;
        }

        public double getPromote_price() {
            return promote_price;
        }

        public String getPay_money() {
            return pay_money;
        }

        public String getBanner() {
            return banner;
        }

        public String getBanner_thumb() {
            return banner_thumb;
        }
    }
}

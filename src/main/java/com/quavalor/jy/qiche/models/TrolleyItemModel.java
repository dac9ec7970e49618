/*
 * Gives the cart list one class per kind of row. Base holds what every row shares, and StoreBean
 * and GoodsBean pass their item type to its constructor, where it is stored in a final field and
 * never changes. StoreBean's name and amount match TrolleyModel's, and GoodsBean's ten fields
 * match TrolleyModel.ListBean one for one, so each server row can be copied across with setters.
 */
package com.quavalor.jy.qiche.models;

/**
 * Rows of the cart list, flattened from TrolleyModel: a store header (item type 0) followed by
 * that store's goods rows (item type 1). Both carry the store id so a store's rows can be
 * selected together.
 */
public class TrolleyItemModel {

    /**
     * These are the only values getItemType returns; because they are 0 and 1, a list adapter can
     * use them directly as view types.
     */
    public static final int ITEM_TYPE_STORE = 0;
    public static final int ITEM_TYPE_GOODS = 1;

    public static class Base {

        /**
         * Final, so it is fixed when the row is created; StoreBean passes ITEM_TYPE_STORE and
         * GoodsBean passes ITEM_TYPE_GOODS.
         */
        private final int itemType;
        /**
         * The code that builds the rows has to set this on the header and on every goods row. If
         * it is left unset it stays 0, and rows of different stores would then match one another.
         */
        private int store_id;
        /**
         * Each row keeps its own flag; a header's flag is not derived from its goods rows, so code
         * that toggles one row must update the related rows itself.
         */
        private boolean selected;

        protected Base(int itemType) {
            this.itemType = itemType;
        }

        public int getItemType() {
            return itemType;
        }

        public int getStore_id() {
            return store_id;
        }

        public void setStore_id(int store_id) {
            this.store_id = store_id;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    public static class StoreBean extends Base {

        private String store_name;
        private String amount;

        public StoreBean() {
            super(ITEM_TYPE_STORE);
        }

        public String getStore_name() {
            return store_name;
        }

        public void setStore_name(String store_name) {
            this.store_name = store_name;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }
    }

    public static class GoodsBean extends Base {

        private String order_no;
        private int goods_id;
        /**
         * 1 goods, 2 new car, 3 used car.
         */
        private int type;
        private String title;
        private String promote_word;
        private String guide_price;
        /**
         * promote_price is a double while guide_price and pay_money stay text, so a cart total can
         * be summed from promote_price without parsing.
         */
        private double promote_price;
        private String pay_money;
        private String banner;
        private String banner_thumb;

        public GoodsBean() {
            super(ITEM_TYPE_GOODS);
        }

        public String getOrder_no() {
            return order_no;
        }

        public void setOrder_no(String order_no) {
            this.order_no = order_no;
        }

        public int getGoods_id() {
            return goods_id;
        }

        public void setGoods_id(int goods_id) {
            this.goods_id = goods_id;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getPromote_word() {
            return promote_word;
        }

        public void setPromote_word(String promote_word) {
            this.promote_word = promote_word;
        }

        public String getGuide_price() {
            return guide_price;
        }

        public void setGuide_price(String guide_price) {
            this.guide_price = guide_price;
        }

        public double getPromote_price() {
            return promote_price;
        }

        public void setPromote_price(double promote_price) {
            this.promote_price = promote_price;
        }

        public void setPay_money(String pay_money) {
            this.pay_money = pay_money;
        }

        public String getBanner() {
            return banner;
        }

        public void setBanner(String banner) {
            this.banner = banner;
        }

        public void setBanner_thumb(String banner_thumb) {
            this.banner_thumb = banner_thumb;
        }
    }
}

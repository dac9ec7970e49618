package com.quavalor.jy.qiche.models;

/**
 * The home page reply: its goods categories (cate_list) and recommended goods (recommand_list).
 */
public class HomepageModel {

    /**
     * A goods category; opens the goods list of cate_id.
     */
    public static class CateListEntity {

        private int cate_id;
        private String name;
        private String img;

        public int getCate_id() {
            return cate_id;
        }

        public String getName() {
            return name;
        }

        public String getImg() {
            return img;
        }
    }

    /**
     * A recommended goods; opens the goods detail of goods_id.
     */
    public static class RecommandListEntity {

        private int goods_id;
        private String title;
        private String banner;
        private String guide_price;
        private String promote_price;

        public int getGoods_id() {
            return goods_id;
        }

        public String getTitle() {
            return title;
        }

        public String getBanner() {
            return banner;
        }

        public String getGuide_price() {
            return guide_price;
        }

        public String getPromote_price() {
            return promote_price;
        }
    }
}

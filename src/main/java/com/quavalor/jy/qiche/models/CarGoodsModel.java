/*
 * One row of the goods list: id, name, banner image, promotion text and both prices, all
 * read-only.
 */
package com.quavalor.jy.qiche.models;

/**
 * 汽车用品 in the goods list.
 */
public class CarGoodsModel {

    /**
     * goodsId is camelCase, unlike its snake_case neighbours; a name-based mapper reads each field
     * from the key spelled the same way.
     */
    private int goodsId;
    private String name;
    private String banner;
    private String promote_word;
    private String guide_price;
    private String promote_price;

    public int getGoodsId() {
        return goodsId;
    }

    public String getName() {
        return name;
    }

    public String getBanner() {
        return banner;
    }

    public String getPromote_word() {
        return promote_word;
    }

    public String getGuide_price() {
        return guide_price;
    }

    public String getPromote_price() {
        return promote_price;
    }
}

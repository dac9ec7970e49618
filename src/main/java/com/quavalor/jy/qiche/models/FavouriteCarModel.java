/*
 * Holds one favourite car row in read-only fields that have getters but no setters.
 * FavouriteGoodsModel extends it, reuses the same fields for favourite goods and adds only a type.
 */
package com.quavalor.jy.qiche.models;

/**
 * 收藏的车辆: id is the car id.
 */
public class FavouriteCarModel {

    private int id;
    private String title;
    private String banner;
    private String promote_word;
    private String guide_price;
    private String promote_price;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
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

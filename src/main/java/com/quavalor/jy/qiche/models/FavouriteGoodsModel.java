package com.quavalor.jy.qiche.models;

/**
 * 收藏的商品: the favourite row with its goods type (1 car goods, other points goods); id is the
 * goods id.
 */
public class FavouriteGoodsModel extends FavouriteCarModel {

    private int type;

    public int getType() {
        return type;
    }
}

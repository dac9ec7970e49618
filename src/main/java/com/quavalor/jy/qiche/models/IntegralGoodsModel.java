package com.quavalor.jy.qiche.models;

/**
 * 积分商品 in the points mall list. integral is the price in points, volume the number sold.
 */
public class IntegralGoodsModel {

    private int integralGoodsId;
    private String name;
    private String banner_thumb;
    private int integral;
    private int volume;

    public int getIntegralGoodsId() {
        return integralGoodsId;
    }

    public String getName() {
        return name;
    }

    public String getBanner_thumb() {
        return banner_thumb;
    }

    public int getIntegral() {
        return integral;
    }

    public int getVolume() {
        return volume;
    }
}

/*
 * Carries the detail page of one points goods: its name, a brief and a long description, the
 * points price, a picture gallery, FAQ entries and the offering store.
 */
package com.quavalor.jy.qiche.models;

import java.util.List;

/**
 * 积分商品详情 (/get_integral_goods_desc). integral is the price in points.
 */
public class IntegralGoodsDetailModel {

    private String name;
    private String brief;
    private String desc;
    private int integral;
    private List<ListImageBean> list_image;
    /**
     * Reuses ConfirmOrderModel.FaqEntity, so any change to that class also changes what this reply
     * holds.
     */
    private List<ConfirmOrderModel.FaqEntity> faq;
    private StoreModel store;

    public String getName() {
        return name;
    }

    public String getBrief() {
        return brief;
    }

    public String getDesc() {
        return desc;
    }

    public int getIntegral() {
        return integral;
    }

    public List<ListImageBean> getList_image() {
        return list_image;
    }

    public List<ConfirmOrderModel.FaqEntity> getFaq() {
        return faq;
    }

    public StoreModel getStore() {
        return store;
    }

    /**
     * Each gallery picture comes as a full image path plus a thumbnail path.
     */
    public static class ListImageBean {

        private String img;
        private String img_thumb;

        public String getImg() {
            return img;
        }

        public String getImg_thumb() {
            return img_thumb;
        }
    }
}

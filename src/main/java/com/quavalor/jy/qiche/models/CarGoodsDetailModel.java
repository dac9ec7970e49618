/*
 * Holds one goods item's detail: name, texts, prices, favourite flag, image list,
 * question-and-answer entries and the selling store. No setter exists, so the reply is the only
 * source of its values.
 */
package com.quavalor.jy.qiche.models;

import java.util.List;

/**
 * 汽车用品详情 (/get_goods_desc). Prices are numeric text; store is the store selling the goods.
 */
public class CarGoodsDetailModel {

    private String name;
    private String brief;
    private String desc;
    private String guide_price;
    private String promote_price;
    private boolean is_favorite;
    private List<ListImageBean> list_image;
    /**
     * faq reuses ConfirmOrderModel.FaqEntity, so a change to that class changes how goods replies
     * are read too.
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

    public String getGuide_price() {
        return guide_price;
    }

    public String getPromote_price() {
        return promote_price;
    }

    public boolean is_favorite() {
        return is_favorite;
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
     * Each image comes as a full img and an img_thumb thumbnail.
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

/*
 * One read-only car object with two uses. As a car for sale it carries title, model, images,
 * colours, prices, earnest and promotion texts. As a customer's own car it carries plate, VIN,
 * owner, city, insurance company and expiry date. A reply fills only the fields of its use, so the
 * rest stay null, 0 or false, and ConfirmOrderModel carries it as its car.
 */
package com.quavalor.jy.qiche.models;

import java.util.List;

/**
 * 车辆: a car on sale (lists and detail), or the customer's own car inside order pages (license
 * plate, VIN, owner and insurance fields). Prices are in 万元; earnest in 元.
 */
public class CarItemModel {

    /**
     * id and car_id are both kept; neither falls back to the other, so readers must use whichever
     * the reply at hand fills.
     */
    private int id;
    private int car_id;
    private int brand_id;
    private String title;
    private String model;
    private String img;
    private String guide_price;
    private String promote_price;
    private String promote_word;
    private String promote_word1;
    private String promote_word2;
    /**
     * earnest is text like the prices, so any arithmetic on it needs parsing first.
     */
    private String earnest;
    private String store_name;
    /**
     * color is a single text, while colors is a list of ColorsBean that each carry only a name.
     */
    private String color;
    private List<ColorsBean> colors;
    private List<ListImgBean> list_img;
    private boolean is_favorite;
    private String license_no;
    private String vin;
    private String owner_name;
    private String owner_phone;
    private String city;
    private String company;
    private String expire_date;

    public int getId() {
        return id;
    }

    public int getCar_id() {
        return car_id;
    }

    public int getBrand_id() {
        return brand_id;
    }

    public String getTitle() {
        return title;
    }

    public String getModel() {
        return model;
    }

    public String getImg() {
        return img;
    }

    public String getGuide_price() {
        return guide_price;
    }

    public String getPromote_price() {
        return promote_price;
    }

    public String getPromote_word() {
        return promote_word;
    }

    public String getPromote_word1() {
        return promote_word1;
    }

    public String getPromote_word2() {
        return promote_word2;
    }

    public String getEarnest() {
        return earnest;
    }

    public String getStore_name() {
        return store_name;
    }

    public String getColor() {
        return color;
    }

    public List<ColorsBean> getColors() {
        return colors;
    }

    public List<ListImgBean> getList_img() {
        return list_img;
    }

    public boolean is_favorite() {
        return is_favorite;
    }

    public String getLicense_no() {
        return license_no;
    }

    public String getVin() {
        return vin;
    }

    public String getOwner_name() {
        return owner_name;
    }

    public String getOwner_phone() {
        return owner_phone;
    }

    public String getCity() {
        return city;
    }

    public String getCompany() {
        return company;
    }

    public String getExpire_date() {
        return expire_date;
    }

    public static class ColorsBean {

        private String name;

        public String getName() {
            return name;
        }
    }

    /**
     * Same img/thumb pair as ConfirmOrderModel.ListImgEntity, whereas CarGoodsDetailModel names
     * its thumbnail img_thumb.
     */
    public static class ListImgBean {

        private String img;
        private String thumb;

        public String getImg() {
            return img;
        }

        public String getThumb() {
            return thumb;
        }
    }
}

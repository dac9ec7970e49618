/*
 * Holds one store as the server sends it, with its comments, images and booking time slots nested
 * as lists of other models. Only the store id, name, address, phone, banner, promote word and a
 * slot's selected flag have setters; everything else keeps the value it was parsed with.
 */
package com.quavalor.jy.qiche.models;

import java.util.List;

/**
 * 门店. The server sends the store id both as id and as storeId with the same value; screens
 * read either one.
 */
public class StoreModel {

    /**
     * Has no setter, so a StoreModel built in code rather than parsed keeps id at 0; code that
     * builds one sets storeId instead and reads it back with getStoreId.
     */
    private int id;
    private int storeId;
    private String name;
    private String short_name;
    /**
     * 1 full-service store, 2 second-hand car store.
     */
    private int type;
    private String address;
    private String phone;
    private String banner;
    private String banner_thumb;
    private String promote_word;
    /**
     * Score and order count arrive as text, not numbers, so callers must parse them before any
     * arithmetic or sorting.
     */
    private String score;
    private String order_num;
    private int cityId;
    /**
     * Coordinates are kept as text; a map or distance calculation has to convert them to numbers
     * first.
     */
    private String latitude;
    private String longitude;
    /**
     * Opening and closing times are plain text and are not parsed here, so nothing checks that the
     * closing time comes after the opening time.
     */
    private String open_time;
    private String close_time;
    private int comment_num;
    /**
     * Lists are returned as held, with no copy, and stay null if never filled, so callers check
     * for null before iterating.
     */
    private List<CommentModel> list_comment;
    private List<ListImgBean> list_img;
    /**
     * Time slots of the chosen date, sent with the order pages.
     */
    private List<QuantumsEntity> quantums;

    public int getId() {
        return id;
    }

    public int getStoreId() {
        return storeId;
    }

    public void setStoreId(int storeId) {
        this.storeId = storeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShort_name() {
        return short_name;
    }

    public int getType() {
        return type;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getBanner_thumb() {
        return banner_thumb;
    }

    public String getPromote_word() {
        return promote_word;
    }

    public void setPromote_word(String promote_word) {
        this.promote_word = promote_word;
    }

    public String getScore() {
        return score;
    }

    public String getOrder_num() {
        return order_num;
    }

    public int getCityId() {
        return cityId;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getOpen_time() {
        return open_time;
    }

    public String getClose_time() {
        return close_time;
    }

    public int getComment_num() {
        return comment_num;
    }

    public List<CommentModel> getList_comment() {
        return list_comment;
    }

    public List<ListImgBean> getList_img() {
        return list_img;
    }

    public List<QuantumsEntity> getQuantums() {
        return quantums;
    }

    public static class ListImgBean {

        private String img;
        private String img_thumb;

        public String getImg() {
            return img;
        }

        public String getImg_thumb() {
            return img_thumb;
        }
    }

    /**
     * One booking time slot. selectable is false when the slot is full; selected is the user's
     * pick on the screen.
     */
    public static class QuantumsEntity {

        private String time;
        /**
         * Only selected has a setter, so time and selectable keep their parsed values; setSelected
         * does not look at selectable, so the caller checks isSelectable before marking a slot.
         */
        private boolean selectable;
        private boolean selected;

        public String getTime() {
            return time;
        }

        public boolean isSelectable() {
            return selectable;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}

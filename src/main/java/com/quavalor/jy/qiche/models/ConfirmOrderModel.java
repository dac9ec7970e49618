/*
 * Holds one order page or order detail as read from a reply, with nested types for red envelopes,
 * priced items, packages, images, question-and-answer entries, suggested cars and sale counts.
 * Every field is private with only a getter, except ItemsEntity, whose name and price also have
 * setters. Apart from those rows, the object is filled only from the reply. Fields that a given
 * order kind does not use stay null, 0 or false.
 */
package com.quavalor.jy.qiche.models;

import java.util.List;

/**
 * The order page / order detail object shared by the new car, viewing, care, repair and
 * insurance orders. Each kind fills its own subset; money values are numeric text.
 */
public class ConfirmOrderModel {

    private String order_no;
    private String create_time;
    private StoreModel store;
    private StaffModel staff;
    private UserModel user;
    /**
     * car and car_id are kept apart: car is the full CarItemModel, car_id a bare int, and nothing
     * here keeps them equal.
     */
    private CarItemModel car;
    private int car_id;
    /**
     * staff_status is an int code whose values are not defined in this class.
     */
    private int staff_status;
    /**
     * approved reads false when the reply omits it.
     */
    private boolean approved;
    private String earnest;
    private String real_price;
    private String other_info;
    /**
     * Money values are strings, so pay_money and bonus_money must be parsed before arithmetic, and
     * nothing here ties bonus_money to the entries in bonus.
     */
    private String pay_money;
    private String pay_method;
    private String bonus_money;
    private List<BonusEntity> bonus;
    /**
     * items and packages hold the same name and price pair, but in separate lists and types.
     */
    private List<ItemsEntity> items;
    private List<PackagesEntity> packages;
    private String addition_name;
    private String adition_price;
    private String date;
    /**
     * date and quantum are plain text; nothing here checks their format.
     */
    private String quantum;
    /**
     * 1 or 2: how the car comes to the store.
     */
    private int arrive_type;
    private String contact_name;
    private String contact_phone;
    private String arrive_time;
    private String desc;
    /**
     * list_img has the img/thumb shape of CarItemModel.ListImgBean but is its own type.
     */
    private List<ListImgEntity> list_img;
    private String address;
    private String company;
    private String quote;
    /**
     * FaqEntity is also the element type of CarGoodsDetailModel's faq list.
     */
    private List<FaqEntity> faq;
    private List<LikesEntity> likes;
    private NumsBean nums;

    public String getOrder_no() {
        return order_no;
    }

    public String getCreate_time() {
        return create_time;
    }

    public StoreModel getStore() {
        return store;
    }

    public StaffModel getStaff() {
        return staff;
    }

    public UserModel getUser() {
        return user;
    }

    public CarItemModel getCar() {
        return car;
    }

    public int getCar_id() {
        return car_id;
    }

    public int getStaff_status() {
        return staff_status;
    }

    public boolean isApproved() {
        return approved;
    }

    public String getEarnest() {
        return earnest;
    }

    public String getReal_price() {
        return real_price;
    }

    public String getOther_info() {
        return other_info;
    }

    public String getPay_money() {
        return pay_money;
    }

    public String getPay_method() {
        return pay_method;
    }

    public String getBonus_money() {
        return bonus_money;
    }

    public List<BonusEntity> getBonus() {
        return bonus;
    }

    public List<ItemsEntity> getItems() {
        return items;
    }

    public List<PackagesEntity> getPackages() {
        return packages;
    }

    public String getAddition_name() {
        return addition_name;
    }

    public String getAdition_price() {
        return adition_price;
    }

    public String getDate() {
        return date;
    }

    public String getQuantum() {
        return quantum;
    }

    public int getArrive_type() {
        return arrive_type;
    }

    public String getContact_name() {
        return contact_name;
    }

    public String getContact_phone() {
        return contact_phone;
    }

    public String getArrive_time() {
        return arrive_time;
    }

    public String getDesc() {
        return desc;
    }

    public List<ListImgEntity> getList_img() {
        return list_img;
    }

    public String getAddress() {
        return address;
    }

    public String getCompany() {
        return company;
    }

    public String getQuote() {
        return quote;
    }

    public List<FaqEntity> getFaq() {
        return faq;
    }

    public List<LikesEntity> getLikes() {
        return likes;
    }

    public NumsBean getNums() {
        return nums;
    }

    /**
     * A red envelope the user may spend on this order.
     */
    public static class BonusEntity {

        /**
         * bonus_id and money are text; money must be parsed for any arithmetic.
         */
        private String bonus_id;
        private String name;
        private String money;

        public String getBonus_id() {
            return bonus_id;
        }

        public String getName() {
            return name;
        }

        public String getMoney() {
            return money;
        }
    }

    /**
     * The one nested type with setters, so its rows can be built or changed on the client as well
     * as read.
     */
    public static class ItemsEntity {

        private String name;
        private String price;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }
    }

    public static class PackagesEntity {

        private String name;
        private String price;

        public String getName() {
            return name;
        }

        public String getPrice() {
            return price;
        }
    }

    public static class ListImgEntity {

        private String img;
        private String thumb;

        public String getImg() {
            return img;
        }

        public String getThumb() {
            return thumb;
        }
    }

    /**
     * 购车问答
     */
    public static class FaqEntity {

        private String question;
        private String answer;

        public String getQuestion() {
            return question;
        }

        public String getAnswer() {
            return answer;
        }
    }

    /**
     * 猜你喜欢: a similar car.
     */
    public static class LikesEntity {

        /**
         * id is an int, like CarItemModel's id, and title and img are all a suggestion carries
         * besides it.
         */
        private int id;
        private String title;
        private String img;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getImg() {
            return img;
        }
    }

    /**
     * How many of this car were sold in the city and at the store, and its total volume.
     */
    public static class NumsBean {

        /**
         * The counts come as text, so show them as given or parse them before comparing.
         */
        private String city_num;
        private String store_num;
        private String volume;

        public String getCity_num() {
            return city_num;
        }

        public String getStore_num() {
            return store_num;
        }

        public String getVolume() {
            return volume;
        }
    }
}

package com.quavalor.jy.qiche.models;

import java.util.List;

/**
 * One row of a staff order list. All staff order kinds share it; each kind fills its own fields
 * (new car: title, prices, earnest, manager; care: license_no, items, pcakages; goods: banner,
 * prices, pay_money; points: banner, integral; agency: item ...). status is the staff-side status
 * of the list's tab.
 */
public class StaffNCOrderListItem {

    private String order_no;
    private int status;
    private String create_time;
    private String user_name;
    private String user_phone;
    private String avatar;
    private String title;
    private String img;
    private String banner;
    private String guide_price;
    private String promote_price;
    private String promote_word;
    private String earnest;
    private String real_price;
    private String pay_money;
    private String pay_method;
    private int integral;
    private String license_no;
    private String quantum;
    private String desc;
    private String company;
    private String item;
    private ManagerBean manager;
    private List<ItemsEntity> items;
    private List<PcakagesEntity> pcakages;

    public String getOrder_no() {
        return order_no;
    }

    public int getStatus() {
        return status;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_phone() {
        return user_phone;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getTitle() {
        return title;
    }

    public String getImg() {
        return img;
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

    public String getPromote_word() {
        return promote_word;
    }

    public String getEarnest() {
        return earnest;
    }

    public String getReal_price() {
        return real_price;
    }

    public String getPay_money() {
        return pay_money;
    }

    public String getPay_method() {
        return pay_method;
    }

    public int getIntegral() {
        return integral;
    }

    public String getLicense_no() {
        return license_no;
    }

    public String getQuantum() {
        return quantum;
    }

    public String getDesc() {
        return desc;
    }

    public String getCompany() {
        return company;
    }

    public String getItem() {
        return item;
    }

    public ManagerBean getManager() {
        return manager;
    }

    public List<ItemsEntity> getItems() {
        return items;
    }

    public List<PcakagesEntity> getPcakages() {
        return pcakages;
    }

    /**
     * The store's sales manager, who checks new car orders.
     */
    public static class ManagerBean {

        private String phone;

        public String getPhone() {
            return phone;
        }
    }

    /**
     * A single care item; cate_type 1 basic, 2 periodic, 3 parts.
     */
    public static class ItemsEntity {

        private int cate_type;
        private String name;

        public int getCate_type() {
            return cate_type;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * A care package (the server's key is spelt pcakages).
     */
    public static class PcakagesEntity {

        private String name;

        public String getName() {
            return name;
        }
    }
}

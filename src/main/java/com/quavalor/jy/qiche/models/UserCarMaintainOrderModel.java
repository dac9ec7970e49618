/*
 * Describes a car maintenance order: flat order fields plus two lists, packages of PackagesEntity
 * and items of ItemsEntity, each a nested bean with its own getters and setters. The outer setters
 * keep the list references they are given, so later changes to a caller's list show through
 * getPackages and getItems. A null list stays null. toString joins the flat fields and both lists
 * into one line, and no field is checked or computed.
 */
package com.quavalor.jy.qiche.models;

import java.util.List;

/**
 * 汽车保养
 */
public class UserCarMaintainOrderModel {

    /**
     * head and head_thumb are independent strings, and setting one never updates the other.
     */
    private String head;
    private int status;
    private String staff_name;
    private int store_id;
    private String order_no;
    private int staff_id;
    private String head_thumb;
    private String pay_money;
    private String staff_phone;
    private String store_name;
    /**
     * pay_method is typed Object, unlike the String pay_method of the other order models, so any
     * value type can be stored and a caller must check the type before casting.
     */
    private Object pay_method;

    /**
     * Either list may be null or empty, and the getters return the stored reference rather than a
     * copy, so iterate only after a null check.
     */
    private List<PackagesEntity> packages;

    private List<ItemsEntity> items;

    public void setHead(String head) {
        this.head = head;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStaff_name(String staff_name) {
        this.staff_name = staff_name;
    }

    public void setStore_id(int store_id) {
        this.store_id = store_id;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public void setStaff_id(int staff_id) {
        this.staff_id = staff_id;
    }

    public void setHead_thumb(String head_thumb) {
        this.head_thumb = head_thumb;
    }

    public void setPay_money(String pay_money) {
        this.pay_money = pay_money;
    }

    public void setStaff_phone(String staff_phone) {
        this.staff_phone = staff_phone;
    }

    public void setStore_name(String store_name) {
        this.store_name = store_name;
    }

    public void setPay_method(Object pay_method) {
        this.pay_method = pay_method;
    }

    public void setPackages(List<PackagesEntity> packages) {
        this.packages = packages;
    }

    public void setItems(List<ItemsEntity> items) {
        this.items = items;
    }

    public String getHead() {
        return head;
    }

    public int getStatus() {
        return status;
    }

    public String getStaff_name() {
        return staff_name;
    }

    public int getStore_id() {
        return store_id;
    }

    public String getOrder_no() {
        return order_no;
    }

    public int getStaff_id() {
        return staff_id;
    }

    public String getHead_thumb() {
        return head_thumb;
    }

    public String getPay_money() {
        return pay_money;
    }

    public String getStaff_phone() {
        return staff_phone;
    }

    public String getStore_name() {
        return store_name;
    }

    public Object getPay_method() {
        return pay_method;
    }

    public List<PackagesEntity> getPackages() {
        return packages;
    }

    public List<ItemsEntity> getItems() {
        return items;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("UserCarMaintainOrderModel{");
        sb.append("head='").append(head).append('\'');
        sb.append(", status=").append(status);
        sb.append(", staff_name='").append(staff_name).append('\'');
        sb.append(", store_id=").append(store_id);
        sb.append(", order_no='").append(order_no).append('\'');
        sb.append(", staff_id=").append(staff_id);
        sb.append(", head_thumb='").append(head_thumb).append('\'');
        sb.append(", pay_money='").append(pay_money).append('\'');
        sb.append(", staff_phone='").append(staff_phone).append('\'');
        sb.append(", store_name='").append(store_name).append('\'');
        // pay_method goes through StringBuffer.append(Object), so null prints as null and any
        // other value prints through its own toString, without quotes.
        sb.append(", pay_method=").append(pay_method);
        // The lists print through List.toString, which calls toString on each element.
        // PackagesEntity and ItemsEntity do not override it, so each element shows as its class
        // name, an @ and a hex hash code, and a null list prints as null.
        sb.append(", packages=").append(packages);
        sb.append(", items=").append(items);
        sb.append('}');
        return sb.toString();
    }

    /**
     * One package in the order. Being static, it holds no reference to an outer order and can be
     * created alone. ori_price and price are separate strings, and nothing here relates one to the
     * other.
     */
    public static class PackagesEntity {
        private String ori_price;
        private String name;
        private String price;
        private String banner_thumb;
        private String item;
        /**
         * package_id defaults to 0 when it is never set, so 0 cannot be told apart from a missing
         * id.
         */
        private int package_id;
        private String banner;

        public String getOri_price() {
            return ori_price;
        }

        public void setOri_price(String ori_price) {
            this.ori_price = ori_price;
        }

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

        public String getBanner_thumb() {
            return banner_thumb;
        }

        public void setBanner_thumb(String banner_thumb) {
            this.banner_thumb = banner_thumb;
        }

        public String getItem() {
            return item;
        }

        public void setItem(String item) {
            this.item = item;
        }

        public int getPackage_id() {
            return package_id;
        }

        public void setPackage_id(int package_id) {
            this.package_id = package_id;
        }

        public String getBanner() {
            return banner;
        }

        public void setBanner(String banner) {
            this.banner = banner;
        }
    }

    /**
     * One line item of the maintenance order. It is a different type from
     * UserInsuranceOrderModel.ItemsEntity despite the same simple name, so code using both must
     * name each through its outer class.
     */
    public static class ItemsEntity {
        /**
         * cate_type is stored as given, and no set of allowed values is enforced here.
         */
        private int cate_type;
        private String guide_price;
        private int id;
        private String name;
        private String promote_price;

        public void setCate_type(int cate_type) {
            this.cate_type = cate_type;
        }

        public void setGuide_price(String guide_price) {
            this.guide_price = guide_price;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPromote_price(String promote_price) {
            this.promote_price = promote_price;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getCate_type() {
            return cate_type;
        }

        public String getGuide_price() {
            return guide_price;
        }

        public String getName() {
            return name;
        }

        public String getPromote_price() {
            return promote_price;
        }

        public int getId() {
            return id;
        }
    }


}

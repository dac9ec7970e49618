package com.quavalor.jy.qiche.models;

import java.util.List;

/**
 * The agency (代办) order page: the store, adviser and car of the insurance page plus the agency
 * items the store offers. Its CarBean is InsurancePage.CarBean.
 */
public class AgencyPage extends InsurancePage {

    private List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    /**
     * An agency item. icon is a drawable resource id for the built-in items, 0 for the server's.
     */
    public static class ItemsBean {

        private int id;
        private String name;
        private int icon;

        public ItemsBean(String name, int icon, int id) {
            this.name = name;
            this.icon = icon;
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getIcon() {
            return icon;
        }
    }
}

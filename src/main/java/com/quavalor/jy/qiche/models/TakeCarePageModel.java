/*
 * Carries everything the care order page reads from one response: the car and the store, the items
 * grouped by category in cates, and the bundled offers in packages. A TakeCareItemModel's
 * package_id can be matched against PackagesEntity.package_id to find the package the item belongs
 * to.
 */
package com.quavalor.jy.qiche.models;

import java.util.List;

/**
 * The care order page: the car, the store (with today's time slots), the care items by category
 * and the packages.
 */
public class TakeCarePageModel {

    /**
     * All four parts have getters only, so the page data stays as parsed; a list the response
     * leaves out stays null.
     */
    private CarBean car;
    private StoreModel store;
    private List<CatesBean> cates;
    private List<PackagesEntity> packages;

    public CarBean getCar() {
        return car;
    }

    public StoreModel getStore() {
        return store;
    }

    public List<CatesBean> getCates() {
        return cates;
    }

    public List<PackagesEntity> getPackages() {
        return packages;
    }

    public static class CarBean {

        private int id;
        private int brand_id;
        private int model_id;
        private String model;
        /**
         * Mileage comes as text, not as a number.
         */
        private String mileage;

        public int getId() {
            return id;
        }

        public int getBrand_id() {
            return brand_id;
        }

        public int getModel_id() {
            return model_id;
        }

        public String getModel() {
            return model;
        }

        public String getMileage() {
            return mileage;
        }
    }

    /**
     * The items of one category: cate_type 1 basic care, 2 periodic care, 3 parts replacement.
     */
    public static class CatesBean {

        private int cate_type;
        private List<TakeCareItemModel> items;

        public int getCate_type() {
            return cate_type;
        }

        public List<TakeCareItemModel> getItems() {
            return items;
        }
    }

    /**
     * 保养套餐. Prices are numeric text.
     */
    public static class PackagesEntity {

        private int package_id;
        private String name;
        private String banner;
        private String original_price;
        /**
         * All three amounts are text, so comparing or summing them needs parsing; saved_money is
         * taken as sent and is not computed here from original_price minus price.
         */
        private String price;
        private String saved_money;

        public int getPackage_id() {
            return package_id;
        }

        public String getName() {
            return name;
        }

        public String getBanner() {
            return banner;
        }

        public String getOriginal_price() {
            return original_price;
        }

        public String getPrice() {
            return price;
        }

        public String getSaved_money() {
            return saved_money;
        }
    }
}

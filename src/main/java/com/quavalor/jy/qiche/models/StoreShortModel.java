/*
 * Pairs a store id with its short name, with setters on both so an entry can be built in code as
 * well as parsed.
 */
package com.quavalor.jy.qiche.models;

/**
 * 门店简称
 */
public class StoreShortModel {

    private int storeId;
    private String short_name;

    public int getStoreId() {
        return storeId;
    }

    public void setStoreId(int storeId) {
        this.storeId = storeId;
    }

    public String getShort_name() {
        return short_name;
    }

    public void setShort_name(String short_name) {
        this.short_name = short_name;
    }
}

package com.quavalor.jy.qiche.models;

/**
 * One label/value row of a car information list, e.g. ("车牌号码", "粤A12345").
 */
public class CarInfoItemModel {

    private String itemName;
    private String itemValue;

    public CarInfoItemModel(String itemName, String itemValue) {
        this.itemName = itemName;
        this.itemValue = itemValue;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemValue() {
        return itemValue;
    }
}

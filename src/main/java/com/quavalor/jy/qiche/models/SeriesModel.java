package com.quavalor.jy.qiche.models;

/**
 * 车系. brand is the sort key of the A-Z index (its first letter).
 */
public class SeriesModel {

    private int id;
    private String short_name;
    private String brand;

    public int getId() {
        return id;
    }

    public String getShort_name() {
        return short_name;
    }

    public String getBrand() {
        return brand;
    }
}

package com.quavalor.jy.qiche.models;

/**
 * A car in the user's car list: name is the model name, logo the brand logo path.
 */
public class MyCarModel {

    private int id;
    private String name;
    private String logo;
    private boolean is_default;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public boolean isIs_default() {
        return is_default;
    }

    public void setIs_default(boolean is_default) {
        this.is_default = is_default;
    }
}

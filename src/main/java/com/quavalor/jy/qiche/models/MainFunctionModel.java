package com.quavalor.jy.qiche.models;

/**
 * An entry of a function grid (home page, store page): its label and icon resource.
 */
public class MainFunctionModel {

    private String name;
    private int iconId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }
}

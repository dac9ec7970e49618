/*
 * A car brand's id, name and logo; id and name can be set, while logo is only read from the reply.
 */
package com.quavalor.jy.qiche.models;

/**
 * 品牌
 */
public class BrandModel {

    private int id;
    private String name;
    private String logo;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }
}

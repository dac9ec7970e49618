package com.quavalor.jy.qiche.models;

/**
 * A store row of the leader statistics page with the figure shown for it.
 */
public class StatisticItemLeaderPage {

    private int store_id;
    private String store_name;
    private String value;

    public StatisticItemLeaderPage(int store_id, String store_name, String value) {
        this.store_id = store_id;
        this.store_name = store_name;
        this.value = value;
    }

    public int getStore_id() {
        return store_id;
    }

    public String getStore_name() {
        return store_name;
    }

    public String getValue() {
        return value;
    }
}

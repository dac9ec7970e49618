/*
 * Holds one store message as sent by the server: its id, name, brief, image and creation time, all
 * read-only once parsed, with create_time kept as text.
 */
package com.quavalor.jy.qiche.models;

/**
 * 门店消息
 */
public class StoreMsgModel {

    private int id;
    private String name;
    private String brief;
    private String img;
    private String create_time;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getBrief() {
        return brief;
    }

    public String getImg() {
        return img;
    }

    public String getCreate_time() {
        return create_time;
    }
}

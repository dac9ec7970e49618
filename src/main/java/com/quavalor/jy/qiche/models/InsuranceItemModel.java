/*
 * Describes one insurance coverage line: an id and a name, an optional list of choices, and a type
 * and subname that can be changed after the item is read.
 */
package com.quavalor.jy.qiche.models;

import java.util.List;

/**
 * 保险险种. An item with choices (type 1) shows the chosen one in subname; a plain item has
 * type 0.
 */
public class InsuranceItemModel {

    private int id;
    private String name;
    /**
     * Holds the selectable options of a type 1 item. Each ChoicesBean pairs an option id with its
     * text.
     */
    private List<ChoicesBean> choices;
    private int type;
    private String subname;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<ChoicesBean> getChoices() {
        return choices;
    }

    public int getType() {
        return type;
    }

    /**
     * type and subname are the only writable fields, so they are the only parts of an item that
     * change after it is read.
     */
    public void setType(int type) {
        this.type = type;
    }

    public String getSubname() {
        return subname;
    }

    public void setSubname(String subname) {
        this.subname = subname;
    }

    public static class ChoicesBean {

        private int id;
        private String choice;

        public int getId() {
            return id;
        }

        public String getChoice() {
            return choice;
        }
    }
}

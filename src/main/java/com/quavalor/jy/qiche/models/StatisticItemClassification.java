package com.quavalor.jy.qiche.models;

/**
 * A legend row of a statistics pie chart: the slice's colour, name and order count.
 */
public class StatisticItemClassification {

    private int id;
    private int color;
    private String name;
    private int count;

    public StatisticItemClassification(int id, int color, String name, int count) {
        this.id = id;
        this.color = color;
        this.name = name;
        this.count = count;
    }

    public int getColor() {
        return color;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }
}

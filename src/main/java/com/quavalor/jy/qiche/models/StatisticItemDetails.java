package com.quavalor.jy.qiche.models;

/**
 * A row under a statistics chart: a name (adviser, series, order type, score) with its count, and
 * the server row it stands for in data so a tap can open that row's orders.
 */
public class StatisticItemDetails<T> {

    private int id;
    private int color;
    private String name;
    private int count;
    private T data;

    public StatisticItemDetails() {
    }

    public StatisticItemDetails(int id, int color, String name, int count) {
        this.id = id;
        this.color = color;
        this.name = name;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}

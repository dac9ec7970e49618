package com.quavalor.jy.qiche.models;

/**
 * 评价: one customer's comment on an order, shown on the store and adviser pages.
 */
public class CommentModel {

    private int id;
    private String username;
    private String head;
    private String content;
    private String score;
    private String create_time;

    public int getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getHead() {
        return head;
    }

    public String getContent() {
        return content;
    }

    public String getScore() {
        return score;
    }

    public String getCreate_time() {
        return create_time;
    }
}

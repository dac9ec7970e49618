package com.quavalor.jy.qiche.models;

import java.util.List;

/**
 * 违章查询结果
 */
public class IllegalResultModel {

    private List<ListsEntity> lists;

    public List<ListsEntity> getLists() {
        return lists;
    }

    /**
     * One violation: when and where, what was done, the penalty points (fen) and the fine.
     */
    public static class ListsEntity {

        private String date;
        private String area;
        private String act;
        private String fen;
        private String money;

        public String getDate() {
            return date;
        }

        public String getArea() {
            return area;
        }

        public String getAct() {
            return act;
        }

        public String getFen() {
            return fen;
        }

        public String getMoney() {
            return money;
        }
    }
}

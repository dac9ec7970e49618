package com.quavalor.jy.qiche.models;

import java.util.List;

/**
 * One group of a car's parameter sheet, e.g. 基本参数 with its name/value rows.
 */
public class NCParamConfigPage {

    private String group_name;
    private List<ListBean> list;

    public String getGroup_name() {
        return group_name;
    }

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {

        private String name;
        private String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}

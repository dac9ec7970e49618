package com.quavalor.jy.qiche.models;

/**
 * A city where traffic violations can be queried: abbr is its plate prefix (e.g. "粤"), code the
 * city code; classno and engineno tell how much of the frame and engine number it needs.
 */
public class PeccancyCityModel {

    private String name;
    private String code;
    private String abbr;
    private String classno;
    private String engineno;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getAbbr() {
        return abbr;
    }

    public String getClassno() {
        return classno;
    }

    public String getEngineno() {
        return engineno;
    }
}

/*
 * An id and name pair for a city, also reused through CarLevelModel for car levels.
 */
package com.quavalor.jy.qiche.models;

/**
 * 城市
 */
public class CityModel {

    private int cityId;
    private String cityName;

    /**
     * CarLevelModel() chains to this constructor implicitly, and reflective readers need it too.
     */
    public CityModel() {
    }

    public CityModel(int cityId, String cityName) {
        this.cityId = cityId;
        this.cityName = cityName;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}

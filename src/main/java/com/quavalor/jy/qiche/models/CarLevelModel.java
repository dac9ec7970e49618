package com.quavalor.jy.qiche.models;

/**
 * 车辆级别 (SUV, MPV, ...). The filter grid shares the id/name pair of CityModel, so a level is read
 * through getCityId() and getCityName().
 */
public class CarLevelModel extends CityModel {

    public CarLevelModel() {
    }

    public CarLevelModel(int id, String name) {
        super(id, name);
    }
}

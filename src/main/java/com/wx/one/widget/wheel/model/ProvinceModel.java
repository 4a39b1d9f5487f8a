package com.wx.one.widget.wheel.model;

import java.util.List;

/**
 * A province of assets/area.json: name, administrative code and its cities.
 */
public class ProvinceModel {
    private String name;
    private String code;
    private List<CityModel> children;

    public ProvinceModel(String name, List<CityModel> children) {
        this.name = name;
        this.children = children;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public List<CityModel> getChildren() {
        return children;
    }
}

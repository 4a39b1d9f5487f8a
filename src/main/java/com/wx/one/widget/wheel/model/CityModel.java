package com.wx.one.widget.wheel.model;

import java.util.List;

/**
 * A city of assets/area.json: name, administrative code and its districts.
 */
public class CityModel {
    private String name;
    private String code;
    private List<DistrictModel> children;

    public CityModel(String name, List<DistrictModel> children) {
        this.name = name;
        this.children = children;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public List<DistrictModel> getChildren() {
        return children;
    }
}

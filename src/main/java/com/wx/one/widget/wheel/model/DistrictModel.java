package com.wx.one.widget.wheel.model;

/**
 * A district of assets/area.json: name and administrative code.
 */
public class DistrictModel {
    private String name;
    private String code;

    public DistrictModel(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}

/*
 * Holds a province's name, code and city list; the two-argument constructor leaves code null.
 */
package com.wx.one.widget.wheel.model;

import java.util.ArrayList;
import java.util.List;

/** A province of assets/area.json: name, code and its cities. */
public class ProvinceModel {
    private String name;
    private String code;
    private List<CityModel> children = new ArrayList<CityModel>();

    public ProvinceModel() {
    }

    /**
     * Keeps the given list itself in place of the empty default, so passing null makes getChildren
     * return null.
     */
    public ProvinceModel(String name, ArrayList<CityModel> children) {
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

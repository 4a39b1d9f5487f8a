/*
 * Describes one service a doctor offers, parsed from a JSONObject and storable as a LitePal row;
 * its fields can only be read after construction.
 */
package com.wx.one.bean;

import com.google.gson.annotations.SerializedName;
import com.wx.one.util.CommonUtils;

import java.io.Serializable;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 医生服务类
 */
public class DoctorService extends DataSupport implements Serializable {
    /**
     * Gson fills this field from the key "id", while the constructor reads "serviceid".
     */
    @SerializedName("id")
    private int serviceid;//服务id
    private String servicename;//服务名称
    private double price;//价格
    private String serpicpath;//服务图片
    private String dis;//服务描述

    public DoctorService(JSONObject service) {
        if (service != null) {
            serviceid = service.optInt("serviceid");
            servicename = CommonUtils.getString(service, "servicename");
            // No default is passed here, so org.json's optDouble yields NaN for a missing or
            // non-numeric price; a null argument leaves price at 0.
            price = service.optDouble("price");
            serpicpath = CommonUtils.getString(service, "serpicpath");
            dis = CommonUtils.getString(service, "dis");
        }
    }

    public int getServiceid() {
        return serviceid;
    }

    public String getServicename() {
        return servicename;
    }

    public double getPrice() {
        return price;
    }

    public String getSerpicpath() {
        return serpicpath;
    }

    public String getDis() {
        return dis;
    }
}

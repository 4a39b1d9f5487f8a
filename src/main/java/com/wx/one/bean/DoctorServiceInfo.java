/*
 * A Serializable bean with one setter and one getter per field for one service of a doctor, with
 * no parsing or persistence of its own.
 */
package com.wx.one.bean;

import java.io.Serializable;

/**
 * 医生服务信息
 * */
public class DoctorServiceInfo implements Serializable {

    private int serviceid;
    private String servicename;
    /**
     * Stored as an int, whereas DoctorService keeps price as a double, so a fractional price
     * cannot be held here.
     */
    private int price;
    /**
     * The text and image fields are named servicedis and picpath, not DoctorService's dis and
     * serpicpath.
     */
    private String servicedis;
    private int docid;
    private String picpath;

    public void setPicpath(String picpath) {
        this.picpath = picpath;
    }

    public void setDocid(int docid) {
        this.docid = docid;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setServicename(String servicename) {
        this.servicename = servicename;
    }

    public void setServicedis(String servicedis) {
        this.servicedis = servicedis;
    }

    public void setServiceid(int serviceid) {
        this.serviceid = serviceid;
    }

    public String getPicpath() {
        return picpath;
    }

    public int getDocid() {
        return docid;
    }

    public int getPrice() {
        return price;
    }

    public String getServicename() {
        return servicename;
    }

    public String getServicedis() {
        return servicedis;
    }

    public int getServiceid() {
        return serviceid;
    }
}

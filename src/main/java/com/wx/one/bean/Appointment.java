/*
 * Serializable holder for one appointment summary: ten private fields with plain getters and
 * setters and no logic. It shares id, hname, sTime, eTime, nstatus, nstatustxt, wd and dat with
 * AppointMentDetail, but carries name and picpath instead of the baby, vaccine and payment fields.
 */
package com.wx.one.bean;

import java.io.Serializable;

public class Appointment implements Serializable {
    private int id;
    private String name;
    private String picpath;
    private String hname;

    /**
     * As in AppointMentDetail, getSTime and getETime give JavaBeans properties STime and ETime
     * rather than sTime and eTime.
     */
    private String sTime;
    private String eTime;
    /**
     * nstatus and nstatustxt are set separately, so changing one does not update the other.
     */
    private int nstatus;
    private String nstatustxt;
    private int wd;
    private String dat;

    public void setPicpath(String picpath) {
        this.picpath = picpath;
    }

    public void setETime(String eTime) {
        this.eTime = eTime;
    }

    public void setDat(String dat) {
        this.dat = dat;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNstatustxt(String nstatustxt) {
        this.nstatustxt = nstatustxt;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNstatus(int nstatus) {
        this.nstatus = nstatus;
    }

    public void setSTime(String sTime) {
        this.sTime = sTime;
    }

    public void setWd(int wd) {
        this.wd = wd;
    }

    public void setHname(String hname) {
        this.hname = hname;
    }

    public String getPicpath() {

        return picpath;
    }

    public String getETime() {
        return eTime;
    }

    public String getDat() {
        return dat;
    }

    public String getName() {
        return name;
    }

    public String getNstatustxt() {
        return nstatustxt;
    }

    public int getId() {
        return id;
    }

    public int getNstatus() {
        return nstatus;
    }

    public String getSTime() {
        return sTime;
    }

    public int getWd() {
        return wd;
    }

    public String getHname() {
        return hname;
    }
}

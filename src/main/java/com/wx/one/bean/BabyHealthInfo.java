/*
 * Serializable holder for one growth record of a baby: nine private fields with plain getters and
 * setters. Nothing derives month from birthday or stagestr from stageid, so the caller must set
 * each pair consistently. Unset numbers read 0 and unset strings read null.
 */
package com.wx.one.bean;

import java.io.Serializable;

public class BabyHealthInfo implements Serializable {
    private int recid;
    private String babyname;
    private String birthday;
    private String stagestr;
    private int month;
    /**
     * weight, height and headlenth are doubles with no unit or range check. An unset value reads
     * 0.0, which cannot be told apart from a measured zero.
     */
    private double weight;
    private double height;
    private double headlenth;
    private int stageid;

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
    public void setMonth(int month) {
        this.month = month;
    }
    public void setBabyname(String babyname) {
        this.babyname = babyname;
    }
    public void setStagestr(String stagestr) {
        this.stagestr = stagestr;
    }
    public void setWeight(double weight) {
        this.weight = weight;
    }
    public void setRecid(int recid) {
        this.recid = recid;
    }
    public void setStageid(int stageid) {
        this.stageid = stageid;
    }
    public void setHeight(double height) {
        this.height = height;
    }
    public void setHeadlenth(double headlenth) {
        this.headlenth = headlenth;
    }
    public String getBirthday() {
        return birthday;
    }
    public int getMonth() {
        return month;
    }
    public String getBabyname() {
        return babyname;
    }
    public String getStagestr() {
        return stagestr;
    }
    public double getWeight() {
        return weight;
    }
    public int getRecid() {
        return recid;
    }
    public int getStageid() {
        return stageid;
    }
    public double getHeight() {
        return height;
    }
    public double getHeadlenth() {
        return headlenth;
    }
}

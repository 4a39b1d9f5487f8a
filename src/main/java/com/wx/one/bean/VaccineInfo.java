/*
 * One vaccine dose entry for a baby: vaccine id and name, dose count, hospital, planned injection
 * date, prevention text and several numeric state codes. It extends LitePal's DataSupport so rows
 * can be stored locally, and it is Serializable. Every member is a plain accessor that stores and
 * returns its value unchanged.
 */
package com.wx.one.bean;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

public class VaccineInfo extends DataSupport implements Serializable {

    /**
     * The accessors for factory_name and freestr sit above the field list but still act on the
     * fields declared below.
     */
    public String getFactory_name() {
        return factory_name;
    }

    public void setFactory_name(String factory_name) {
        this.factory_name = factory_name;
    }

    public void setFreestr(String freestr) {
        this.freestr = freestr;
    }

    private int num; /* 疫苗的量*/
    private String factory_name; /* 生产企业*/
    private String vacname;/* 疫苗名称*/
    /**
     * The free-vaccine marker is stored as text rather than a boolean, so callers compare its
     * string content.
     */
    private String freestr; /* 免费字段*/
    private int ntype;
    private int agreeusr;
    /**
     * The date is stored as a String with no parsing, so format checks fall to whoever sets or
     * reads it.
     */
    private String etddate; /* 接种日期*/
    private int chiocenum;
    private int hospitalid; /* 医院ID*/
    /**
     * The selectable marker is also kept as text; it sits beside chiocenum, an int that the class
     * does not relate to it.
     */
    private String electStr; /* 是否可以选择*/
    private String hospitalname;/* 医院名称*/
    private int nstatus;
    /**
     * Vaccine id; it reads 0 until setVacid is called, the same value a missing id would leave.
     */
    private int vacid;/* 疫苗id*/
    private int babyid; /* 宝宝id: DataManager counts a baby's stored doses by it */
    private String prevent; /* 预防*/

    public void setNum(int num) {
        this.num = num;
    }

    public void setVacname(String vacname) {
        this.vacname = vacname;
    }

    public void setNtype(int ntype) {
        this.ntype = ntype;
    }

    public void setPrevent(String prevent) {
        this.prevent = prevent;
    }

    public void setAgreeusr(int agreeusr) {
        this.agreeusr = agreeusr;
    }

    public void setEtddate(String etddate) {
        this.etddate = etddate;
    }

    public void setChiocenum(int chiocenum) {
        this.chiocenum = chiocenum;
    }

    public void setHospitalid(int hospitalid) {
        this.hospitalid = hospitalid;
    }

    public void setElectStr(String electStr) {
        this.electStr = electStr;
    }

    public void setHospitalname(String hospitalname) {
        this.hospitalname = hospitalname;
    }

    public void setNstatus(int nstatus) {
        this.nstatus = nstatus;
    }

    public int getBabyid() {
        return babyid;
    }

    public void setBabyid(int babyid) {
        this.babyid = babyid;
    }

    public void setVacid(int vacid) {
        this.vacid = vacid;
    }

    public String getFreestr() {
        return freestr;
    }

    public int getNum() {
        return num;
    }

    public String getVacname() {
        return vacname;
    }

    public int getNtype() {
        return ntype;
    }

    public String getPrevent() {
        return prevent;
    }

    public int getAgreeusr() {
        return agreeusr;
    }

    public String getEtddate() {
        return etddate;
    }

    public int getChiocenum() {
        return chiocenum;
    }

    public int getHospitalid() {
        return hospitalid;
    }

    public String getElectStr() {
        return electStr;
    }

    public String getHospitalname() {
        return hospitalname;
    }

    public int getNstatus() {
        return nstatus;
    }

    public int getVacid() {
        return vacid;
    }
}

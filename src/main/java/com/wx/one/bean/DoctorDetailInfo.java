/*
 * Carries a doctor's full profile (identity, hospital and region, contact details, counters and
 * status values) as a bean with one setter and one getter per field. It has no constructor of its
 * own and no parsing logic, so every field starts at 0 or null until a setter, or a name-matching
 * mapper such as Gson, fills it. Unlike Doctor it does not extend DataSupport, so LitePal does not
 * persist it, but it is Serializable.
 */
package com.wx.one.bean;

import java.io.Serializable;

/**
 * 医生详细基本信息
 */
public class DoctorDetailInfo implements Serializable {
    /**
     * The field is named id here, while Doctor uses doctorid, so a name-based mapper needs the key
     * "id" to fill it.
     */
    private int id;//id
    private String name;//医生名字
    private String title;//职位
    private String hospitalname;//医院名称
    private String hospitaldept;//医院科室
    private String label;//标签
    private String alias;//别名
    /**
     * num, focusvalue and hotvalue are plain int counters; nothing here keeps them non-negative or
     * consistent with each other.
     */
    private int num;//咨询人数
    private String phonenum;//电话
    private String signature;//个性签名
    private String address;//详细地址
    private String intro;//简介
    private String picpath;//头像路径

    private int ntype;//工作类型
    private int focusvalue;//关注量
    private int hotvalue;//热度量
    /**
     * isfocus, isjoin and audit are stored as ints, and this class defines no constants or checks
     * for them, so any int is accepted.
     */
    private int isfocus;//是否关注
    private int isjoin;//是否入驻
    /**
     * hospitalid and hospitalname are set separately, and nothing here ties one to the other.
     */
    private int hospitalid;//医院id
    /**
     * The province, city and district names are three independent strings, and no method here
     * combines them with address.
     */
    private String provincename;//省级名称
    private String cityname;//市级名称
    private String districtname;//区级名称
    private int audit;//审核状态
    /**
     * A double, like Doctor's evaluate, but with no -1 default, so an unset rating reads as 0.
     */
    private double evaluate;//评价

    public void setPicpath(String picpath) {
        this.picpath = picpath;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setHospitaldept(String hospitaldept) {
        this.hospitaldept = hospitaldept;
    }

    public void setIsjoin(int isjoin) {
        this.isjoin = isjoin;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
    }

    public void setHotvalue(int hotvalue) {
        this.hotvalue = hotvalue;
    }

    public void setPhonenum(String phonenum) {
        this.phonenum = phonenum;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setNtype(int ntype) {
        this.ntype = ntype;
    }

    public void setIsfocus(int isfocus) {
        this.isfocus = isfocus;
    }

    public void setHospitalid(int hospitalid) {
        this.hospitalid = hospitalid;
    }

    public void setProvincename(String provincename) {
        this.provincename = provincename;
    }

    public void setDistrictname(String districtname) {
        this.districtname = districtname;
    }

    public void setAudit(int audit) {
        this.audit = audit;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setHospitalname(String hospitalname) {
        this.hospitalname = hospitalname;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setEvaluate(double evaluate) {
        this.evaluate = evaluate;
    }

    public void setFocusvalue(int focusvalue) {
        this.focusvalue = focusvalue;
    }

    public String getPicpath() {
        return picpath;
    }

    public String getAddress() {
        return address;
    }

    public String getSignature() {
        return signature;
    }

    public String getHospitaldept() {
        return hospitaldept;
    }

    public int getIsjoin() {
        return isjoin;
    }

    public int getNum() {
        return num;
    }

    public String getCityname() {
        return cityname;
    }

    public int getHotvalue() {
        return hotvalue;
    }

    public String getPhonenum() {
        return phonenum;
    }

    public String getLabel() {
        return label;
    }

    public String getTitle() {
        return title;
    }

    public int getNtype() {
        return ntype;
    }

    public int getIsfocus() {
        return isfocus;
    }

    public int getHospitalid() {
        return hospitalid;
    }

    public String getProvincename() {
        return provincename;
    }

    public String getDistrictname() {
        return districtname;
    }

    public int getAudit() {
        return audit;
    }

    public String getIntro() {
        return intro;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public String getHospitalname() {
        return hospitalname;
    }

    public int getId() {
        return id;
    }

    public double getEvaluate() {
        return evaluate;
    }

    public int getFocusvalue() {
        return focusvalue;
    }
}

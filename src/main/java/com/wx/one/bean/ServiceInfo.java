/*
 * Serializable record of one booked service appointment: who booked it, for which baby, with which
 * doctor and hospital, when, at what price and how it was paid, cancelled, rated and photographed.
 * Every field is plain state with a getter and setter that store and return values unchanged. No
 * field depends on another, so setters may be called in any order. Numeric codes default to 0 and
 * strings to null until set.
 */
package com.wx.one.bean;

import java.io.Serializable;

public class ServiceInfo implements Serializable {
    /**
     * Three separate int status codes live side by side: serverstatus, yycode and ntype. The class
     * never relates them, so each must be read by its own meaning.
     */
    private int serverstatus; /* 状态*/
    private int id; /* 预约ID*/
    /**
     * Doctor name and doctor id are stored separately and are not kept in step; setting one leaves
     * the other unchanged.
     */
    private String docname;
    private int docid;
    private int serviceid;/* 服务ID*/
    private String yydate; /* 预约日期*/
    private String hospital;/* 所属医院*/
    private int paytype;/* 支付方式*/
    private String servicetime;/* 花费时间*/
    private int yycode;/* 预约状态*/
    private String yytime; /* 预约时间*/
    private String paybackaddress;/* 支付地址*/
    /**
     * Price is a double while evaluate below is a float; values are kept as given, with no
     * rounding to cents.
     */
    private double price;/* 价格*/
    /**
     * Paid state is an int code, not a boolean; it starts at 0 until setPaystatus stores another
     * value.
     */
    private int paystatus; /* 是否已支付*/
    private String servicename; /* 服务名称*/
    private String qxyy;  /* 取消原因 */
    private String des;
    private int babyid; /* 宝宝id*/
    private String usrname;
    private int ntype; /* 状态*/
    private String phonenum;
    private String docphonenum;
    private String babyname;/* 宝宝名称*/
    private String address;
    /**
     * The score is stored as a float with no range check, so any value that is set, including a
     * negative one, is returned as is.
     */
    private float evaluate;//评价分数
    private String evacontent;//评价内容
    private String picpath;//医生头像地址
    private int ischg;
    /**
     * The source id is kept as a String although the other ids here are ints, so it is compared as
     * text.
     */
    private String fromid;//服务来源

    /**
     * Up to four photo paths are held in four fixed fields rather than a list. An unused slot
     * stays null, and nothing here skips or compacts empty slots.
     */
    private String img1path; //照片地址
    private String img2path; //照片地址
    private String img3path; //照片地址
    private String img4path; //照片地址

    public int getIschg() {
        return ischg;
    }

    public void setIschg(int ischg) {
        this.ischg = ischg;
    }

    public String getFromid() {
        return fromid;
    }

    public void setFromid(String fromid) {
        this.fromid = fromid;
    }

    public String getImg1path() {
        return img1path;
    }

    public void setImg1path(String img1path) {
        this.img1path = img1path;
    }

    public String getImg2path() {
        return img2path;
    }

    public void setImg2path(String img2path) {
        this.img2path = img2path;
    }

    public String getImg3path() {
        return img3path;
    }

    public void setImg3path(String img3path) {
        this.img3path = img3path;
    }

    public String getImg4path() {
        return img4path;
    }

    public void setImg4path(String img4path) {
        this.img4path = img4path;
    }

    public String getPicpath() {
        return picpath;
    }

    public void setPicpath(String picpath) {
        this.picpath = picpath;
    }

    /**
     * Returns the float as set. A never-rated appointment reads 0.0, which cannot be told apart
     * from an actual score of 0.
     */
    public float getEvaluate() {
        return evaluate;
    }

    public String getEvacontent() {
        return evacontent;
    }

    public void setEvacontent(String evacontent) {
        this.evacontent = evacontent;
    }

    public void setEvaluate(float evaluate) {
        this.evaluate = evaluate;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBabyname(String babyname) {
        this.babyname = babyname;
    }

    public void setDocid(int docid) {
        this.docid = docid;
    }

    public void setServerstatus(int serverstatus) {
        this.serverstatus = serverstatus;
    }

    public void setDocphonenum(String docphonenum) {
        this.docphonenum = docphonenum;
    }

    public void setPhonenum(String phonenum) {
        this.phonenum = phonenum;
    }

    public void setNtype(int ntype) {
        this.ntype = ntype;
    }

    public void setUsrname(String usrname) {
        this.usrname = usrname;
    }

    public void setBabyid(int babyid) {
        this.babyid = babyid;
    }

    public void setQxyy(String qxyy) {
        this.qxyy = qxyy;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setYytime(String yytime) {
        this.yytime = yytime;
    }

    public void setPaybackaddress(String paybackaddress) {
        this.paybackaddress = paybackaddress;
    }

    /**
     * Accepts any double, including 0 or a negative value, without checks.
     */
    public void setPrice(double price) {
        this.price = price;
    }

    public void setPaystatus(int paystatus) {
        this.paystatus = paystatus;
    }

    public void setServicename(String servicename) {
        this.servicename = servicename;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDocname(String docname) {
        this.docname = docname;
    }

    public void setServiceid(int serviceid) {
        this.serviceid = serviceid;
    }

    public void setYydate(String yydate) {
        this.yydate = yydate;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public void setPaytype(int paytype) {
        this.paytype = paytype;
    }

    public void setServicetime(String servicetime) {
        this.servicetime = servicetime;
    }

    /**
     * Sets the appointment state code only; it does not update serverstatus or ntype.
     */
    public void setYycode(int yycode) {
        this.yycode = yycode;
    }

    public String getAddress() {
        return address;
    }

    public String getBabyname() {
        return babyname;
    }

    public int getDocid() {
        return docid;
    }

    public int getServerstatus() {
        return serverstatus;
    }

    public String getDocphonenum() {
        return docphonenum;
    }

    public String getPhonenum() {
        return phonenum;
    }

    public int getNtype() {
        return ntype;
    }

    public String getUsrname() {
        return usrname;
    }

    public int getBabyid() {
        return babyid;
    }

    public String getQxyy() {
        return qxyy;
    }

    public String getDes() {
        return des;
    }

    public String getYytime() {
        return yytime;
    }

    public String getPaybackaddress() {
        return paybackaddress;
    }

    public double getPrice() {
        return price;
    }

    public int getPaystatus() {
        return paystatus;
    }

    public String getServicename() {
        return servicename;
    }

    public int getId() {
        return id;
    }

    public String getDocname() {
        return docname;
    }

    public int getServiceid() {
        return serviceid;
    }

    public String getYydate() {
        return yydate;
    }

    public String getHospital() {
        return hospital;
    }

    public int getPaytype() {
        return paytype;
    }

    public String getServicetime() {
        return servicetime;
    }

    public int getYycode() {
        return yycode;
    }
}

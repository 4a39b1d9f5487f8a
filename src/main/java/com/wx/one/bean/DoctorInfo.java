/*
 * Records a doctor that a user has contacted, pairing doctor fields with the baby's id, name and
 * phone number. It extends LitePal's DataSupport, so each pairing can be saved as one row. Fields
 * are filled only through setters, because there is no JSON constructor, and unlike the other
 * doctor beans it is not Serializable.
 */
package com.wx.one.bean;

import org.litepal.crud.DataSupport;

/**
 * 用户所联系医生信息
 */
public class DoctorInfo extends DataSupport {
    /**
     * Each row holds both a doctor id and a baby id, so one row links one doctor to one baby; this
     * class does not stop two rows from holding the same pair.
     */
    private int doctorid;//医生id
    private String doctorname;//医生名字
    /**
     * The doctor fields carry a doctor prefix, unlike DoctorDetailInfo's name, title, alias and
     * label, so a name-based mapper needs differently keyed input for each class.
     */
    private String doctoralias;//医生别名
    private String doctortitle;//医生职位
    private String doctorlabel;//医生标签
    private String hospitalname;//医院名称
    private int hospitalid;//医院id
    private int babyid;//宝贝id
    private String babyname;//宝贝名字
    /**
     * Two phone numbers are kept apart: doctorphonenum for the doctor and babyphonenum for the
     * user side.
     */
    private String doctorphonenum;//医生电话
    private String babyphonenum;//用户电话
    private int audit;//审核状态
    private int ntype;//工作类型
    private String picpath;//头像

    public void setPicpath(String picpath) {
        this.picpath = picpath;
    }

    public void setDoctoralias(String doctoralias) {
        this.doctoralias = doctoralias;
    }

    public void setDoctortitle(String doctortitle) {
        this.doctortitle = doctortitle;
    }

    public void setBabyname(String babyname) {
        this.babyname = babyname;
    }

    public void setNtype(int ntype) {
        this.ntype = ntype;
    }

    public void setDoctorname(String doctorname) {
        this.doctorname = doctorname;
    }

    public void setBabyid(int babyid) {
        this.babyid = babyid;
    }

    public void setDoctorid(int doctorid) {
        this.doctorid = doctorid;
    }

    public void setHospitalid(int hospitalid) {
        this.hospitalid = hospitalid;
    }

    public void setAudit(int audit) {
        this.audit = audit;
    }

    public void setHospitalname(String hospitalname) {
        this.hospitalname = hospitalname;
    }

    public void setBabyphonenum(String babyphonenum) {
        this.babyphonenum = babyphonenum;
    }

    public void setDoctorphonenum(String doctorphonenum) {
        this.doctorphonenum = doctorphonenum;
    }

    public void setDoctorlabel(String doctorlabel) {
        this.doctorlabel = doctorlabel;
    }

    public String getPicpath() {
        return picpath;
    }

    public String getDoctoralias() {
        return doctoralias;
    }

    public String getDoctortitle() {
        return doctortitle;
    }

    public String getBabyname() {
        return babyname;
    }

    public int getNtype() {
        return ntype;
    }

    public String getDoctorname() {
        return doctorname;
    }

    public int getBabyid() {
        return babyid;
    }

    public int getDoctorid() {
        return doctorid;
    }

    public int getHospitalid() {
        return hospitalid;
    }

    public int getAudit() {
        return audit;
    }

    public String getHospitalname() {
        return hospitalname;
    }

    public String getBabyphonenum() {
        return babyphonenum;
    }

    public String getDoctorphonenum() {
        return doctorphonenum;
    }

    public String getDoctorlabel() {
        return doctorlabel;
    }
}

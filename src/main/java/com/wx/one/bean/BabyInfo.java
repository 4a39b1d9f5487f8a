/*
 * Baby profile that serves both as a JSON target and as a local table row. Extending LitePal's
 * DataSupport lets LitePal store and query it, and DataManager parses the server's baby list into
 * these objects before passing them to BabyInfoManager.saveBabyList. Each field has a plain getter
 * and setter. DataManager reads getBabyid to choose the current baby and to build the comma list
 * of ids, and treats ids of 0 or below as absent. No serialVersionUID is declared, so field
 * changes alter the computed one.
 */
package com.wx.one.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import org.litepal.crud.DataSupport;

//createdept ： 所属科室
//createuser ： 建档人
//allergy ： 过敏
//dwelladdr ： 住址

/**
 * 如果当前宝宝 调用过服务器接口  就会保存到本地数据库
 */

public class BabyInfo extends DataSupport implements Serializable {

    private String name; //宝宝的名字
    /**
     * childno, imuno and birthno are kept as strings, so leading zeros in them survive.
     */
    private String childno; //宝宝的编号
    private String imuno;   //宝宝的免疫编号
    private String sex;     //宝宝的性别
    private String birthno;
    private String allergy; //宝宝的过敏信息
    private int ntype;
    private String picpath; //宝宝的头像信息
    private String birthday;  //宝宝的出生信息
    private String createuser; //创建人
    private String createdept; //所属科室
    private String hospitalname;  //所属医院的名字
    /**
     * hospitalid and ntype are ints that read 0 until set; hospitalname is not derived from
     * hospitalid.
     */
    private int hospitalid;       //所属医院的id
    private String code;
    private String dwelladdr;
    /**
     * Only babyid carries a SerializedName, so every other field is matched by its own name; for
     * example, JSON key picpath fills picpath.
     */
    @SerializedName("babyId")
    private int babyid; // babyid此babyid非彼baby_id,为了和服务器区分开 一定要加 @SerializedName("babyId")

    /**
     * Because fromSS is a boolean, its getter is isFromSS; it reads false until set.
     */
    private boolean fromSS;

    /**
     * The setter keeps the given list without copying. DataManager decides whether to fetch
     * vaccines by counting VaccineInfo rows for the babyid, not by reading this list.
     */
    private List<VaccineInfo> vacplan;

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setPicpath(String picpath) {
        this.picpath = picpath;
    }

    public void setFromSS(boolean fromSS) {
        this.fromSS = fromSS;
    }

    public void setCreatedept(String createdept) {
        this.createdept = createdept;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDwelladdr(String dwelladdr) {
        this.dwelladdr = dwelladdr;
    }

    public void setChildno(String childno) {
        this.childno = childno;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setImuno(String imuno) {
        this.imuno = imuno;
    }

    public void setAllergy(String allergy) {
        this.allergy = allergy;
    }

    public void setNtype(int ntype) {
        this.ntype = ntype;
    }

    public void setBirthno(String birthno) {
        this.birthno = birthno;
    }

    public void setCreateuser(String createuser) {
        this.createuser = createuser;
    }

    public void setHospitalid(int hospitalid) {
        this.hospitalid = hospitalid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHospitalname(String hospitalname) {
        this.hospitalname = hospitalname;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getPicpath() {
        return picpath;
    }

    public boolean isFromSS() {
        return fromSS;
    }

    public String getCreatedept() {
        return createdept;
    }

    public String getCode() {
        return code;
    }

    public String getDwelladdr() {
        return dwelladdr;
    }

    public String getChildno() {
        return childno;
    }

    public String getSex() {
        return sex;
    }

    public String getImuno() {
        return imuno;
    }

    public String getAllergy() {
        return allergy;
    }

    public int getNtype() {
        return ntype;
    }

    public String getBirthno() {
        return birthno;
    }

    public String getCreateuser() {
        return createuser;
    }

    public int getHospitalid() {
        return hospitalid;
    }

    public String getName() {
        return name;
    }

    public String getHospitalname() {
        return hospitalname;
    }

    public int getBabyid() {
        return babyid;
    }

    public void setBabyid(int babyid) {
        this.babyid = babyid;
    }

    public List<VaccineInfo> getVacplan() {
        return vacplan;
    }

    public void setVacplan(List<VaccineInfo> vacplan) {
        this.vacplan = vacplan;
    }
}

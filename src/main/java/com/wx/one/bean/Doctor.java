/*
 * Holds one doctor's summary record, built from a JSONObject by the constructor or filled by Gson,
 * and it can be stored as a database row because it extends LitePal's DataSupport. Only the
 * category id and name have setters; every other field is set at construction and read through
 * getters. getServiceids turns the stored comma-separated service id string into an array on each
 * call.
 */
package com.wx.one.bean;

import com.google.gson.annotations.SerializedName;
import com.wx.one.util.CommonUtils;

import java.io.Serializable;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 *医生基本信息
 */
public class Doctor extends DataSupport implements Serializable {
    /**
     * Gson reads the key "id" into this field, while the JSONObject constructor reads "doctorid",
     * so the two paths expect differently keyed input.
     */
    @SerializedName("id")
    private int doctorid;//id
    private String doctorname;//医生名字
    private String title;//职位
    private int ntype;//工作类型
    private String skill;//擅长
    private String hospitaldept;//医院科室
    private String picpath;//头像
    private String serviceids;//服务列表
    private long buynum;//购买（服务）次数
    private double evaluate;//评价

    /**
     * The constructor does not read either category field, so they stay 0 and null until their
     * setters are called.
     */
    private int categoryId;//医生分类id
    private String categoryName;//医生分类名称

    /**
     * A null JSONObject leaves every field at its Java default, so evaluate is then 0 rather than
     * the -1 used for a missing key.
     */
    public Doctor(JSONObject doctor) {
        if (doctor != null) {
            doctorid = doctor.optInt("doctorid");
            doctorname = CommonUtils.getString(doctor, "doctorname");
            title = CommonUtils.getString(doctor, "title");
            ntype = doctor.optInt("ntype");
            skill = CommonUtils.getString(doctor, "skill");
            hospitaldept = CommonUtils.getString(doctor, "hospitaldept");
            picpath = CommonUtils.getString(doctor, "picpath");
            serviceids = CommonUtils.getString(doctor, "serviceids");
            // A missing buynum becomes 0, but a missing evaluate becomes -1, so an absent rating
            // reads differently from a zero one.
            buynum = doctor.optLong("buynum", 0);
            evaluate = doctor.optDouble("evaluate", -1);
        }
    }

    public int getDoctorid() {
        return doctorid;
    }

    public String getDoctorname() {
        return doctorname;
    }

    public String getTitle() {
        return title;
    }

    public int getNtype() {
        return ntype;
    }

    public String getSkill() {
        return skill;
    }

    public String getHospitaldept() {
        return hospitaldept;
    }

    public String getPicpath() {
        return picpath;
    }

    /**
     * Splits on every call: "3,7,12" gives {"3","7","12"}, and String.split drops trailing empty
     * pieces, so "3,7," gives two elements. It returns null, not an empty array, when
     * CommonUtils.isEmpty reports the string empty.
     */
    public String[] getServiceids() {
        if (!CommonUtils.isEmpty(serviceids)) {
            return serviceids.split(",") ;
        }
        return null;
    }

    public long getBuynum() {
        return buynum;
    }

    public double getEvaluate() {
        return evaluate;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
}

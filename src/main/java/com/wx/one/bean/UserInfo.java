/*
 * Read-only profile of the signed-in user. No setters exist, so every value comes from the parsed
 * server reply. Serializable lets the whole object be stored or passed between components as one
 * unit.
 */
package com.wx.one.bean;

import java.io.Serializable;

/**
 * The signed-in user as the server's getUserInfo and login replies give it (read by Gson).
 */
public class UserInfo implements Serializable {
    /**
     * Numeric id of the user. Province, city and district are held only as names here, not as ids.
     */
    private int userid;
    private String name;
    private String alias;
    private String sex;
    private String idnum;
    private String phonenum;
    private String picpath;
    private String provincename;
    private String cityname;
    private String districtname;
    /** The user's doctor id when the user is a doctor, else 0. */
    private int doctorid;
    /** The IM (RongIM) token of the user. */
    private String token;

    public int getUserid() {
        return userid;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public String getSex() {
        return sex;
    }

    public String getIdnum() {
        return idnum;
    }

    public String getPhonenum() {
        return phonenum;
    }

    public String getPicpath() {
        return picpath;
    }

    public String getProvincename() {
        return provincename;
    }

    public String getCityname() {
        return cityname;
    }

    public String getDistrictname() {
        return districtname;
    }

    /**
     * A positive value marks a doctor account, since the field is 0 for everyone else.
     */
    public int getDoctorid() {
        return doctorid;
    }

    public String getToken() {
        return token;
    }
}

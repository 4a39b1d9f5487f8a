/*
 * Holds a member read by field name from the reply. It is Serializable so it can be handed to
 * another screen in an Intent. The phone number is a long, so it keeps no leading zeros or
 * separators.
 */
package com.wx.one.bean;

import java.io.Serializable;

/**
 * A family member as the server's familyMembers reply gives it (read by Gson): another user who
 * linked the same register child.
 */
public class MenberInfo implements Serializable {
    private int id;
    private String userName;
    private String remarkName;
    private String sex;
    private String avatar;
    private String area;
    private long phonenum;

    public int getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public String getSex() {
        return sex;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getArea() {
        return area;
    }

    public long getPhonenum() {
        return phonenum;
    }
}

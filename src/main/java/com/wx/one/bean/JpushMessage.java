/*
 * Plain serializable holder for one pushed notification record: an id, an alias, a title, a
 * description, a date, a numeric type, an extra payload and two flag strings for read and handled
 * state. No setter checks or converts its input, so each getter returns exactly the last value
 * set, with ints starting at 0 and strings at null.
 */
package com.wx.one.bean;

import java.io.Serializable;

public class JpushMessage implements Serializable {

    private String extra;/* 额外字段*/

    private int mid; /* id*/

    private String alias;

    private String sdes;/* 描述*/

    private String pushdate;/*日期*/

    private int ntype;/*类型*/

    /**
     * Read state is kept as a String rather than a boolean, so callers compare text values; it
     * stays null until setIsread is called.
     */
    private String isread;/* 是否阅读*/

    private String stitle;/*标题*/

    private String ishandled;/*是否被处理过*/

    public String getIshandled() {
        return ishandled;
    }

    public void setIshandled(String ishandled) {
        this.ishandled = ishandled;
    }

    public void setStitle(String stitle) {
        this.stitle = stitle;
    }

    public void setIsread(String isread) {
        this.isread = isread;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setSdes(String sdes) {
        this.sdes = sdes;
    }

    public void setPushdate(String pushdate) {
        this.pushdate = pushdate;
    }

    public void setNtype(int ntype) {
        this.ntype = ntype;
    }

    public String getStitle() {
        return stitle;
    }

    public String getIsread() {
        return isread;
    }

    public String getExtra() {
        return extra;
    }

    public int getMid() {
        return mid;
    }

    public String getAlias() {
        return alias;
    }

    public String getSdes() {
        return sdes;
    }

    public String getPushdate() {
        return pushdate;
    }

    public int getNtype() {
        return ntype;
    }
}

/*
 * Holds one app update description: a version name, a version code, a download address, a version
 * type, release notes and a force-update flag. It has plain accessors only and does no version
 * comparison itself.
 */
package com.wx.one.bean;

public class UpdateInfo {
    private String ver;             //版本号
    private String upaddress;   //更新地址
    private int vertype;            //版本类型
    private String remark;      //更新信息
    /**
     * The version code is a String here, so comparing it with a numeric installed version needs a
     * parse first; as text, "10" sorts before "9".
     */
    private String vercode;     //版本代码
    private int isforceupdate; //是否强制更新

    public void setVer(String ver) {
        this.ver = ver;
    }

    public void setUpaddress(String upaddress) {
        this.upaddress = upaddress;
    }

    public void setVertype(int vertype) {
        this.vertype = vertype;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setVercode(String vercode) {
        this.vercode = vercode;
    }

    public void setIsforceupdate(int isforceupdate) {
        this.isforceupdate = isforceupdate;
    }

    public String getVer() {
        return ver;
    }

    public String getUpaddress() {
        return upaddress;
    }

    public int getVertype() {
        return vertype;
    }

    public String getRemark() {
        return remark;
    }

    public String getVercode() {
        return vercode;
    }

    public int getIsforceupdate() {
        return isforceupdate;
    }
}

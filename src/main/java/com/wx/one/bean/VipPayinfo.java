/*
 * Holds the terms of a membership purchase: price, agreement text, start and end dates, a payment
 * address and a minimum order count. Accessors store and return values unchanged, with no check
 * that the end date follows the start date.
 */
package com.wx.one.bean;

public class VipPayinfo {
    private double memberprice; /* 会员价格*/
    private String agreement; /* 协议描述*/
    private String begindate; /* 开始日期*/
    private String enddate; /* 结束日期*/
    private String paybackaddress; /* 支付地址*/
    /**
     * Stored as an int that reads 0 until set; no setter enforces a positive value.
     */
    private int ordernumber; /* 最小服务次数*/

    public void setMemberprice(double memberprice) {
        this.memberprice = memberprice;
    }

    public void setAgreement(String agreement) {
        this.agreement = agreement;
    }

    public void setBegindate(String begindate) {
        this.begindate = begindate;
    }

    public void setEnddate(String enddate) {
        this.enddate = enddate;
    }

    public void setPaybackaddress(String paybackaddress) {
        this.paybackaddress = paybackaddress;
    }

    public void setOrdernumber(int ordernumber) {
        this.ordernumber = ordernumber;
    }

    public double getMemberprice() {
        return memberprice;
    }

    public String getAgreement() {
        return agreement;
    }

    public String getBegindate() {
        return begindate;
    }

    public String getEnddate() {
        return enddate;
    }

    public String getPaybackaddress() {
        return paybackaddress;
    }

    public int getOrdernumber() {
        return ordernumber;
    }
}

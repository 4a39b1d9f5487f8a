/*
 * Serializable holder for one consultation order, listed by id, with its title, service type, the
 * name of whoever serves it, a time and a status code; accessors only, with no checks.
 */
package com.wx.one.bean;

import java.io.Serializable;

public class OnlineAdvisory implements Serializable {
    private int id;/* 咨询订单ID*/
    private String title;/* 标题*/
    private int serviceType;/* 咨询类型*/
    private String serviceName;/* 专家的名字或者客服的名字*/
    /**
     * Held as a long, unlike the String dates of the other beans, so it carries a numeric
     * timestamp whose unit depends on whoever fills it.
     */
    private long time; /* 时间*/
    private int nstatus; /* 状态*/

    public int getNstatus() {
        return nstatus;
    }

    public void setNstatus(int nstatus) {
        this.nstatus = nstatus;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getServiceType() {
        return serviceType;
    }

    public int getId() {
        return id;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getTitle() {
        return title;
    }
}

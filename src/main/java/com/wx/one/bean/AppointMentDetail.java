/*
 * Serializable holder for one appointment with its vaccine and payment figures: nineteen private
 * fields, each with a plain getter and setter and no checks or derived values. It repeats the id,
 * hname, time, status, wd and dat fields of Appointment and adds baby, vaccine and amount fields.
 * With no declared serialVersionUID, any field change alters the computed one and stops earlier
 * serialized copies from being read.
 */
package com.wx.one.bean;

import java.io.Serializable;

public class AppointMentDetail implements Serializable {
	private int id;
	private String hname;
	private int orderno;
	private String babyname;

	/**
	 * The accessors for sTime and eTime are named getSTime/setSTime and getETime/setETime, so
	 * under JavaBeans naming they expose properties STime and ETime, not the field names.
	 */
	private String sTime;
	private String eTime;
	private int nstatus;
	private String nstatustxt;
	private int wd;
	private String dat;
	private String imuno;
	
	private int babyId;
	private String babyPic;
	
	/**
	 * pay, cheap and price are stored independently; nothing here checks that they agree, so
	 * whoever fills them must keep them consistent.
	 */
	private double pay;
	private double cheap;
	private double price;
	private int vacnum;
	private String vacname;
	/**
	 * The underscore carries into getFactory_name/setFactory_name, so the bean property name
	 * matches the field exactly.
	 */
	private String factory_name;
	
	
	
	public double getPay() {
		return pay;
	}

	public void setPay(double pay) {
		this.pay = pay;
	}

	public double getCheap() {
		return cheap;
	}

	public void setCheap(double cheap) {
		this.cheap = cheap;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getVacnum() {
		return vacnum;
	}

	public void setVacnum(int vacnum) {
		this.vacnum = vacnum;
	}

	public String getVacname() {
		return vacname;
	}

	public void setVacname(String vacname) {
		this.vacname = vacname;
	}

	public String getFactory_name() {
		return factory_name;
	}

	public void setFactory_name(String factory_name) {
		this.factory_name = factory_name;
	}

	public void setOrderno(int orderno) {
		this.orderno = orderno;
	}

	public void setETime(String eTime) {
		this.eTime = eTime;
	}

	public void setBabyname(String babyname) {
		this.babyname = babyname;
	}

	public void setImuno(String imuno) {
		this.imuno = imuno;
	}

	public void setWd(int wd) {
		this.wd = wd;
	}

	public void setBabyId(int babyId) {
		this.babyId = babyId;
	}

	public void setBabyPic(String babyPic) {
		this.babyPic = babyPic;
	}

	public void setDat(String dat) {
		this.dat = dat;
	}
	public void setNstatustxt(String nstatustxt) {
		this.nstatustxt = nstatustxt;
	}

	public void setId(int id) {
		this.id = id;
	}
	public void setNstatus(int nstatus) {
		this.nstatus = nstatus;
	}
	public void setSTime(String sTime) {
		this.sTime = sTime;
	}

	public void setHname(String hname) {
		this.hname = hname;
	}
	public int getOrderno() {
		return orderno;
	}

	public String getETime() {
		return eTime;
	}

	public String getBabyname() {
		return babyname;
	}

	public String getImuno() {
		return imuno;
	}

	public int getWd() {
		return wd;
	}

	public int getBabyId() {
		return babyId;
	}

	public String getBabyPic() {
		return babyPic;
	}

	public String getDat() {
		return dat;
	}
	public String getNstatustxt() {
		return nstatustxt;
	}

	public int getId() {
		return id;
	}
	public int getNstatus() {
		return nstatus;
	}
	public String getSTime() {
		return sTime;
	}

	public String getHname() {
		return hname;
	}
}

/*
 * Serializable holder for one doctor listing: eighteen private fields, each with a getter that
 * returns it and a setter that stores it unchanged, with no validation, defaults or derived
 * values. Unset strings read as null and numbers as 0. No serialVersionUID is declared, so Java
 * computes one from the class shape. Adding, removing or retyping a field changes that value, and
 * instances serialized before the change then fail to deserialize.
 */
package com.wx.one.bean;

import java.io.Serializable;

public class AppointDoctorInfo implements Serializable{
	  private int doctorid;
	  private int hotvalue;
	  private String skill;
	  private int buynum;
	  private String doctoralias;
	  private String doctorname;
	  private String doctortitle;
	  private String doctorlabel;
	  private String doctorphonenum;
	  private String address;
	  private String picpath;
	  /**
	   * audit, hotvalue and ntype are kept as raw ints with no range check or mapping to text in
	   * this class.
	   */
	  private int audit;
	  /**
	   * price is a double, so sums of prices carry binary rounding, e.g. 0.1 + 0.2 yields
	   * 0.30000000000000004; round before showing a total.
	   */
	  private double price;
	  private int hospitalid;
	  private String hospitalname;
	  private String hospitaldept;
	  private String intro;
	  private int ntype;
	  
	  
	 
	  
	/**
	 * Accessors follow no field order. When adding a field, add both a getter and a setter so
	 * every field stays readable and writable.
	 */
	public String getSkill() {
		return skill;
	}
	public void setSkill(String skill) {
		this.skill = skill;
	}
	public void setPicpath(String picpath) {
		this.picpath = picpath;
	}
	public void setDoctoralias(String doctoralias) {
		this.doctoralias = doctoralias;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setDoctortitle(String doctortitle) {
		this.doctortitle = doctortitle;
	}
	public void setBuynum(int buynum) {
		this.buynum = buynum;
	}
	public void setHospitaldept(String hospitaldept) {
		this.hospitaldept = hospitaldept;
	}
	public void setHotvalue(int hotvalue) {
		this.hotvalue = hotvalue;
	}
	public void setNtype(int ntype) {
		this.ntype = ntype;
	}
	public void setDoctorname(String doctorname) {
		this.doctorname = doctorname;
	}
	public void setDoctorid(int doctorid) {
		this.doctorid = doctorid;
	}
	public void setHospitalid(int hospitalid) {
		this.hospitalid = hospitalid;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public void setAudit(int audit) {
		this.audit = audit;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
	
	public String getPicpath() {
		return picpath;
	}
	public String getDoctoralias() {
		return doctoralias;
	}
	public String getAddress() {
		return address;
	}
	public String getDoctortitle() {
		return doctortitle;
	}
	public int getBuynum() {
		return buynum;
	}
	public String getHospitaldept() {
		return hospitaldept;
	}
	public int getHotvalue() {
		return hotvalue;
	}
	public int getNtype() {
		return ntype;
	}
	public String getDoctorname() {
		return doctorname;
	}
	public int getDoctorid() {
		return doctorid;
	}
	public int getHospitalid() {
		return hospitalid;
	}
	public double getPrice() {
		return price;
	}
	public int getAudit() {
		return audit;
	}
	public String getIntro() {
		return intro;
	}
	public String getHospitalname() {
		return hospitalname;
	}
	public String getDoctorphonenum() {
		return doctorphonenum;
	}
	public String getDoctorlabel() {
		return doctorlabel;
	}
	public void setHospitalname(String hospitalname) {
		this.hospitalname = hospitalname;
	}
	public void setDoctorphonenum(String doctorphonenum) {
		this.doctorphonenum = doctorphonenum;
	}
	public void setDoctorlabel(String doctorlabel) {
		this.doctorlabel = doctorlabel;
	}
	
}

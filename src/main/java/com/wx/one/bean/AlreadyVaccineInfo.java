/*
 * Mutable holder for one vaccination record: three String and two int fields, each with a plain
 * getter and setter, so unset fields read as null or 0.
 */
package com.wx.one.bean;

public class AlreadyVaccineInfo {
	  private int vacrecid;
	  private String vacname;
	  private String fstationname;
	  /**
	   * days stays a String, so any date arithmetic on it happens outside this class.
	   */
	  private String days;
	  private int wd;
	  
	public int getVacrecid() {
		return vacrecid;
	}
	public void setVacrecid(int vacrecid) {
		this.vacrecid = vacrecid;
	}
	public String getVacname() {
		return vacname;
	}
	public void setVacname(String vacname) {
		this.vacname = vacname;
	}
	public String getFstationname() {
		return fstationname;
	}
	public void setFstationname(String fstationname) {
		this.fstationname = fstationname;
	}
	public String getDays() {
		return days;
	}
	public void setDays(String days) {
		this.days = days;
	}
	public int getWd() {
		return wd;
	}
	public void setWd(int wd) {
		this.wd = wd;
	}
	  
}

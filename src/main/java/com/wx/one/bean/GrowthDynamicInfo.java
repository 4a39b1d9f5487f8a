/*
 * Holds one growth record: an image string, a description, time and date strings, separate year,
 * month and day ints, and a flag for showing the date. The accessors do nothing beyond storing and
 * returning the fields.
 */
package com.wx.one.bean;

public class GrowthDynamicInfo {

	/**
	 * Starts true, so a new record shows its date until a caller clears the flag. It is the only
	 * field given a non-default initial value.
	 */
	private boolean needShowDate = true;

	public boolean isNeedShowDate() {
		return needShowDate;
	}

	public void setNeedShowDate(boolean needShowDate) {
		this.needShowDate = needShowDate;
	}

	/**
	 * The date exists twice, as the rectime and recdate strings and as split year, month and day
	 * ints. Nothing here keeps them in agreement.
	 */
	private String imgs;
	private int babyrecid;
	private String des;
	private String rectime;
	private int month;
	private int year;
	private int day;

	private String recdate;

	public void setImgs(String imgs) {
		this.imgs = imgs;
	}

	public void setBabyrecid(int babyrecid) {
		this.babyrecid = babyrecid;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public void setRectime(String rectime) {
		this.rectime = rectime;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public void setRecdate(String recdate) {
		this.recdate = recdate;
	}

	public String getImgs() {
		return imgs;
	}

	public int getBabyrecid() {
		return babyrecid;
	}

	public String getDes() {
		return des;
	}

	public String getRectime() {
		return rectime;
	}

	public int getMonth() {
		return month;
	}

	public int getYear() {
		return year;
	}

	public int getDay() {
		return day;
	}

	public String getRecdate() {
		return recdate;
	}

}

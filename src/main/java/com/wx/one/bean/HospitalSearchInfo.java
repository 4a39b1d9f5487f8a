/*
 * Carries one hospital search result: the same location and contact fields as HospitalInfo, minus
 * alias and the selection flag. It adds nx/ny coordinates, an intro, a grade string, two picture
 * strings and two distance strings. The accessors only store and return values.
 */
package com.wx.one.bean;

public class HospitalSearchInfo {
	private String address;
	private String cityname;
	/**
	 * nx and ny are doubles that default to 0.0 when unset. Since 0.0 is also a valid coordinate,
	 * a zero alone does not show that a position is missing.
	 */
	private double nx;
	private int cityid;
	private double ny;
	private int provinceid;
	/**
	 * dis and distince are separate String fields that both carry distance-related text. Setting
	 * one leaves the other untouched, and neither getter falls back to the other.
	 */
	private String dis;
	private int districtid;
	private String provincename;
	private String districtname;
	private String telphone;
	private String intro;
	private String name;
	/**
	 * sgrade is a String, so grades compare as text, not as numbers.
	 */
	private String sgrade;
	private int id;
	/**
	 * picpath and pic are independent Strings; reading one gives nothing about the other when it
	 * is null.
	 */
	private String picpath;
	private String pic;
	private String distince;//距离
	

	public String getDistince() {
		return distince;
	}

	public void setDistince(String distince) {
		this.distince = distince;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public void setPicpath(String picpath) {
		this.picpath = picpath;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}

	public void setNx(double nx) {
		this.nx = nx;
	}

	public void setCityid(int cityid) {
		this.cityid = cityid;
	}

	public void setNy(double ny) {
		this.ny = ny;
	}

	public void setProvinceid(int provinceid) {
		this.provinceid = provinceid;
	}

	public void setDis(String dis) {
		this.dis = dis;
	}

	public void setDistrictid(int districtid) {
		this.districtid = districtid;
	}

	public void setProvincename(String provincename) {
		this.provincename = provincename;
	}

	public void setDistrictname(String districtname) {
		this.districtname = districtname;
	}

	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSgrade(String sgrade) {
		this.sgrade = sgrade;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPicpath() {
		return picpath;
	}

	public String getAddress() {
		return address;
	}

	public String getCityname() {
		return cityname;
	}

	public double getNx() {
		return nx;
	}

	public int getCityid() {
		return cityid;
	}

	public double getNy() {
		return ny;
	}

	public int getProvinceid() {
		return provinceid;
	}

	public String getDis() {
		return dis;
	}

	public int getDistrictid() {
		return districtid;
	}

	public String getProvincename() {
		return provincename;
	}

	public String getDistrictname() {
		return districtname;
	}

	public String getTelphone() {
		return telphone;
	}

	public String getIntro() {
		return intro;
	}

	public String getName() {
		return name;
	}

	public String getSgrade() {
		return sgrade;
	}

	public int getId() {
		return id;
	}

}

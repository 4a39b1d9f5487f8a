/*
 * Holds one hospital's id, name, alias, address and phone, its province, city and district as both
 * ids and names, and a selection flag. Every member is a plain accessor with no validation.
 */
package com.wx.one.bean;

public class HospitalInfo {
	private String address;
	/**
	 * Each location level is kept twice, as an int id and as a name. Nothing here ties a name to
	 * its id, so setting one leaves the other unchanged.
	 */
	private int districtid;
	private String provincename;
	private String districtname;
	private String telphone;
	private String cityname;
	private String name;
	private String alias;
	private int id;
	private int cityid;
	private int provinceid;

	/**
	 * The getter is named isselect() rather than following the setter's setIsselect naming. Any
	 * code that derives property names from accessor names would see them differently.
	 */
	public boolean isselect() {
		return isselect;
	}

	public void setIsselect(boolean isselect) {
		this.isselect = isselect;
	}

	/**
	 * Defaults to false and changes only through setIsselect. It is separate from the location and
	 * contact fields.
	 */
	private boolean isselect;

	public void setAddress(String address) {
		this.address = address;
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

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setCityid(int cityid) {
		this.cityid = cityid;
	}

	public void setProvinceid(int provinceid) {
		this.provinceid = provinceid;
	}

	public String getAddress() {
		return address;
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

	public String getCityname() {
		return cityname;
	}

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}

	public int getId() {
		return id;
	}

	public int getCityid() {
		return cityid;
	}

	public int getProvinceid() {
		return provinceid;
	}

}

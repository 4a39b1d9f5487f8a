/*
 * Mutable holder for one row of the vaccination schedule, filled through setters instead of parsed
 * as a whole: an age label, the date window for the doses, an expected date, and the vaccines due
 * grouped by age-list id.
 */
package com.wx.one.bean;

import java.util.HashMap;
import java.util.List;

/**
 * 疫苗计划表的一行：一个接种月龄段，以及该月龄要接种的疫苗。
 * 疫苗按 agelistid 分组放在 simpleVaccineInfoMap 中。
 */
public class VaccinePlanInfoEntity {
	/** 月龄描述，如“2月龄” */
	private String agestr;
	/** 可接种的开始日期 */
	private String begindate;
	/** 可接种的截止日期 */
	private String enddate;
	/** 预计接种日期 */
	private String etddate;
	/** agelistid -> 该月龄的疫苗 */
	private HashMap<Integer, List<SimpleVaccineInfo>> simpleVaccineInfoMap;

	public String getAgestr() {
		return agestr;
	}

	public void setAgestr(String agestr) {
		this.agestr = agestr;
	}

	/**
	 * All dates stay the strings they were set as; nothing here parses, checks or orders them.
	 */
	public String getBegindate() {
		return begindate;
	}

	public void setBegindate(String begindate) {
		this.begindate = begindate;
	}

	public String getEnddate() {
		return enddate;
	}

	public void setEnddate(String enddate) {
		this.enddate = enddate;
	}

	public String getEtddate() {
		return etddate;
	}

	public void setEtddate(String etddate) {
		this.etddate = etddate;
	}

	/**
	 * Returns the field itself, so a caller that edits the map or its lists changes this row.
	 */
	public HashMap<Integer, List<SimpleVaccineInfo>> getSimpleVaccineInfoMap() {
		return simpleVaccineInfoMap;
	}

	public void setSimpleVaccineInfoMap(
			HashMap<Integer, List<SimpleVaccineInfo>> simpleVaccineInfoMap) {
		this.simpleVaccineInfoMap = simpleVaccineInfoMap;
	}
}

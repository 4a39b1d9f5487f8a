/*
 * Describes the service slots a doctor offers on one day, split into morning, afternoon and night
 * sessions. Each session has a pair of time strings, a capacity and a booked count. The class is a
 * bean with no parsing or persistence and does not implement Serializable, so values reach it only
 * through its setters or a reflection-based mapper.
 */
package com.wx.one.bean;

/**
 * 医生可提供服务的所有时间段
 * */
public class DoctorServiceTime {

	
	/**
	 * 早上开始时间
	 */
	private String amst;
	
	/**
	 * 早上可提供服务人数
	 */
	private int amnum;

	/**
	 * 早上预约人数
	 */
	private int amnumu;
	/**
	 * 周几
	 */
	private int week;
	
	/**
	 * 周几-文字形式
	 */
	private String weeks;
	
	/**
	 * 晚上可提供服务人数
	 */
	private int ntnum;
	
	/**
	 * docid and serviceid are plain ints that default to 0 until they are set.
	 */
	private int docid;
	
	/**
	 * amed, pmed and nted are strings that pair with amst, pmst and ntst, and no check here
	 * compares them with the start values.
	 */
	private String amed;
	
	private String pmed;
	
	/**
	 * 下午开始服务时间
	 */
	private String pmst;
	
	/**
	 * 下午可提供服务人数
	 */
	private int pmnum;
	
	private String nted;
	
	/**
	 * 晚上开始服务时间
	 */
	private String ntst;
	
	/**
	 * 服务日期
	 */
	private String servicedate;
	
	private int serviceid;

	/**
	 * 下午预约人数
	 */
	private int pmnumu;

	/**
	 * 晚上预约人数
	 */
	private int ntnumu;
	
	
	public void setAmst(String amst) {
		this.amst = amst;
	}

	public void setAmnumu(int amnumu) {
		this.amnumu = amnumu;
	}

	/**
	 * week and weeks are set independently, so nothing keeps the number and its text form in
	 * agreement.
	 */
	public void setWeek(int week) {
		this.week = week;
	}

	public void setWeeks(String weeks) {
		this.weeks = weeks;
	}

	public void setNtnum(int ntnum) {
		this.ntnum = ntnum;
	}

	public void setDocid(int docid) {
		this.docid = docid;
	}
	
	public void setAmed(String amed) {
		this.amed = amed;
	}

	public void setPmed(String pmed) {
		this.pmed = pmed;
	}

	public void setPmst(String pmst) {
		this.pmst = pmst;
	}

	public void setAmnum(int amnum) {
		this.amnum = amnum;
	}

	public void setPmnum(int pmnum) {
		this.pmnum = pmnum;
	}

	public void setNtst(String ntst) {
		this.ntst = ntst;
	}

	public void setServicedate(String servicedate) {
		this.servicedate = servicedate;
	}

	public void setNted(String nted) {
		this.nted = nted;
	}

	public void setServiceid(int serviceid) {
		this.serviceid = serviceid;
	}
	
	public String getAmst() {
		return amst;
	}

	public int getAmnumu() {
		return amnumu;
	}
	
	public int getWeek() {
		return week;
	}

	public String getWeeks() {
		return weeks;
	}

	public int getNtnum() {
		return ntnum;
	}

	public int getDocid() {
		return docid;
	}

	public String getAmed() {
		return amed;
	}

	public String getPmed() {
		return pmed;
	}

	public String getPmst() {
		return pmst;
	}

	public int getAmnum() {
		return amnum;
	}

	public int getPmnum() {
		return pmnum;
	}

	public String getNtst() {
		return ntst;
	}

	public String getServicedate() {
		return servicedate;
	}
	public String getNted() {
		return nted;
	}

	public int getServiceid() {
		return serviceid;
	}

	public int getPmnumu() {
		return pmnumu;
	}

	/**
	 * Booked counts such as pmnumu are not checked against their capacity (pmnum), so a value
	 * above capacity is stored as given.
	 */
	public void setPmnumu(int pmnumu) {
		this.pmnumu = pmnumu;
	}

	public int getNtnumu() {
		return ntnumu;
	}

	public void setNtnumu(int ntnumu) {
		this.ntnumu = ntnumu;
	}
}

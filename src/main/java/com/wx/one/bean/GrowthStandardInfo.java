/*
 * Describes one growth stage by its stageid and month, plus the text fields daycare, gametime,
 * hint, stagestr, capdev, growthstd and diet. The accessors only copy values in and out: unset
 * strings stay null and unset ints stay 0.
 */
package com.wx.one.bean;

public class GrowthStandardInfo {

	private String daycare;
	/**
	 * month and stageid are ints, so a missing value reads as 0 rather than null and cannot be
	 * told apart from a real 0.
	 */
	private int month;
	private String gametime;
	private String hint;
	private String stagestr;
	private String capdev;
	private String growthstd;
	private String diet;
	private int stageid;

	public void setDaycare(String daycare) {
		this.daycare = daycare;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public void setGametime(String gametime) {
		this.gametime = gametime;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public void setStagestr(String stagestr) {
		this.stagestr = stagestr;
	}

	public void setCapdev(String capdev) {
		this.capdev = capdev;
	}

	public void setGrowthstd(String growthstd) {
		this.growthstd = growthstd;
	}

	public void setDiet(String diet) {
		this.diet = diet;
	}

	public void setStageid(int stageid) {
		this.stageid = stageid;
	}

	public String getDaycare() {
		return daycare;
	}

	public int getMonth() {
		return month;
	}

	public String getGametime() {
		return gametime;
	}

	public String getHint() {
		return hint;
	}

	public String getStagestr() {
		return stagestr;
	}

	public String getCapdev() {
		return capdev;
	}

	public String getGrowthstd() {
		return growthstd;
	}

	public String getDiet() {
		return diet;
	}

	public int getStageid() {
		return stageid;
	}

}

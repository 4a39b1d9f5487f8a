/*
 * Holds one growth record: eight text fields including stagestr, a numeric stage id, headlenth,
 * weight and height as doubles, a month count and a record id. Each getter returns its field and
 * each setter overwrites it, with no checks or conversions.
 */
package com.wx.one.bean;

public class GroupUpInfo {

	/**
	 * The string fields start as null until their setters run.
	 */
	private String capdev;
	private String daycare;
	private String diet;
	private String gametime;
	private String growthstd;
	private String hint;
	private String opinion;
	private String stagestr;// 分期
	/**
	 * stageid and stagestr are separate fields; setting one does not change the other.
	 */
	private int stageid;
	/**
	 * These doubles start at 0.0, so an unset measurement reads as 0 rather than as missing.
	 */
	private double headlenth;
	private double weight;
	private double height;
	private int month;
	private int recid;

	public String getCapdev() {
		return capdev;
	}

	public void setCapdev(String value) {
		this.capdev = value;
	}

	public String getDaycare() {
		return daycare;
	}

	public void setDaycare(String value) {
		this.daycare = value;
	}

	public String getDiet() {
		return diet;
	}

	public void setDiet(String value) {
		this.diet = value;
	}

	public String getGametime() {
		return gametime;
	}

	public void setGametime(String value) {
		this.gametime = value;
	}

	public String getGrowthstd() {
		return growthstd;
	}

	public void setGrowthstd(String value) {
		this.growthstd = value;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String value) {
		this.hint = value;
	}

	public String getStagestr() {
		return stagestr;
	}

	public void setStagestr(String stagestr) {
		this.stagestr = stagestr;
	}

	public String getOpinion() {
		return opinion;
	}

	public void setOpinion(String opinion) {
		this.opinion = opinion;
	}

	public double getHeadlenth() {
		return headlenth;
	}

	public void setHeadlenth(double headlenth) {
		this.headlenth = headlenth;
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getRecid() {
		return recid;
	}

	public void setRecid(int recid) {
		this.recid = recid;
	}

	public int getStageid() {
		return stageid;
	}

	public void setStageid(int stageid) {
		this.stageid = stageid;
	}
}

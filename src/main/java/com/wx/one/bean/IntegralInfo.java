/*
 * Holds a points record: a double amount, an int del value and an update date as a String, with
 * plain getters and setters.
 */
package com.wx.one.bean;

/** 积分 */
public class IntegralInfo {

	private double amt;
	private int del;
	private String udate;

	public double getAmt() {
		return amt;
	}

	public void setAmt(double amt) {
		this.amt = amt;
	}

	public int getDel() {
		return del;
	}

	public void setDel(int del) {
		this.del = del;
	}

	public String getUdate() {
		return udate;
	}

	public void setUdate(String udate) {
		this.udate = udate;
	}
}

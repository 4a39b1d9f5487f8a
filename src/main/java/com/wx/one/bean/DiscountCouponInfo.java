/*
 * Holds a coupon read from the server by field name. Because it is Serializable, it can travel in
 * an Intent or Bundle between screens. The dates stay as the server's text.
 */
package com.wx.one.bean;

import java.io.Serializable;

/**
 * One of the user's discount coupons: its amount off, the least order it applies to and its period.
 */
public class DiscountCouponInfo implements Serializable {
	private int id;
	private String name;
	private double amount;
	private double condition;
	private String begindate;
	private String enddate;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public double getAmount() {
		return amount;
	}

	public double getCondition() {
		return condition;
	}

	public String getBegindate() {
		return begindate;
	}

	public String getEnddate() {
		return enddate;
	}
}

/*
 * A serializable entry in a coupon history; afid and ddate are public, and the other fields can
 * only be read.
 */
package com.obrerel.model;

import java.io.Serializable;

public class CouponExchangeHistory implements Serializable{

	private String taskName;

	public long afid;

	public long ddate;

	private String transType;
	private int coupon;

	public int getCoupon() {
		return coupon;
	}

	/**
	 * Exposes ddate; getUserId likewise exposes afid.
	 */
	public long getData() {
		return ddate;
	}

	public String getTaskName() {
		return taskName;
	}

	public String getTransType() {
		return transType;
	}

	public long getUserId() {
		return afid;
	}

}

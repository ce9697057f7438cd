/*
 * A plain holder with public fields and setters. getBalance, getAmount and getCouponAmount all
 * return the same balance string, and getCouponId returns the code.
 */
package com.qihoo.gamecenter.sdk.pay;

/**
 * A coupon of the user: its code, balance (fen), use limit, valid dates and status
 * ("using", "soon", "used", "invalid", "future", "discard").
 */
public class Coupon {
	public String couponSource;
	public String code;
	/**
	 * Kept as a string as received; the accessors do no parsing or unit conversion.
	 */
	public String balance;
	public String couponLimit;
	public String validBegin;
	public String validEnd;
	public String status;
	/**
	 * setValidApps stores the caller's array reference, so later changes to that array show here;
	 * there is no getter.
	 */
	public String[] validApps;
	/**
	 * Has no setter, so it is set only through the public field.
	 */
	public String name;

	public void setCouponSource(String couponSource) {
		this.couponSource = couponSource;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCouponId() {
		return code;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getBalance() {
		return balance;
	}

	public String getAmount() {
		return balance;
	}

	public String getCouponAmount() {
		return balance;
	}

	public void setCouponLimit(String couponLimit) {
		this.couponLimit = couponLimit;
	}

	public String getCouponLimit() {
		return couponLimit;
	}

	public void setValidBegin(String validBegin) {
		this.validBegin = validBegin;
	}

	public String getValidBegin() {
		return validBegin;
	}

	public void setValidEnd(String validEnd) {
		this.validEnd = validEnd;
	}

	public String getValidEnd() {
		return validEnd;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}

	public void setValidApps(String[] validApps) {
		this.validApps = validApps;
	}

	public String getName() {
		return name;
	}
}

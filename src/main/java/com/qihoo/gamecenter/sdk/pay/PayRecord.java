/*
 * Holds one row of the pay history. parse builds the row from a server JSON object, and expanded
 * records whether the row is open in the list.
 */
package com.qihoo.gamecenter.sdk.pay;

import app.json.JsonObject;

/**
 * One order of the user's pay history.
 */
public class PayRecord {
	public String orderId;
	public String productName;
	public String amount;
	public String payType;
	public String status;
	public String time;
	public boolean expanded;

	/**
	 * Copies six keys into fields: bank_name goes into payType and status_text goes into status.
	 * expanded is not read from JSON and starts false.
	 */
	public static PayRecord parse(JsonObject json) {
		PayRecord r = new PayRecord();
		r.orderId = json.optString("order_id");
		r.productName = json.optString("product_name");
		r.amount = json.optString("amount");
		r.payType = json.optString("bank_name");
		r.status = json.optString("status_text");
		r.time = json.optString("create_time");
		return r;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public boolean isExpanded() {
		return expanded;
	}
}

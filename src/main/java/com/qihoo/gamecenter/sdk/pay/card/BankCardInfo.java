/*
 * Holds one bound bank card as the server describes it, built by parse from a JSON object and read
 * back through getters. parse rejects entries without a bind id or last card digits and fills
 * missing numeric fields with defaults. setUiFields filters the ui_fields list against
 * sensitiveFields so the kept names follow that array's order. maxLimit is not set by parse and
 * stays at Long.MAX_VALUE unless setMaxLimit is called.
 */
package com.qihoo.gamecenter.sdk.pay.card;

import android.text.TextUtils;

import app.json.JsonArray;
import app.json.JsonObject;

public class BankCardInfo {      	
	public String bindId;
	public String cardLastNo;
	public String bankName;
	public String bankType;
	/**
	 * Only the value 1 counts as active in isActive; parse defaults it to 0.
	 */
	public int active;
	/**
	 * parse defaults this to -1 when highrisk is absent.
	 */
	public int highRisk;
	public String cardType;
	public String channelType;
	public String cardNumber;
	public String subBankCode;
	/**
	 * Names of card form fields in sensitiveFields order; may end with null slots, see
	 * setUiFields.
	 */
	public String[] uiFields;
	public String cardPhone;
	public long orderLimit;
	public long dailyLimit;
	public long monthLimit;
	public long maxLimit = Long.MAX_VALUE;

	public long getOrderLimit() {
		return orderLimit;
	}

	public void setDailyLimit(long limit) {
		this.dailyLimit = limit;
	}

	public void setMonthLimit(long monthlimit) {
		this.monthLimit = monthlimit;
	}

	public void setMaxLimit(long maxLimit) {
		this.maxLimit = maxLimit;
	}

	public String getCardPhone(){
		return cardPhone;
	}

	public String getBindId(){
		return bindId;
	}
	
	public String getCardLastNo(){
		return cardLastNo;
	}
	
	public String getBankName(){
		return bankName;
	}
	
	public String getBankType() {
		return bankType;
	}
	
	public boolean isActive(){
		return active==1;
	}
	
	public String getCardNumber(){
		return cardNumber;
	}
	
	public String getChannelType(){
		return channelType;
	}
	
	public String getCardType(){
		return cardType;
	}
	
	/**
	 * Maps the card type to a display name: CREDIT_QUICKPAY gives credit card, DEBIT_QUICKPAY
	 * gives debit card, anything else gives unknown card. Calls equals on cardType itself, so a
	 * null cardType throws NullPointerException.
	 */
	public String getCardTypeName(){
		if(cardType.equals("CREDIT_QUICKPAY")) return "信用卡";
		else if(cardType.equals("DEBIT_QUICKPAY")) return "储蓄卡";
		return "未知卡";
	}
	
	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("bindId=").append(bindId)
				.append("\ncardLastNo=").append(cardLastNo)
				.append("\ncardNumber=").append(cardNumber)
				.append("\ncardType=").append(cardType)
				.append("\nchannelType=").append(channelType)
				.append("\nbankName=").append(bankName)
				.append("\nbankType=").append(bankType)
				.append("\nhighRisk=").append(highRisk)
				.append("\nactive=").append(active)
				.append("\ncardPhone=").append(cardPhone)
				.append("\norderLimit=").append(orderLimit)
				.append("\ndailyLimit=").append(dailyLimit)
				.append("\nmonthLimit=").append(monthLimit)
				.append("\nuiFiels=[");
		// uiFields stays null when ui_fields was absent; trailing null slots print as null.
		if(uiFields!=null){
			for(int i=0;i<uiFields.length;i++){
				sb.append(uiFields[i]).append(", ");
			}
		}
		sb.append("]");
		return sb.toString();
	}

	public void setOrderLimit(long l) {
		this.orderLimit = l;

	}

	public long getMonthLimit() {
		return monthLimit;
	}

	public String getSubBankCode() {
		return subBankCode;
	}

	public String[] getUiFields() {
		return uiFields;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	public void setBankType(String bankType) {
		this.bankType = bankType;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public void setChannelType(String channelType) {
		this.channelType = channelType;
	}
	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public void setSubBankCode(String subBankCode) {
		this.subBankCode = subBankCode;
	}
	public void setCardPhone(String cardPhone) {
		this.cardPhone = cardPhone;
	}

	public void setBindId(String bindId) {
		this.bindId = bindId;
	}

	public void setCardLastNo(String cardLastNo) {
		this.cardLastNo = cardLastNo;
	}
	public void setUiFields(JsonArray fields) {
		// A null array leaves any earlier uiFields unchanged.
		if (fields == null) return;
		String keepFields[] = new String[fields.length()];
		for(int i = 0;i<fields.length();i++){
			String tmpField = fields.getStringAt(i);
			keepFields[i] = tmpField;
		}

		// Keep the returned fields in the order of sensitiveFields
		uiFields = new String[fields.length()];
		int insertIndex = 0;
		// Example: input [cvv2, foo, card_no] gives [card_no, cvv2, null]; a name listed twice in
		// the input is inserted twice.
		for (int i = 0; i < sensitiveFields.length; i++) {
			for(int j=0;j<keepFields.length;j++){
				if(sensitiveFields[i].equals(keepFields[j])){
					uiFields[insertIndex++] = sensitiveFields[i];
				}
			}
		}
	}
	public void setActive(int active) {
		this.active = active;
	}
	public void setHighRisk(int highRisk) {
		this.highRisk = highRisk;
	}

	/**
	 * Returns null when infoObject is null or when bindid or cardlastno is empty; every other key
	 * is optional.
	 */
	public static BankCardInfo parse(JsonObject infoObject){
		if(infoObject!=null){
			String bindId = infoObject.optString("bindid"); // required
			String cardLastNo = infoObject.optString("cardlastno"); // required
			if(!TextUtils.isEmpty(bindId) && !TextUtils.isEmpty(cardLastNo)){
				String bankName = infoObject.optString("bank"); // optional
				String bankType = infoObject.optString("banktype"); // optional
				int active = infoObject.optInt("active", 0); // optional
				int levelType = infoObject.optInt("highrisk", -1); // optional
				String cardType = infoObject.optString("cardtype");
				String channelType = infoObject.optString("channel_type");
				String cardNumber = infoObject.optString("card_no");
				String cardPhone = infoObject.optString("cardphone");
				String subBankCode = infoObject.optString("sub_bank_code");
				// Absent limits default to 300000 per order and 500000 per day and per month; the
				// values are stored without conversion.
				long limit = infoObject.optLong("limit", 300000);
				long dayLimit = infoObject.optLong("daylimit", 500000);
				long monthLimit = infoObject.optLong("monthlimit", 500000);


				BankCardInfo info = new BankCardInfo();
				info.setBindId(bindId);
				info.setCardLastNo(cardLastNo);
				info.setBankName(bankName);
				info.setBankType(bankType);
				info.setHighRisk(levelType);
				info.setOrderLimit(limit);
				info.setDailyLimit(dayLimit);
				info.setMonthLimit(monthLimit);
				info.setActive(active);
				info.setCardType(cardType);
				info.setChannelType(channelType);
				info.setCardNumber(cardNumber);
				info.setCardPhone(cardPhone);
				info.setSubBankCode(subBankCode);
				info.setUiFields(infoObject.optJSONArray("ui_fields"));
				return info;
			}
		}
		return null;
	}

	/**
	 * Reference order for setUiFields; ui_fields names not listed here are dropped.
	 */
	public static final String[] sensitiveFields = { "card_no", "accname",
			"idno","card_phone", "card_pwd", "card_expire",
			"cvv2" };
}

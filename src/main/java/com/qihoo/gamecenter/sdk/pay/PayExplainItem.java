/*
 * Describes one pay type by its bank code, name, amount limits in fen, texts, options, bank list
 * and integer switches. The full constructor fills every field except explain. The three-argument
 * constructor fills only code, name and explain, for an explanation list. Equality and hashing
 * look only at bankCode, case ignored, so items can be deduplicated or used as keys by pay type.
 */
package com.qihoo.gamecenter.sdk.pay;

/**
 * One pay type of the pay center: its bank code, name, amount limits (fen), texts and switches,
 * or a pay type with its explanation text. Two items are the same pay type when their bank codes
 * match, case ignored.
 */
public class PayExplainItem {
	public String bankCode;
	public String name;
	public int moneyType;
	public int minMoney;
	public int maxMoney;
	public String tip;
	public String actionText;
	public float rate;
	public String tpl;
	public String[] options;
	/** 每项为 "code~name" */
	public String[] banks;
	public int moreTip;
	public int defaultMoney;
	public int couponSwitch;
	public int qcoinSwitch;
	public String explain;

	public PayExplainItem() {
	}

	/**
	 * explain is not set here and stays null.
	 */
	public PayExplainItem(String code, String name, int moneyType, int minMoney, int maxMoney,
			String tip, String actionText, float rate, String tpl, String[] options, String[] banks,
			int moreTip, int defaultMoney, int couponSwitch, int qcoinSwitch) {
		this.bankCode = code;
		this.name = name;
		this.moneyType = moneyType;
		this.minMoney = minMoney;
		this.maxMoney = maxMoney;
		this.tip = tip;
		this.actionText = actionText;
		this.rate = rate;
		this.tpl = tpl;
		this.options = options;
		this.banks = banks;
		this.moreTip = moreTip;
		this.defaultMoney = defaultMoney;
		this.couponSwitch = couponSwitch;
		this.qcoinSwitch = qcoinSwitch;
	}

	/**
	 * The numeric fields keep 0, and tip, actionText, tpl, options and banks stay null, so callers
	 * of this form should only rely on the code, name and explain getters.
	 */
	public PayExplainItem(String payType, String payName, String explain) {
		this.bankCode = payType;
		this.name = payName;
		this.explain = explain;
	}

	/**
	 * getCode, getBankCode and getPayType all return the same bankCode field.
	 */
	public String getCode() {
		return bankCode;
	}

	public String getBankCode() {
		return bankCode;
	}

	public String getPayType() {
		return bankCode;
	}

	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}

	public String getName() {
		return name;
	}

	public String getPayName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getMoneyType() {
		return moneyType;
	}

	public void setMoneyType(int moneyType) {
		this.moneyType = moneyType;
	}

	public int getMinMoney() {
		return minMoney;
	}

	public void setMinMoney(int minMoney) {
		this.minMoney = minMoney;
	}

	public int getMaxMoney() {
		return maxMoney;
	}

	/**
	 * Returns maxMoney widened to long, so the value is identical to getMaxMoney.
	 */
	public long getMaxAmount() {
		return maxMoney;
	}

	public void setMaxMoney(int maxMoney) {
		this.maxMoney = maxMoney;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public String getActionText() {
		return actionText;
	}

	public void setActionText(String actionText) {
		this.actionText = actionText;
	}

	public float getRate() {
		return rate;
	}

	public void setRate(float rate) {
		this.rate = rate;
	}

	public String getTpl() {
		return tpl;
	}

	public void setTpl(String tpl) {
		this.tpl = tpl;
	}

	public String[] getOptions() {
		return options;
	}

	public void setOptions(String[] options) {
		this.options = options;
	}

	public String[] getBanks() {
		return banks;
	}

	public void setBanks(String[] banks) {
		this.banks = banks;
	}

	public int getMoreTip() {
		return moreTip;
	}

	public void setMoreTip(int moreTip) {
		this.moreTip = moreTip;
	}

	public int getDefaultMoney() {
		return defaultMoney;
	}

	public void setDefaultMoney(int defaultMoney) {
		this.defaultMoney = defaultMoney;
	}

	public int getCouponSwitch() {
		return couponSwitch;
	}

	public void setCouponSwitch(int couponSwitch) {
		this.couponSwitch = couponSwitch;
	}

	public int getQcoinSwitch() {
		return qcoinSwitch;
	}

	public void setQcoinSwitch(int qcoinSwitch) {
		this.qcoinSwitch = qcoinSwitch;
	}

	public String getExplain() {
		return explain;
	}

	@Override
	public boolean equals(Object o) {
		// A null argument fails instanceof and gives false.
		if (!(o instanceof PayExplainItem)) {
			return false;
		}
		String other = ((PayExplainItem) o).bankCode;
		// Two null codes count as equal. Worked case: "zfb" and "ZFB" are equal.
		return bankCode == null ? other == null : bankCode.equalsIgnoreCase(other);
	}

	@Override
	public int hashCode() {
		// Lower-casing with Locale.US keeps the hash in step with the case-blind equals, so "zfb"
		// and "ZFB" hash alike. Using Locale.US avoids locale-specific case rules changing the
		// hash.
		return bankCode == null ? 0 : bankCode.toLowerCase(java.util.Locale.US).hashCode();
	}
}

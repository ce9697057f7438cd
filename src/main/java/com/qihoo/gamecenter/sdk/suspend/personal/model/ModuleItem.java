/*
 * Holds one entry of the "module" array from the personal-info reply. PersonalResult.parse creates
 * one only for keys that pass isSupported. It fills the package name, activity name and function
 * code with defaults when the entry lacks them, while the other optional fields stay null when
 * absent.
 */
package com.qihoo.gamecenter.sdk.suspend.personal.model;

public class ModuleItem {
	public String name;
	public String icon;
	public String activityName;
	public String appName;
	public String key;
	public String packageName;
	public String sms;
	public String value;
	/**
	 * Taken from "function_code", or 0x801 when absent; it is not the code that getFunctionCode
	 * maps from the key.
	 */
	public int functionCode;

	public ModuleItem() {

	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public String getActivityName() {
		return activityName;
	}

	public String getAppName() {
		return appName;
	}

	public String getKey() {
		return key;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getSms() {
		return sms;
	}

	public String getValue() {
		return value;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setSms(String sms) {
		this.sms = sms;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setFunctionCode(int functionCode) {
		this.functionCode = functionCode;
	}

}

/*
 * Holds, as one static string, the default choice of which features to collect.
 */
package com.qihoo.antispam.holmes.config;

/**
 * 采集哪些特征：检测点名（class_field、commands、filescpu）→ JSON数组的字符串，每项
 * {属性: 值, "fields": ["名字:1", ...]}，1为启用。默认启用采集器认得的全部字段。
 */
public class HolmesConfig {
	/**
	 * A JSON object whose values are JSON arrays encoded as strings, hence the double escaping; a
	 * reader parses the outer object, then each value again. Each entry names its source under
	 * path, command or class and lists fields as name:flag pairs, all with flag 1 here. Being
	 * public and non-final, it can be replaced before collection.
	 */
	public static String fieldsConfig = "{\"filescpu\":\"[{\\\"path\\\":\\\"/sys/devices/system/cpu/\\\",\\\"fields\\\":[\\\"nq33:1\\\"]},{\\\"path\\\":\\\"/proc/cpuinfo\\\",\\\"fields\\\":[\\\"nq32:1\\\"]}]\",\"commands\":\"[{\\\"command\\\":\\\"getprop\\\",\\\"fields\\\":[\\\"nq39:1\\\",\\\"nq40:1\\\",\\\"nq41:1\\\"]},{\\\"command\\\":\\\"settings list global\\\",\\\"fields\\\":[\\\"nq36:1\\\",\\\"nq37:1\\\"]}]\",\"class_field\":\"[{\\\"class\\\":\\\"Build\\\",\\\"fields\\\":[\\\"nq17:1\\\",\\\"nq18:1\\\",\\\"nq19:1\\\",\\\"nq20:1\\\",\\\"nq25:1\\\",\\\"nq26:1\\\",\\\"nq27:1\\\",\\\"nq28:1\\\",\\\"nq29:1\\\",\\\"nq30:1\\\",\\\"nq31:1\\\"]},{\\\"class\\\":\\\"DisplayMetrics\\\",\\\"fields\\\":[\\\"nq6:1\\\",\\\"nq7:1\\\",\\\"nq8:1\\\",\\\"nq9:1\\\",\\\"nq11:1\\\"]},{\\\"class\\\":\\\"TelephonyManager\\\",\\\"fields\\\":[\\\"nq2:1\\\",\\\"nq3:1\\\",\\\"nq4:1\\\",\\\"nq5:1\\\",\\\"nq22:1\\\",\\\"aid:1\\\",\\\"sid:1\\\",\\\"mid:1\\\",\\\"$m2:1\\\",\\\"nq49:1\\\",\\\"nq50:1\\\",\\\"nq51:1\\\",\\\"nq52:1\\\",\\\"nq55:1\\\"]},{\\\"class\\\":\\\"Settings.System.getString\\\",\\\"fields\\\":[\\\"nq23:1\\\",\\\"nq10:1\\\",\\\"nq24:1\\\",\\\"nq47:1\\\"]},{\\\"class\\\":\\\"PackageManager\\\",\\\"fields\\\":[\\\"nq15:1\\\"]},{\\\"class\\\":\\\"BatteryManager\\\",\\\"fields\\\":[\\\"level:1\\\",\\\"scale:1\\\",\\\"plugged:1\\\",\\\"status:1\\\"]}]\"}";
}

/*
 * Maps error and source enums to display strings. Reason is converted to ErrorType by constant
 * name, so both enums must keep identical constant names.
 */
package com.qihoo.gamecenter.sdk.login.plugin;

/**
 * 登录界面上的提示语和账号来源名
 */
public class LoginSource {
	public enum ErrorType {
		network_not_connected
	}

	/** ErrorType 的另一个名字 */
	public enum Reason {
		network_not_connected
	}

	public enum SourceType {
		user360
	}

	public static String getMessage(ErrorType type) {
		switch (type) {
		case network_not_connected:
			return "网络未连接，请检查网络设置";
		default:
			return "";
		}
	}

	public static String getMessage(Reason reason) {
		// valueOf throws IllegalArgumentException if a Reason constant has no ErrorType constant
		// with the same name.
		return getMessage(ErrorType.valueOf(reason.name()));
	}

	public static String get(SourceType type) {
		switch (type) {
		case user360:
			return "账号";
		default:
			return "";
		}
	}
}

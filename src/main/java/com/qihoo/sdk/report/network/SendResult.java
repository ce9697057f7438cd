package com.qihoo.sdk.report.network;

/**
 * 一次发送的结果
 */
public class SendResult {
	public boolean success;
	public String message;

	public SendResult(boolean success, String message) {
		this.success = success;
		this.message = message;
	}
}

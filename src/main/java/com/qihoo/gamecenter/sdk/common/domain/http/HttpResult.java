/*
 * A plain mutable holder for one request's outcome; its fields start at 0 and null.
 */
package com.qihoo.gamecenter.sdk.common.domain.http;

/**
 * 一次请求的结果：code为0表示成功，response为返回内容
 */
public class HttpResult {
	public int code;
	public String tag;
	public String response;
	public String content;
}

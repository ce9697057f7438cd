/*
 * Pluggable HTTP transport for report requests: a GET, or a POST with a raw body, each returning a
 * fully buffered response or throwing.
 */
package com.qihoo.sdk.report;

import java.util.Map;

/**
 * 统计上报使用的HTTP实现
 */
public interface HttpBufferedProvider {
	HttpBufferedResponse doGet(String url, Map headers) throws Exception;

	HttpBufferedResponse doPost(String url, Map headers, byte[] body) throws Exception;
}

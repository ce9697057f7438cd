/*
 * A buffered HTTP reply: the status code plus the body and the error body as byte arrays.
 */
package com.qihoo.sdk.report;

/**
 * HTTP应答：状态码、正文与错误正文
 */
public interface HttpBufferedResponse {
	int getResponseCode();

	byte[] getOutput();

	byte[] getError();
}

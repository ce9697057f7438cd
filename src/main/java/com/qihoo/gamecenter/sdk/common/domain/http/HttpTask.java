/*
 * A callback base whose single abstract method receives a finished request's HttpResult.
 */
package com.qihoo.gamecenter.sdk.common.domain.http;

/**
 * 请求完成的回调（在UI线程）
 */
public abstract class HttpTask {
	public abstract void onFinish(HttpResult message);
}

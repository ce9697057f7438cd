package com.qihoo.sdk.report.network;

import android.content.Context;

/**
 * 一种发送协议
 */
public interface ReportProtocol {
	int getId();

	SendResult send(Context context, String postData);
}

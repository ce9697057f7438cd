package com.qihoo.antispam.holmes.collector.oaid;

import android.content.Context;

import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the OAID lookup (a phone maker's device-identifier service), which can't be had:
 * there is none on this device, so there is no OAID ("").
 */
public class OaidFetcher {
	public OaidFetcher(Context context) {
	}

	public String getOaid(long timeout, TimeUnit unit) {
		return "";
	}
}

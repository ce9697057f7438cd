package com.qihoo.gamecenter.sdk.pay.paytype;

/**
 * Tags the requests of one pay session for the debug "st" parameter: the step and the time the
 * session started.
 */
public class PayStatHelper {
	public static long sessionStart;

	public static void init() {
		sessionStart = System.currentTimeMillis();
	}

	public static String buildTag(String step) {
		return StEncoder.encode(step + "_" + sessionStart);
	}
}

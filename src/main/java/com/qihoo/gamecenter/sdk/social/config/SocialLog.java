/*
 * Passes social-module debug logs to DebugFlags.logDebug with "Social." placed before the tag.
 */
package com.qihoo.gamecenter.sdk.social.config;

import com.qihoo.gamecenter.sdk.common.util.DebugFlags;

/**
 * 社交模块日志
 */
public class SocialLog {
	public static void log(String tag, Object... args) {
		DebugFlags.logDebug("Social.", tag, args);
	}
}

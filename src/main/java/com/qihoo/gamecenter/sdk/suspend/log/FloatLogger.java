/*
 * Forwards a tag and message to DebugFlags debug output under the "Float." prefix.
 */
package com.qihoo.gamecenter.sdk.suspend.log;

import com.qihoo.gamecenter.sdk.common.util.DebugFlags;

/*
 * 浮窗模块的Debug输出
 */
public class FloatLogger {
	public static void log(String tag, String msg) {
		DebugFlags.logDebug("Float.", tag, msg);
	}
}

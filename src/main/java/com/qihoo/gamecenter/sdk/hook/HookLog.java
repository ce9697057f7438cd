/*
 * Writes a debug message through DebugFlags under the "Hook." prefix with the caller's tag.
 */
package com.qihoo.gamecenter.sdk.hook;

import com.qihoo.gamecenter.sdk.common.util.DebugFlags;

/*
 * 调试日志
 */
public class HookLog {
	public static void log(String tag, String msg) {
		DebugFlags.logDebug("Hook.", tag, msg);
	}
}

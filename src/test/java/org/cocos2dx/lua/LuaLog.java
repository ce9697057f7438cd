package org.cocos2dx.lua;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.robolectric.shadows.ShadowLog;

/** What the engine stand-in logged for Lua, read after the GL thread has run what was posted. */
public final class LuaLog {
	private LuaLog() {}

	public static List<String> calls(Cocos2dxActivity activity) throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		activity.runOnGLThread(done::countDown);
		done.await(30, TimeUnit.SECONDS);
		List<String> calls = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxLuaJavaBridge.TAG)) calls.add(item.msg);
		return calls;
	}
}

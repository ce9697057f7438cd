package game.support.common.lua;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * Calls Lua functions by id on the engine's GL thread. Id -1 means Lua registered nothing and is
 * ignored.
 */
public class LuaBridge {

	/** The Lua function id last bound through bind; -1 until then. */
	public static int boundFunctionId = -1;

	public static void bind(int luaFunctionId) {
		boundFunctionId = luaFunctionId;
	}

	/** One-shot: calls the function, then releases it. */
	public static void callLua(int luaFunctionId, String json) {
		callLuaFunction(luaFunctionId, json, false);
	}

	/** keep = true leaves the function registered for later calls; false releases it after the call. */
	public static void callLuaFunction(final int luaFunctionId, final String json, final boolean keep) {
		if (luaFunctionId == -1) {
			return;
		}
		((Cocos2dxActivity) Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, json);
				if (!keep) {
					Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
				}
			}
		});
	}
}

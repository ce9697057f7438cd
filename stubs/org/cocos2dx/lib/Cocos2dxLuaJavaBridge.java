/*
 * Stand-in for the engine's native Lua bridge. There is no Lua state here: each call is logged
 * under the tag "Lua" with the function id and the payload, so a run shows what Lua receives.
 * Id -1 (no Lua function registered) is ignored.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
	public static final String TAG = "Lua";

	public static int callLuaFunctionWithString(int luaFunctionId, String value) {
		if (luaFunctionId == -1) return 0;
		Log.i(TAG, "call " + luaFunctionId + " " + value);
		return 1;
	}

	public static int releaseLuaFunction(int luaFunctionId) {
		if (luaFunctionId == -1) return 0;
		Log.i(TAG, "release " + luaFunctionId);
		return 1;
	}
}

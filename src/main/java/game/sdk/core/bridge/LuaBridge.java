package game.sdk.core.bridge;

/**
 * The SDK side's name for the Lua bridge. Its functions stay registered (they are called again for
 * later results), so both forms call without releasing.
 */
public class LuaBridge {

	public static void callFunction(int luaFunctionId, String json) {
		game.support.common.lua.LuaBridge.callLuaFunction(luaFunctionId, json, true);
	}

	public static void callLuaFunctionWithString(int luaFunctionId, String json) {
		game.support.common.lua.LuaBridge.callLuaFunction(luaFunctionId, json, true);
	}
}

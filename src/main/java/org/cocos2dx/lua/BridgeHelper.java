/*
 * Static entry point that hands a Lua function ID unchanged to LuaBridge.bind.
 */
package org.cocos2dx.lua;

import game.support.common.lua.LuaBridge;

public class BridgeHelper {

    public static void bind(final int luaFunchtionID) {
        LuaBridge.bind(luaFunchtionID);
    }
}

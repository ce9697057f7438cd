/*
 * Checks that BridgeHelper.bind passes the Lua function id on to LuaBridge's static
 * boundFunctionId.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;

import game.support.common.lua.LuaBridge;

import org.junit.Test;

public class BridgeHelperTest {

	@Test
	public void bindStoresTheLuaFunctionId() {
		BridgeHelper.bind(33);
		assertEquals(33, LuaBridge.boundFunctionId);
	}
}

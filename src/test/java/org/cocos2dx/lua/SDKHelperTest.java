/*
 * Checks that SDKHelper sends pay data and results to the Lua callback id registered for each
 * type, and that no call is recorded when the result id is −1. It also checks that
 * PayParams.parsePayParams stops reading at a value of the wrong type.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.json.JsonObject;

@RunWith(RobolectricTestRunner.class)
public class SDKHelperTest {

	@Test
	public void payViewAndResultReachTheirLuaFunctions() throws Exception {
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		SDKHelper.setCallback(SDKHelper.TYPE_SHOW_PAYVIEW, 41);
		SDKHelper.setCallback(SDKHelper.TYPE_RESULT, 42);
		// The extension field reaches the Lua call as orderId, and the expected string below fixes
		// the field order the call must use.
		SDKHelper.pay("{\"extension\":\"o-1\",\"productId\":\"p9\",\"productName\":\"Gold\",\"productDesc\":\"100 gold\",\"price\":600,\"timestamp\":\"1700\"}");
		SDKHelper.onShowPayView();
		SDKHelper.onResult(0, "paid");

		// Ids 41 and 42 appear in the recorded calls, so each callback id goes only to its own
		// type.
		assertEquals("[call 41 {\"price\":600,\"productId\":\"p9\",\"productName\":\"Gold\",\"productDesc\":\"100 gold\",\"orderId\":\"o-1\",\"timestamp\":\"1700\"}, "
				+ "call 42 {\"code\":0,\"msg\":\"paid\"}]", LuaLog.calls(activity).toString());
	}

	@Test
	public void resultWithNoCallbackSendsNothing() throws Exception {
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		// −1 is written straight into the static field, and onResult must then record no Lua call.
		SDKHelper.callback_result = -1;
		SDKHelper.onResult(1, "ignored");
		assertEquals(0, LuaLog.calls(activity).size());
	}

	@Test
	public void badPayValueKeepsTheFieldsReadBeforeIt() {
		// price is a non-numeric string. The productId read before it is kept, price stays 0, and
		// roleId after it stays null, so parsing stops at the bad value.
		PayParams pay = PayParams.parsePayParams("{\"productId\":\"p1\",\"price\":\"cheap\",\"roleId\":\"r1\"}");
		assertEquals("p1", pay.getProductId());
		assertEquals(0, pay.getPrice());
		assertEquals(null, pay.getRoleId());
	}
}

/*
 * Checks pay rules that need no server: the pay-type cache, parsing pay types from a reply, and
 * parsing coupon lists and coupon exchange replies, including a coupon's status relative to the
 * reply's time field. Each test builds its input by hand and calls the parser or cache directly.
 */
package com.qihoo.gamecenter.sdk.pay;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.pay.paytype.PayTypeUtils;
import com.qihoo.gamecenter.sdk.pay.task.CouponExchangeTask;
import com.qihoo.gamecenter.sdk.pay.task.QueryCouponTask;

import app.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PayRulesTest {
	/** The pay-type cache keeps the known types it is given (a type is known by its bank code). */
	@Test
	public void payTypesCacheKeepsTheKnownTypes() {
		Context ctx = RuntimeEnvironment.getApplication();
		List<PayExplainItem> types = new ArrayList<>();
		PayExplainItem wx = new PayExplainItem();
		wx.setBankCode("mobile_weixin");
		wx.setName("WeChat");
		wx.setRate(1f);
		types.add(wx);
		PayExplainItem unknown = new PayExplainItem();
		unknown.setBankCode("OTHER");
		unknown.setRate(1f);
		types.add(unknown);
		// The OTHER entry is dropped somewhere in savePayTypes and loadCachedPayTypes, so only the
		// WeChat item comes back.
		PayTypeUtils.savePayTypes(ctx, types);
		List cached = PayTypeUtils.loadCachedPayTypes(ctx, new Intent());
		assertEquals(1, cached.size());
		assertEquals("WeChat", ((PayExplainItem) cached.get(0)).getName());
	}

	/** A pay type the server sends without a rate is still listed. */
	@Test
	public void payTypeWithoutRateIsParsed() {
		// The record has only bank_code and name, and parsing still yields an item carrying the
		// name.
		List types = PayTypeUtils.parsePayTypes(RuntimeEnvironment.getApplication(),
				"{\"error_code\":0,\"records\":[{\"bank_code\":\"zfb\",\"name\":\"Alipay\"}]}");
		assertEquals("Alipay", ((PayExplainItem) types.get(0)).getName());
	}

	/** A coupon without valid_apps is kept, in the list and when exchanged. */
	@Test
	public void couponWithoutValidAppsIsKept() throws Exception {
		JsonObject reply = new JsonObject("{\"error_code\":0,\"time\":\"2026-03-01\",\"coupons\":["
				+ "{\"code\":\"a\",\"balance\":\"500\",\"coupon_status\":\"1\",\"valid_end\":\"2026-04-01\"}]}");
		// The coupon has no valid_apps field, yet parsing with a null second argument still counts
		// it.
		assertEquals(1, new QueryCouponTask(RuntimeEnvironment.getApplication(), null).parseResponse(reply).getCoupons().size());
		// The exchange reply uses errno and data rather than error_code, and its balance string is
		// read back as given.
		CouponExchangeTask.CouponExchangeResult exchanged = new CouponExchangeTask(RuntimeEnvironment.getApplication(), null, false)
				.parseResponse(new JSONObject("{\"errno\":0,\"data\":{\"balance\":\"100\",\"coupon_status\":\"1\"}}"));
		assertEquals("100", exchanged.getData().getBalance());
	}

	/** A usable coupon that ends within two days of the server's time is "soon". */
	@Test
	public void couponEndingWithinTwoDaysIsSoon() throws Exception {
		// Coupon a ends one day after the reply's time, which is inside the two-day window, so it
		// is soon. Coupon b ends about a month later, so it stays using.
		JsonObject reply = new JsonObject("{\"error_code\":0,\"time\":\"2026-03-01\",\"coupons\":["
				+ "{\"code\":\"a\",\"balance\":\"500\",\"coupon_status\":\"1\",\"valid_end\":\"2026-03-02\",\"valid_apps\":[]},"
				+ "{\"code\":\"b\",\"balance\":\"500\",\"coupon_status\":\"1\",\"valid_end\":\"2026-04-01\",\"valid_apps\":[]}]}");
		QueryCouponTask.CouponQueryResult result = new QueryCouponTask(RuntimeEnvironment.getApplication(), null).parseResponse(reply);
		assertEquals("soon", ((Coupon) result.getCoupons().get(0)).getStatus());
		assertEquals("using", ((Coupon) result.getCoupons().get(1)).getStatus());
	}
}

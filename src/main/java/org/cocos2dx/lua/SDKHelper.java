/*
 * Keeps one Lua function id per event type and sends JSON results to those functions on the Cocos
 * GL thread. Lua registers ids through setCallback, and pay stores the parsed order. onResult and
 * onShowPayView later build JSON and hand it to doCallback. init must run first, because
 * doCallback posts to the stored activity.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.util.Log;

import app.json.JsonException;
import app.json.JsonObject;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class SDKHelper {
	public static Cocos2dxActivity context;
	public static final int TYPE_INIT = 1;
	public static final int TYPE_LOGIN = 2;
	public static final int TYPE_LOGOUT = 3;
	public static final int TYPE_SWITCH = 4;
	public static final int TYPE_PAY = 5;
	public static final int TYPE_DEFAULT_EXIT = 6;
	public static final int TYPE_RESULT = 7;
	public static final int TYPE_SHARE = 8;
	public static final int TYPE_SHOW_PAYVIEW = 9;
	
	/**
	 * -1 means the slot is unregistered.
	 */
	public static int callback_init = -1;
	public static int callback_login = -1;
	public static int callback_logout = -1;
	public static int callback_switch = -1;
	public static int callback_pay = -1;
	public static int callback_default_exit = -1;
	public static int callback_result = -1;
	public static int callback_share = -1;
	public static int callback_show_payview = -1;

	public static PayParams payData;
	
	public static void init(Cocos2dxActivity context) {
		SDKHelper.context = context;
	}

	/**
	 * Puts cb in the slot for type; an unknown type is ignored, and a later call for the same type
	 * replaces the earlier id.
	 */
	public static void setCallback(int type, int cb) {

		Log.e("SDK", " =============== " + type + ", cb === " + cb);

		switch (type) {
		case TYPE_INIT:
			callback_init = cb;
			break;
		case TYPE_LOGIN:
			callback_login = cb;
			break;
		case TYPE_LOGOUT:
			callback_logout = cb;
			break;
		case TYPE_SWITCH:
			callback_switch = cb;
			break;
		case TYPE_PAY:
			callback_pay = cb;
			break;
		case TYPE_DEFAULT_EXIT:
			callback_default_exit = cb;
			break;
		case TYPE_RESULT:
			callback_result = cb;
			break;
		case TYPE_SHARE:
			callback_share = cb;
			break;
		case TYPE_SHOW_PAYVIEW:
			callback_show_payview = cb;
			break;
		default:
			break;
		}
	}

	public static void onResult(int code, String msg) {
		// Results sent before Lua registers a result callback are lost.
		if(callback_result == -1) return;

		JsonObject json = new JsonObject();
		try {
			json.put("code", code);
			json.put("msg", msg);
		} catch (JsonException e) {
			e.printStackTrace();
		}
		final int callback = callback_result;
		doCallback(callback, json.toString(), false);
	}
	
	/**
	 * Sends the order stored by the last pay call, so pay must run first because payData is read
	 * directly.
	 */
	public static void onShowPayView() {
		JsonObject json = new JsonObject();
		try {
			json.put("price", payData.getPrice());
			json.put("productId", payData.getProductId());
			json.put("productName", payData.getProductName());
			json.put("productDesc", payData.getProductDesc());
			json.put("orderId", payData.getOrderId());
			json.put("timestamp", payData.getTimestamp());
		} catch (JsonException e) {
			e.printStackTrace();
		}
		final int callback = callback_show_payview;
		doCallback(callback, json.toString(), false);
	}

	/**
	 * Only parses and stores the order; nothing reaches Lua until onShowPayView.
	 */
	public static void pay(String str) {
		payData = PayParams.parsePayParams(str);
	}
	
	/**
	 * Calls the Lua function on the GL thread. With release true the Lua reference is freed after
	 * the call, so the function can fire only once. Every caller here passes false, so registered
	 * ids stay usable.
	 */
	public static void doCallback(final int callback, 
			final String result, 
			final boolean release) {
		Log.e("SDK", "callback =============== " + callback + ", result === " + result);

		context.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, result);
				if (release) {
					Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
				}
			}
		});
	}
	
	public static void onDestory(Activity activity) {

	}
}

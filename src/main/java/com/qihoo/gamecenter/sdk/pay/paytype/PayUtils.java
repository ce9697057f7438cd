package com.qihoo.gamecenter.sdk.pay.paytype;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import app.json.JsonException;
import app.json.JsonObject;

/**
 * Pay results for the caller's callback, intent and package checks, and the coupon page.
 */
public class PayUtils {
	/** The result the pay activity hands to the caller: {"error_code":code,"error_msg":text} */
	public static String buildResult(int code) {
		return buildResult(code, null);
	}

	public static String buildCallbackResult(int code) {
		return buildResult(code);
	}

	public static String buildResult(int code, String message) {
		if (message == null) {
			switch (code) {
				case 0:
					message = "支付成功";
					break;
				case -1:
					message = "支付取消";
					break;
				case -2:
					message = "支付处理中";
					break;
				case 4009911:
				case 4010201:
					message = "登录已失效,请重新登录";
					break;
				default:
					message = "支付失败";
					break;
			}
		}
		JsonObject json = new JsonObject();
		try {
			json.put("error_code", code);
			json.put("error_msg", message);
		} catch (JsonException e) {
			PayModuleLog.logError("PayUtils", e.toString());
		}
		return json.toString();
	}

	public static boolean hasIntentExtra(Intent intent, String name) {
		return intent != null && intent.hasExtra(name);
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isPackageInstalled(Context context, String packageName) {
		return isAppInstalled(context, packageName);
	}

	/** Opens the wallet's coupon list (function 1030) with the pay extras, the chosen coupon among them; not the purchase's callback_id (the pay screen answers it) */
	public static void startCouponPage(Activity activity, Intent intent) {
		Intent page = new Intent(intent);
		page.removeExtra("callback_id");
		page.putExtra("function_code", 1030);
		page.putExtra("Type", "coupon");
		page.setClassName(activity.getPackageName(), "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
		activity.startActivity(page);
	}
}

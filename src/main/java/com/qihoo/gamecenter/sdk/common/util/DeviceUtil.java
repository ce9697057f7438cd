/*
 * Gathers device, network and app meta-data and builds signed request parameters. Most getters
 * read application meta-data through getMetaString or query a system service, and turn failures
 * into "", -1, null or false instead of throwing. ConfigUtil and SdkConfig build their signed
 * requests from signParams, getExtraParams and these meta-data getters; signAndBuildQuery combines
 * signing with HttpClient.buildQuery. Many methods only forward, e.g. getSecret and getSignKey
 * both return getAppSecret.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;

import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.account.CookieStore;
import com.qihoo.gamecenter.sdk.common.http.HttpClient;
import com.qihoo.gamecenter.sdk.common.stat.StatReporter;

import app.json.JsonObject;

import java.io.File;
import java.net.InetAddress;
import java.net.URL;
import java.security.SecureRandom;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 设备、应用配置和请求签名工具。
 * 应用的app_key、app_secret等取自AndroidManifest中application的meta-data。
 */
public class DeviceUtil {

	/**
	 * Returns null when the package lookup fails or the manifest has no meta-data, so callers must
	 * handle null.
	 */
	public static Bundle getMetaData(Context ctx) {
		try {
			ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
					PackageManager.GET_META_DATA);
			return ai.metaData;
		} catch (Exception e) {
			return null;
		}
	}

	public static String getMetaString(Context ctx, String key) {
		Bundle b = getMetaData(ctx);
		// A missing bundle or key gives "", never null; non-string values are converted, e.g.
		// integer meta-data 123 becomes "123".
		Object v = b == null ? null : b.get(key);
		return v == null ? "" : String.valueOf(v);
	}

	public static String getAppKey(Context ctx) {
		return getMetaString(ctx, "app_key");
	}

	/** 签名密钥 */
	public static String getAppSecret(Context ctx) {
		return getMetaString(ctx, "app_secret");
	}

	/** 代理渠道（meta-data agent_channel=true） */
	public static boolean isAgentChannel(Context ctx) {
		// Compared after conversion, so both the text "true" and a boolean meta-data value true
		// match.
		return "true".equals(getMetaString(ctx, "agent_channel"));
	}

	public static String getPackageName(Context ctx) {
		return ctx.getPackageName();
	}

	/** 当前登录的access token */
	public static String getRequestToken(Context ctx) {
		return CookieStore.getToken();
	}

	public static String getImsi(Context ctx) {
		// Catching Throwable covers a missing permission and a null service, both giving "".
		try {
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			String s = tm.getSubscriberId();
			return s == null ? "" : s;
		} catch (Throwable e) {
			return "";
		}
	}

	/** 当前网络类型（ConnectivityManager.TYPE_*，1为WiFi），无网络时为-1 */
	public static int getNetworkType(Context ctx) {
		NetworkInfo ni = getActiveNetwork(ctx);
		// Both no active network and a network that is not connected give -1.
		return ni == null || !ni.isConnected() ? -1 : ni.getType();
	}

	public static boolean isNetworkAvailable(Context ctx) {
		NetworkInfo ni = getActiveNetwork(ctx);
		return ni != null && ni.isConnected();
	}

	private static NetworkInfo getActiveNetwork(Context ctx) {
		try {
			ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			return cm.getActiveNetworkInfo();
		} catch (Throwable e) {
			return null;
		}
	}

	/**
	 * 域名解析出的IP，失败返回null。设置了替代服务器（见HttpClient）时，请求都发往它，
	 * 所以返回它的地址。
	 */
	public static String resolveHost(String host) {
		try {
			// The override URL's host replaces the argument, so the lookup targets the server
			// requests actually go to.
			String server = HttpClient.getServerOverride();
			if (server != null) {
				host = new URL(server).getHost();
			}
			// A blocking DNS lookup; any failure, including a malformed override URL, gives null.
			return InetAddress.getByName(host).getHostAddress();
		} catch (Exception e) {
			return null;
		}
	}

	/** 每个请求都带的通用参数 */
	public static Map getExtraParams(Context ctx) {
		// Sorted map of three keys; nt is "-1" when offline.
		Map map = new TreeMap();
		map.put("sdk_ver", String.valueOf(SDKVersion.SDK_NEW_VERSION_CODE));
		map.put("pkg", getPackageName(ctx));
		map.put("nt", String.valueOf(getNetworkType(ctx)));
		return map;
	}

	public static void addAllParams(Map dst, Map src) {
		if (dst != null && src != null) {
			// Entries from src overwrite equal keys in dst; a null map on either side makes this a
			// no-op.
			dst.putAll(src);
		}
	}

	/**
	 * 请求签名：各参数写成"名值"，按字典序排序后连接，再接上密钥，取MD5。
	 * 参数sign本身不参与。
	 */
	public static String signParams(Map params, String secret) {
		List<String> list = new ArrayList<String>();
		for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			// Skipping sign lets a map that already carries a sign be signed again with the same
			// result.
			if (!"sign".equals(e.getKey())) {
				// Key and value are joined with no separator, and a null value adds nothing.
				list.add(String.valueOf(e.getKey()) + (e.getValue() == null ? "" : e.getValue()));
			}
		}
		// Sorting is on the joined strings, not on keys: {b=2, a=1} with secret k hashes "a1b2k",
		// and key a with value z ("az") sorts after key ab with value 1 ("ab1").
		Collections.sort(list);
		StringBuilder sb = new StringBuilder();
		for (String s : list) {
			sb.append(s);
		}
		return CryptoUtils.md5Hex(sb.append(secret).toString());
	}

	public static String readFileContent(String path) {
		try {
			// Reads the whole file at once; a missing or unreadable file gives "", same as an
			// empty file.
			return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	public static int dpToPx(Context ctx, float dp) {
		// Adding 0.5 before truncation rounds to nearest, e.g. 3dp at density 1.5 is 4.5 and
		// becomes 5.
		return (int) (dpToFloat(ctx, dp) + 0.5f);
	}

	public static float dpToFloat(Context ctx, float dp) {
		return dp * ctx.getResources().getDisplayMetrics().density;
	}

	/** 提示错误信息；exit为true时关闭当前Activity */
	public static void showErrorMessage(Context ctx, int code, String msg, boolean exit) {
		CommonLog.logDebug("DeviceUtil", "error ", code, ": ", msg);
		// Empty messages are not shown, but the Activity can still be finished below.
		if (!TextUtils.isEmpty(msg)) {
			ToastUtil.showBottomToast(ctx, msg);
		}
		// Only an Activity context can be finished; for other contexts exit has no effect.
		if (exit && ctx instanceof Activity) {
			((Activity) ctx).finish();
		}
	}

	public static String getAppId(Context ctx) {
		return getMetaString(ctx, "app_id");
	}

	public static String getSecret(Context ctx) {
		return getAppSecret(ctx);
	}

	public static String getSignKey(Context ctx) {
		return getAppSecret(ctx);
	}

	public static String getToken(Context ctx) {
		return getRequestToken(ctx);
	}

	/** 渠道号（meta-data channel） */
	public static String getChannelId(Context ctx) {
		return getMetaString(ctx, "channel");
	}

	public static String getChannelName(Context ctx) {
		return getChannelId(ctx);
	}

	/** 请求来源：应用包名 */
	public static String getSrc(Context ctx) {
		return getPackageName(ctx);
	}

	public static String getSdkVersion() {
		return String.valueOf(SDKVersion.SDK_NEW_VERSION_CODE);
	}

	public static String getDeviceId(Context ctx) {
		try {
			// A null ANDROID_ID or any failure gives "".
			String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
			return id == null ? "" : id;
		} catch (Throwable e) {
			return "";
		}
	}

	public static String getImei(Context ctx) {
		try {
			// A missing getImei method on older platforms or a missing permission throws, which is
			// caught and gives "".
			String s = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getImei();
			return s == null ? "" : s;
		} catch (Throwable e) {
			return "";
		}
	}

	public static String getMac(Context ctx) {
		try {
			// WifiManager is taken from the application context; a missing service or permission
			// gives "".
			WifiManager wm = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			String s = wm.getConnectionInfo().getMacAddress();
			return s == null ? "" : s;
		} catch (Throwable e) {
			return "";
		}
	}

	public static String getMobileNum(Context ctx) {
		try {
			String s = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
			return s == null ? "" : s;
		} catch (Throwable e) {
			return "";
		}
	}

	public static String getMobileNumber(Context ctx) {
		return getMobileNum(ctx);
	}

	/** IMEI的MD5 */
	public static String getM1(Context ctx) {
		// A hash is returned even when the IMEI is unavailable.
		return CryptoUtils.md5Hex(getImei(ctx));
	}

	/** 设备标识（IMEI、ANDROID_ID、MAC）的MD5 */
	public static String getM2(Context ctx) {
		// Values are concatenated without separators before hashing, so an unavailable identifier
		// contributes nothing.
		return CryptoUtils.md5Hex(getImei(ctx) + getDeviceId(ctx) + getMac(ctx));
	}

	/** 设备信息JSON：型号、品牌、系统版本 */
	public static String getDeviceInfo(Context ctx) {
		JsonObject json = new JsonObject();
		json.put("model", Build.MODEL);
		json.put("brand", Build.BRAND);
		json.put("os", Build.VERSION.RELEASE);
		// sdk is stored as an integer, the other fields as strings.
		json.put("sdk", Build.VERSION.SDK_INT);
		return json.toString();
	}

	public static boolean isAppForeground(Context ctx) {
		try {
			ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
			// Matches the process whose name equals the package name; a null process list throws
			// and is caught, giving false.
			for (ActivityManager.RunningAppProcessInfo p : am.getRunningAppProcesses()) {
				if (p.processName.equals(ctx.getPackageName())) {
					return p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		} catch (Throwable ignored) {
		}
		return false;
	}

	/** 8个字母数字的随机串，用作DES密钥（同时是IV） */
	public static String generateKey() {
		String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		SecureRandom r = new SecureRandom();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 8; i++) {
			// Each of the 8 picks is uniform over the 62 characters, with repeats allowed.
			sb.append(chars.charAt(r.nextInt(chars.length())));
		}
		return sb.toString();
	}

	public static String generateRandomKey() {
		return generateKey();
	}

	/** 签名后把sign放入params，返回含sign的查询串 */
	public static String signAndBuildQuery(Map params, String secret) {
		// Mutates params, so it must be a writable map; an existing sign is skipped by signParams
		// and then overwritten.
		params.put("sign", signParams(params, secret));
		return HttpClient.buildQuery(params);
	}

	public static String buildSignedQuery(Map params, String secret) {
		return signAndBuildQuery(params, secret);
	}

	public static String buildSignedParams(Map params, String secret) {
		return signAndBuildQuery(params, secret);
	}

	public static String getArg(int index, String[] args) {
		// A null array or an out-of-range index gives null.
		return args != null && index >= 0 && index < args.length ? args[index] : null;
	}

	public static String encode(String s) {
		// Null becomes an empty string instead of reaching HttpClient.encode.
		return s == null ? "" : HttpClient.encode(s);
	}

	public static void onEvent(Context ctx, String event, Map params) {
		StatReporter.report(ctx, event, params);
	}

	/** 金额（分），无法解析时为0 */
	public static long parseAmount(String s) {
		try {
			// Whole numbers only: "12.5", null or empty text all give 0, so 0 cannot be told apart
			// from bad input.
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return 0L;
		}
	}

	public static double parseDouble(String s) {
		try {
			// Null or unparsable text gives 0.
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0d;
		}
	}

	public static int dipToPx(Context ctx, float dp) {
		return dpToPx(ctx, dp);
	}

	public static float spToPx(Context ctx, float sp) {
		// scaledDensity includes the user's font size setting, unlike dpToFloat.
		return sp * ctx.getResources().getDisplayMetrics().scaledDensity;
	}

	public static void setStatusBarVisible(boolean fullscreen, Activity activity) {
		// true adds FLAG_FULLSCREEN, hiding the status bar; false clears it.
		if (fullscreen) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	public static void showErrorTip(Context ctx, int code, String msg, boolean exit) {
		showErrorMessage(ctx, code, msg, exit);
	}
}

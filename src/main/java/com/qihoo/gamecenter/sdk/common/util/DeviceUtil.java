package com.qihoo.gamecenter.sdk.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.account.CookieStore;
import com.qihoo.gamecenter.sdk.common.http.HttpClient;

import java.io.File;
import java.net.InetAddress;
import java.net.URL;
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
			String server = HttpClient.getServerOverride();
			if (server != null) {
				host = new URL(server).getHost();
			}
			return InetAddress.getByName(host).getHostAddress();
		} catch (Exception e) {
			return null;
		}
	}

	/** 每个请求都带的通用参数 */
	public static Map getExtraParams(Context ctx) {
		Map map = new TreeMap();
		map.put("sdk_ver", String.valueOf(SDKVersion.SDK_NEW_VERSION_CODE));
		map.put("pkg", getPackageName(ctx));
		map.put("nt", String.valueOf(getNetworkType(ctx)));
		return map;
	}

	public static void addAllParams(Map dst, Map src) {
		if (dst != null && src != null) {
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
			if (!"sign".equals(e.getKey())) {
				list.add(String.valueOf(e.getKey()) + (e.getValue() == null ? "" : e.getValue()));
			}
		}
		Collections.sort(list);
		StringBuilder sb = new StringBuilder();
		for (String s : list) {
			sb.append(s);
		}
		return CryptoUtils.md5Hex(sb.append(secret).toString());
	}

	public static String readFileContent(String path) {
		try {
			return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	public static int dpToPx(Context ctx, float dp) {
		return (int) (dpToFloat(ctx, dp) + 0.5f);
	}

	public static float dpToFloat(Context ctx, float dp) {
		return dp * ctx.getResources().getDisplayMetrics().density;
	}

	/** 提示错误信息；exit为true时关闭当前Activity */
	public static void showErrorMessage(Context ctx, int code, String msg, boolean exit) {
		CommonLog.logDebug("DeviceUtil", "error ", code, ": ", msg);
		if (!TextUtils.isEmpty(msg)) {
			ToastUtil.showBottomToast(ctx, msg);
		}
		if (exit && ctx instanceof Activity) {
			((Activity) ctx).finish();
		}
	}
}

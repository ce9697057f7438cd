/*
 * Static helpers for game SDK reporting. Debug and info logs are written only when
 * QHStatAgent.loggingEnabled is set, while error logs always go out under the "QHSdkStat_" tag
 * prefix. Device and app getters turn lookup failures into empty strings or defaults so payload
 * building can continue, and the network getters report a missing or unconnected network as -1.
 * setPolicyEnabled triggers the upload: it queues a TaskExecutor job that sets up the ReportSender
 * protocols when none exist and then sends every stored package.
 */
package com.qihoo.sdk.report.base;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.http.HttpClient;
import com.qihoo.gamecenter.sdk.common.util.CryptoUtils;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.executor.TaskExecutor;
import com.qihoo.sdk.report.network.ReportSender;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 游戏SDK统计的工具：日志、编码、设备与网络信息、上报触发
 */
public class CommonUtils {
	private static final String TAG = "QHSdkStat_";

	public static void log(String tag, String msg) {
		log(tag, msg, null);
	}

	public static void log(String tag, String msg, Throwable e) {
		if (QHStatAgent.loggingEnabled) {
			// String.valueOf turns a null message into the text "null"; with a null throwable only
			// the message is logged.
			Log.d(TAG + tag, String.valueOf(msg), e);
		}
	}

	public static void logDebug(String tag, String msg) {
		log(tag, msg, null);
	}

	public static void logInfo(String tag, String msg) {
		log(tag, msg, null);
	}

	public static void logInfo(String tag, String msg, Throwable e) {
		log(tag, msg, e);
	}

	public static void logError(String tag, String msg) {
		// Errors skip the loggingEnabled check.
		Log.e(TAG + tag, String.valueOf(msg));
	}

	public static void logError(String tag, String msg, Throwable e) {
		Log.e(TAG + tag, String.valueOf(msg), e);
	}

	public static void logException(String tag, String msg, Throwable e) {
		logError(tag, msg, e);
	}

	public static String bytesToHex(byte[] bytes) {
		return CryptoUtils.hex(bytes);
	}

	public static String toHex(byte[] bytes) {
		return bytesToHex(bytes);
	}

	public static String bytesToString(byte[] bytes) {
		// Always decodes as UTF-8, whatever the platform default is.
		return new String(bytes, StandardCharsets.UTF_8);
	}

	public static String urlEncode(String s) {
		try {
			// URLEncoder produces form encoding, so a space becomes '+'; if encoding fails, the
			// input is returned unchanged.
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	public static String encode(String s) {
		return urlEncode(s);
	}

	public static void closeQuietly(Closeable c) {
		try {
			// A null argument is allowed, and errors from close are swallowed.
			if (c != null) {
				c.close();
			}
		} catch (Throwable ignored) {
		}
	}

	public static void closeStream(Closeable c) {
		closeQuietly(c);
	}

	public static ExecutorService createExecutor() {
		// Each call creates a new single-thread executor, which the caller owns.
		return Executors.newSingleThreadExecutor();
	}

	public static String getAppKey(Context context) {
		return DeviceUtil.getAppKey(context);
	}

	public static String getAppKey() {
		Context context = ConfigHelper.getAppContext();
		// The key is empty until ConfigHelper.init has stored a context.
		return context == null ? "" : getAppKey(context);
	}

	/** 头部缓存按应用区分 */
	public static String getCacheKey(Context context) {
		return getAppKey(context);
	}

	public static String getChannel(Context context) {
		String channel = QHStatAgent.getChannel(context);
		// An empty agent channel falls back to DeviceUtil's channel id, which is returned as it
		// is, with no further default.
		return TextUtils.isEmpty(channel) ? DeviceUtil.getChannelId(context) : channel;
	}

	public static String getAndroidId(Context context) {
		try {
			String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			// A null ANDROID_ID becomes an empty string.
			return id == null ? "" : id;
		} catch (Throwable e) {
			return "";
		}
	}

	public static String getAaid(Context context) {
		// Returns an empty string when called on the main thread; see DeviceIdentifiers.getGaid.
		return DeviceIdentifiers.getGaid(context);
	}

	/** 安装来源 */
	public static String getAsInfo(Context context) {
		try {
			// The installer package name can be null, for example when it is unknown, and is then
			// reported as empty.
			String s = context.getPackageManager().getInstallerPackageName(context.getPackageName());
			return s == null ? "" : s;
		} catch (Throwable e) {
			return "";
		}
	}

	/** 应用包名 */
	public static String getBid(Context context) {
		return context.getPackageName();
	}

	public static String getImei(Context context) {
		return DeviceUtil.getImei(context);
	}

	public static String getSecondaryId(Context context) {
		return DeviceUtil.getM2(context);
	}

	public static String getCpuInfo() {
		// Takes the first entry of the supported ABI list, or an empty string when the list is
		// empty.
		return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
	}

	public static String getProcessName(int pid) {
		Context context = ConfigHelper.getAppContext();
		try {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// If no running process matches pid, or the lookup fails (including when there is no
			// app context), the package name is returned, or an empty string when there is no
			// context.
			for (ActivityManager.RunningAppProcessInfo p : am.getRunningAppProcesses()) {
				if (p.pid == pid) {
					return p.processName;
				}
			}
		} catch (Throwable ignored) {
		}
		return context == null ? "" : context.getPackageName();
	}

	/** 语言与时区 */
	public static String getTimeInfo() {
		// Example: an en_US locale in a UTC+8 zone gives "en_US|8".
		return Locale.getDefault().toString() + "|" + ConfigHelper.getTimeZoneOffset();
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	/** 运营商：MCC+MNC原样 */
	public static String getOperatorName(String simOperator) {
		return simOperator == null ? "" : simOperator;
	}

	private static NetworkInfo activeNetwork(Context context) {
		try {
			return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		} catch (Throwable e) {
			return null;
		}
	}

	/** 网络类型：ConnectivityManager的类型，无网络为-1 */
	public static int getNetworkType(Context context) {
		NetworkInfo info = activeNetwork(context);
		// Example: a connected WiFi network gives ConnectivityManager.TYPE_WIFI (1); an
		// unconnected one gives -1.
		return info == null || !info.isConnected() ? -1 : info.getType();
	}

	/** 网络子类型，无网络为-1 */
	public static int getNetworkCode(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info == null || !info.isConnected() ? -1 : info.getSubtype();
	}

	public static String getNetworkName(Context context) {
		NetworkInfo info = activeNetwork(context);
		// Unlike the two methods above, a network that exists but is not connected still returns
		// its type name.
		return info == null ? "" : info.getTypeName();
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	/** 0 有网络时按时机上报，1 实时上报（默认） */
	public static int getReportPolicyMode(Context context) {
		// Defaults to 1, so reporting is real-time until a 0 is stored.
		return (int) PreferenceStore.getLong(ConfigHelper.getConfig(context), "report_policy", 1);
	}

	public static int getVersionCode(Context context) {
		try {
			// Narrowing getLongVersionCode to int keeps the low 32 bits, which hold versionCode.
			// Any failure gives 0.
			return (int) context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
		} catch (Throwable e) {
			return 0;
		}
	}

	public static String getStackTrace(Throwable e) {
		return Log.getStackTraceString(e);
	}

	public static String stackTraceOf(Throwable e) {
		return getStackTrace(e);
	}

	/** flags为十进制数，第bit位是否为1 */
	public static boolean isFlagSet(String flags, int bit) {
		try {
			// Example: flags "6" with bit 1 gives 6 & 2 = 2, so true, while bit 0 gives false.
			// Null or non-numeric flags give false.
			return (Long.parseLong(flags.trim()) & (1L << bit)) != 0;
		} catch (Throwable e) {
			return false;
		}
	}

	public static boolean isLevelEnabled(String flags, int bit) {
		return isFlagSet(flags, bit);
	}

	/** sdk.server设置时请求发往它（HttpClient.redirect） */
	public static HttpURLConnection openConnection(String url, String method, String body, String charset) throws Exception {
		// Connecting and reading each time out after 15 seconds.
		HttpURLConnection conn = (HttpURLConnection) new URL(HttpClient.redirect(url)).openConnection();
		conn.setRequestMethod(method);
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		if (body != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// The body is written before the connection is returned; if the write fails, the
			// connection is disconnected and the exception rethrown.
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.getBytes(charset));
			} catch (Exception e) {
				conn.disconnect();
				throw e;
			}
		}
		return conn;
	}

	public static String readStream(InputStream in, String charset) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// Every chunk is collected before decoding, so a multi-byte character split between two
		// reads still decodes correctly.
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toString(charset);
	}

	public static void setTag(Context context, String tag) {
		// Always writes the tag at index 0.
		HeaderBuilder.setTag(context, tag, 0);
	}

	public static void setExtTag(Context context, String tag, int index) {
		ReportCache.putHeaderExtTag(context, tag, index);
	}

	/** 触发上传：在统计执行器上把存储的数据全部发出 */
	public static void setPolicyEnabled(Context context, boolean force) {
		final Context app = context.getApplicationContext();
		TaskExecutor.getInstance(app).execute(new Runnable() {
			@Override
			public void run() {
				// The protocols are set up here if none exist yet, so the send can run even
				// without an earlier QHStatAgent.init.
				if (!ReportSender.hasProtocols()) {
					ReportSender.initProtocols(app);
				}
				ReportSender.sendAllPackages();
			}
		});
	}
}

/*
 * Helpers for the qpush report side: tagged logging, app and channel identity, network state, HTTP
 * connections, and deciding when cached data is uploaded. uploadData chooses between an immediate
 * upload and the ReportTimer. A forced call, report policy 1 or a stored level of "L9" go to
 * uploadNow, which queues a task that initializes NetworkManager if needed, flushes StoreFacade
 * and then uploads what is pending. The executor has a single thread, so uploads queued by several
 * callers run one after another in the order they were queued.
 */
package com.qihoo.qpush.report.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.http.HttpClient;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.qpush.report.QHConfig;
import com.qihoo.qpush.report.QHStatAgent;
import com.qihoo.qpush.report.ReportTask;
import com.qihoo.qpush.report.network.NetworkManager;
import com.qihoo.qpush.report.store.StoreFacade;
import com.qihoo.qpush.report.timer.ReportTimer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 统计SDK的工具：日志、标识、网络、上报时机
 */
public class ReportUtil {
	/** 网络类别：WiFi */
	public static final int NETWORK_WIFI = -101;
	/**
	 * A single thread for the whole process; tasks wait in a queue rather than running in
	 * parallel.
	 */
	private static final ExecutorService uploader = Executors.newSingleThreadExecutor();

	public static void log(String tag, String msg) {
		// Debug output appears when either agent logging or debug mode is on; the warning and
		// error methods below write regardless of either.
		if (QHStatAgent.isLoggingEnabled() || QHConfig.isDebugMode(null)) {
			Log.d("QHStat_" + tag, msg);
		}
	}

	public static void log(String tag, String msg, Throwable e) {
		if (QHStatAgent.isLoggingEnabled() || QHConfig.isDebugMode(null)) {
			Log.d("QHStat_" + tag, msg, e);
		}
	}

	public static void logDebug(String tag, String msg) {
		log(tag, msg);
	}

	public static void logWarn(String tag, String msg) {
		Log.w("QHStat_" + tag, msg);
	}

	public static void logError(String tag, String msg, Throwable e) {
		Log.e("QHStat_" + tag, msg, e);
	}

	public static void error(String tag, String msg) {
		Log.e("QHStat_" + tag, msg);
	}

	public static String getActivityName(Context context) {
		// Contexts that are not an Activity are reported under QHStatAgent.sessionName.
		return context instanceof Activity ? context.getClass().getName() : QHStatAgent.sessionName;
	}

	public static String getCurrentActivity(Context context) {
		return getActivityName(context);
	}

	public static String getAppKey(Context context) {
		return DeviceUtil.getAppKey(context);
	}

	/** setChannel设置的渠道，没有时用清单的渠道号 */
	public static String getChannelName(Context context) {
		String channel = QHStatAgent.getChannel(context);
		// Falls back from the channel set on the agent to DeviceUtil's channel id, then to
		// "default" when both are empty.
		if (TextUtils.isEmpty(channel)) {
			channel = DeviceUtil.getChannelId(context);
		}
		return TextUtils.isEmpty(channel) ? "default" : channel;
	}

	public static String getM2(Context context) {
		try {
			// Any failure, including unchecked errors, yields an empty string.
			return DeviceUtil.getM2(context);
		} catch (Throwable e) {
			return "";
		}
	}

	public static String getQueryId(Context context) {
		return getM2(context);
	}

	public static String getSessionId(Context context) {
		return ActivityTracker.getSessionId(context);
	}

	private static NetworkInfo activeNetwork(Context context) {
		// Any failure in the lookup returns null, which callers treat as no network.
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			return cm.getActiveNetworkInfo();
		} catch (Throwable e) {
			return null;
		}
	}

	/** WiFi为-101，移动网络为其子类型，无网络为-1 */
	public static int getNetworkType(Context context) {
		NetworkInfo info = activeNetwork(context);
		if (info == null || !info.isConnected()) {
			return -1;
		}
		// Example: a connected WiFi gives -101, a connected mobile network gives its subtype
		// number, and no connection gives -1.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : info.getSubtype();
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean isNetworkConnected(Context context) {
		return isNetworkAvailable(context);
	}

	/** 定时上报的间隔（秒） */
	public static long getReportInterval(Context context, QHStatAgent.DataUploadLevel level) {
		// Debug mode overrides the level and forces the 60 second interval.
		if (level == QHStatAgent.DataUploadLevel.L9 || QHConfig.isDebugMode(context)) {
			return 60;
		}
		// L1 waits 1800 seconds; L5 and any other value wait 600.
		return level == QHStatAgent.DataUploadLevel.L1 ? 30 * 60 : 10 * 60;
	}

	/** 0 定时上报，1 实时上报（setDefaultReportPolicy或控制文件设置） */
	public static int getReportPolicy(Context context) {
		// Reads 0 when unset; uploadData treats only 1 as real-time.
		return (int) PolicyStore.get(null, AgentConfig.getPrefsName(context), "local_report_policy", 0L, true);
	}

	public static int getReportPolicyMode(Context context) {
		return getReportPolicy(context);
	}

	public static String getStackTraceString(Throwable e) {
		return Log.getStackTraceString(e);
	}

	public static String stackTraceToString(Throwable e) {
		return getStackTraceString(e);
	}

	/** flags为十进制数，第bit位是否为1 */
	public static boolean isFlagSet(String flags, int bit) {
		try {
			// Example: flags "5" with bit 2 gives 5 & 4 = 4, so true. Null or non-numeric text, or
			// a number outside long range, gives false.
			return (Long.parseLong(flags.trim()) & (1L << bit)) != 0;
		} catch (Throwable e) {
			return false;
		}
	}

	public static boolean hasFlag(String flags, int bit) {
		return isFlagSet(flags, bit);
	}

	/** 调用栈中是否有cls.method（即由该公开接口调用） */
	public static boolean isCalledFrom(Object unused, StackTraceElement[] stack, String cls, String method) {
		if (stack == null) {
			return false;
		}
		for (StackTraceElement e : stack) {
			// Matches on class and method name only, so any overload of that method counts.
			if (cls.equals(e.getClassName()) && method.equals(e.getMethodName())) {
				return true;
			}
		}
		return false;
	}

	/** sdk.server设置时请求发往它（HttpClient.redirect） */
	public static HttpURLConnection openConnection(String url, String method, String body, String charset) throws Exception {
		// The returned connection has not been read; the caller reads the reply and disconnects.
		HttpURLConnection conn = (HttpURLConnection) new URL(HttpClient.redirect(url)).openConnection();
		conn.setRequestMethod(method);
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		if (body != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// The body is written here, before the connection is returned. If the write fails, the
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

	/** 定时上报重新开始 */
	public static void resetReportSchedule(Context context) {
		ReportTimer timer = ReportTimer.getInstance(context);
		// The timer is stopped first so start3 is called on a stopped timer.
		timer.stop();
		timer.start3(Long.MAX_VALUE);
	}

	public static void triggerUpload(Context context, boolean force) {
		uploadData(context, force);
	}

	/** 强制、实时上报策略或L9级别时立即上传，否则交给定时器 */
	public static void uploadData(Context context, boolean force) {
		// Real-time policy 1 or a stored level of L9 upload right away, like a forced call;
		// anything else waits for the timer.
		if (force || getReportPolicyMode(context) == 1 || "L9".equals(PolicyStore.getUploadLevel(context))) {
			uploadNow(context, force);
		} else {
			ReportTimer.getInstance(context).start3(Long.MAX_VALUE);
		}
	}

	/** 在上传线程上把缓存的数据全部上传 */
	public static void uploadNow(Context context, boolean force) {
		final Context appContext = AgentConfig.getAppContext(context);
		uploader.execute(new ReportTask() {
			@Override
			public void runTask() {
				// NetworkManager is set up on demand so the upload can run even if nothing
				// initialized it earlier.
				if (!NetworkManager.isInitialized()) {
					NetworkManager.init(appContext);
				}
				// Flushing first lets the following upload see what StoreFacade has just written.
				StoreFacade.flush(appContext);
				NetworkManager.uploadPending();
			}
		});
	}
}

/*
 * Sends report data. init keeps the application context once and starts ReportTimer. uploadPending
 * drains StoreFacade one package at a time through send and post, and records each outcome in
 * QHStatAgent and PolicyStore. send also works without init, as SurvivalService uses it.
 */
package com.qihoo.qpush.report.network;

import android.content.Context;

import app.json.JsonObject;

import com.qihoo.qpush.report.QHStatAgent;
import com.qihoo.qpush.report.store.StoreFacade;
import com.qihoo.qpush.report.timer.ReportTimer;
import com.qihoo.qpush.report.util.ClientDataStore;
import com.qihoo.qpush.report.util.PolicyStore;
import com.qihoo.qpush.report.util.PrefUtil;
import com.qihoo.qpush.report.util.ReportUtil;

import java.net.HttpURLConnection;
import java.net.URLEncoder;

/**
 * 上传统计数据：POST p=qpush&k=<appKey>&content=<JSON>，服务器回{"errno":0}为成功。
 * 初始化时开启定时上报。
 */
public class NetworkManager {
	public static String url = "https://dc.mobile-games.example/upload";
	public static Context context;

	/**
	 * Second and later calls return at once, so the timer starts a single time.
	 */
	public static synchronized void init(Context ctx) {
		if (context != null) {
			return;
		}
		context = ctx.getApplicationContext();
		ReportTimer.getInstance(context).start3(Long.MAX_VALUE);
	}

	public static boolean isInitialized() {
		return context != null;
	}

	/** 直接发送一份数据（加上公共头） */
	public static boolean send(Context ctx, JsonObject data) {
		Context app = ctx.getApplicationContext();
		// A header already in the data is kept; otherwise one is built from ClientDataStore with
		// the current session id.
		if (!data.has("header")) {
			data.put("header", ClientDataStore.getData(app, ReportUtil.getSessionId(app), false));
		}
		return post(app, data.toString());
	}

	/** 把缓存的数据逐包上传；失败时包留在存储中，下次再传 */
	public static synchronized void uploadPending() {
		if (context == null) {
			return;
		}
		try {
			byte[] pkg;
			// readPersisted keeps returning the same package until it is deleted, so the loop
			// stops on the first failure instead of resending that package repeatedly; a null
			// package ends the loop.
			while ((pkg = StoreFacade.readPersisted(context)) != null) {
				boolean ok = send(context, new JsonObject(new String(pkg, "UTF-8")));
				QHStatAgent.setUploadFailed(!ok);
				PolicyStore.setUploadFailed(context, !ok);
				if (!ok) {
					return;
				}
				// The package is deleted only after a successful send, so a failed one stays for
				// the next round.
				StoreFacade.deletePackage(context);
			}
		} catch (Throwable e) {
			ReportUtil.logError("Network", "uploadPending", e);
		}
	}

	private static boolean post(Context ctx, String content) {
		HttpURLConnection conn = null;
		try {
			// Both the app key and the content are URL-encoded, so '&' or '=' inside the JSON
			// cannot split the form body.
			String body = "p=qpush&k=" + URLEncoder.encode(ReportUtil.getAppKey(ctx), "UTF-8") + "&content="
					+ URLEncoder.encode(content, "UTF-8");
			conn = ReportUtil.openConnection(url, "POST", body, "UTF-8");
			// A non-200 status counts as failure without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			JsonObject answer = new JsonObject(ReportUtil.readStream(conn.getInputStream(), "UTF-8"));
			// A missing errno reads as -1 and counts as failure.
			boolean ok = answer.optInt("errno", -1) == 0;
			if (ok) {
				// LastSendDate is stamped only when the server accepts the data.
				PrefUtil.markTime(ctx, PrefUtil.PrefKey.LastSendDate.name());
			}
			return ok;
		} catch (Throwable e) {
			ReportUtil.log("Network", "post", e);
			return false;
		} finally {
			// Runs on every path, including early returns and exceptions.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}

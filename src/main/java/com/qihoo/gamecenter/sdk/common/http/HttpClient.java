/*
 * Sends GET and POST requests over HttpURLConnection and returns the response body as text.
 * Instance methods add the stored Cookie header and build URLs, then call the static send; send
 * and downloadFile both go through fetchBytes. fetchBytes applies the server override, sets the
 * timeouts and reads the body only on HTTP 200. Callers see failure as null text, or through
 * statusCode on the HttpResult that send returns.
 */
package com.qihoo.gamecenter.sdk.common.http;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.common.util.HttpUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/**
 * SDK的HTTP客户端（HttpURLConnection）。
 * 设置了系统属性 sdk.server（或环境变量 SDK_SERVER，如 http://127.0.0.1:8080）时，
 * 所有请求改发到该地址，路径和参数不变。
 */
public class HttpClient {
	private static final String TAG = "HttpClient";
	/**
	 * Used for both the connect and read timeouts, in milliseconds.
	 */
	public static final int TIMEOUT = 15000;

	public Context context;
	/** 随请求发送的Cookie（setCookies） */
	public String cookies;

	public HttpClient(Context ctx) {
		context = ctx;
	}

	public String get(String url) {
		// Returns null on any failure or on a non-200 status.
		return send(url, null, null, cookies).strResult;
	}

	/** extraParams为附加在url后的查询串 */
	public String get(String url, String extraParams) {
		return get(append(url, extraParams));
	}

	public String post(String url, Map params) {
		return send(url, buildQuery(params), "application/x-www-form-urlencoded", cookies).strResult;
	}

	public String post(String url, Map params, String extraParams) {
		return post(append(url, extraParams), params);
	}

	public String request(String url) {
		return get(url);
	}

	/** GET urlPrefix加上params的查询串 */
	public String request(String urlPrefix, Map params) {
		// No separator is inserted, so urlPrefix has to end in ? or & itself; for example, "x?"
		// with {a=1} gives "x?a=1".
		return get(urlPrefix + buildQuery(params));
	}

	public void setCookies(String[] values) {
		// Values are joined with "; ", so {"Q=a", "T=b"} becomes "Q=a; T=b"; a null array clears
		// the cookies.
		cookies = values == null ? null : TextUtils.join("; ", values);
	}

	/** GET url；desKey不为空时返回的是DES加密后Base64的内容，解密后返回（解不开时原样返回） */
	public static String request(Context ctx, String url, String desKey) {
		// Unlike the instance get, this sends no cookies.
		String raw = send(url, null, null, null).strResult;
		if (raw == null || TextUtils.isEmpty(desKey)) {
			return raw;
		}
		// A null from decryption falls back to the raw text.
		String plain = EncryptUtil.decryptBase64(raw.trim(), desKey);
		return plain != null ? plain : raw;
	}

	private static String append(String url, String extraParams) {
		if (TextUtils.isEmpty(extraParams)) {
			return url;
		}
		return url + (url.contains("?") ? "&" : "?") + extraParams;
	}

	/** 设置的替代服务器地址，未设置时为null */
	public static String getServerOverride() {
		// The system property wins over the environment variable, and blank values count as unset.
		String s = System.getProperty("sdk.server");
		if (TextUtils.isEmpty(s)) {
			s = System.getenv("SDK_SERVER");
		}
		return TextUtils.isEmpty(s) ? null : s;
	}

	/** 设置了替代服务器时，把url的协议、主机和端口换成它 */
	public static String redirect(String url) {
		String server = getServerOverride();
		if (server == null || url == null) {
			return url;
		}
		try {
			URL u = new URL(url);
			String file = u.getFile();
			// Trailing slashes of the override are dropped and the URL's path plus query is
			// appended; for example, override "S/" with a URL whose path is "/c?d=1" gives
			// "S/c?d=1", and an empty path becomes "/".
			return server.replaceAll("/+$", "") + (TextUtils.isEmpty(file) ? "/" : file);
		} catch (Exception e) {
			// A malformed URL is returned as is, and fetchBytes then fails on it in the same way.
			return url;
		}
	}

	public static String buildQuery(Map params) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			// Pairs follow the map's iteration order, keys and values are URL-encoded, and a null
			// value is sent empty; for example, a LinkedHashMap {a=null, b="x y"} gives
			// "a=&b=x+y".
			for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry) it.next();
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(encode(String.valueOf(e.getKey()))).append('=')
						.append(encode(e.getValue() == null ? "" : String.valueOf(e.getValue())));
			}
		}
		return sb.toString();
	}

	public static String encode(String s) {
		try {
			// URLEncoder turns spaces into + rather than %20.
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/**
	 * GET（body为null）或POST一次请求。网络失败时statusCode为-1，strResult为null；
	 * 非200时strResult为null。
	 */
	public static HttpUtil.HttpResult send(String url, String body, String contentType) {
		return send(url, body, contentType, null);
	}

	public static HttpUtil.HttpResult send(String url, String body, String contentType, String cookies) {
		HttpUtil.HttpResult result = new HttpUtil.HttpResult();
		// Starts at -1, so a request that throws before a response code is read reports -1.
		result.statusCode = -1;
		byte[] data = fetchBytes(url, body, contentType, cookies, result);
		if (data != null) {
			try {
				result.strResult = new String(data, "UTF-8");
			} catch (Exception ignored) {
			}
		}
		return result;
	}

	/** 下载到savePath，成功返回savePath，失败返回null */
	public static String downloadFile(String url, String savePath) {
		HttpUtil.HttpResult result = new HttpUtil.HttpResult();
		byte[] data = fetchBytes(url, null, null, null, result);
		if (data == null) {
			return null;
		}
		File f = new File(savePath);
		// Creates missing parent folders; a bare file name has no parent, so nothing is created
		// for it.
		if (f.getParentFile() != null) {
			f.getParentFile().mkdirs();
		}
		try (OutputStream out = new FileOutputStream(f)) {
			out.write(data);
			return savePath;
		} catch (Exception e) {
			CommonLog.logError(TAG, "save failed: ", e);
			return null;
		}
	}

	private static byte[] fetchBytes(String url, String body, String contentType, String cookies,
			HttpUtil.HttpResult result) {
		HttpURLConnection conn = null;
		try {
			// The override is applied here, so every request from this class, static or instance,
			// goes through it.
			String target = redirect(url);
			CommonLog.logDebug(TAG, body == null ? "GET " : "POST ", target);
			conn = (HttpURLConnection) new URL(target).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (cookies != null) {
				conn.setRequestProperty("Cookie", cookies);
			}
			// Any non-null body, even an empty one, makes the request a POST; null means GET.
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				if (contentType != null) {
					conn.setRequestProperty("Content-Type", contentType);
				}
				try (OutputStream out = conn.getOutputStream()) {
					out.write(body.getBytes("UTF-8"));
				}
			}
			result.statusCode = conn.getResponseCode();
			// Any status other than 200, 201 and 204 included, gives null text while the status
			// stays recorded.
			if (result.statusCode != HttpURLConnection.HTTP_OK) {
				return null;
			}
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				// read blocks until at least one byte arrives or returns -1, so > 0 ends the loop
				// only at end of stream.
				while ((n = in.read(buf)) > 0) {
					bos.write(buf, 0, n);
				}
				return bos.toByteArray();
			}
		} catch (Exception e) {
			CommonLog.logError(TAG, "request failed: ", e);
			return null;
		} finally {
			if (conn != null) {
				// Disconnect runs on every path, on success and on failure.
				conn.disconnect();
			}
		}
	}
}

package com.lanbevan.utils.http;

import com.qihoo.gamecenter.sdk.common.http.HttpClient;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A GET of a text answer. The SDK's sdk.server setting (HttpClient.redirect) applies.
 * Without followRedirects, an answer that sends the request elsewhere (as a captive portal does)
 * is taken as hijacked and gives no text.
 */
public class HttpGetter {

	public static final int TIMEOUT = 15000;

	public final boolean followRedirects;

	public boolean hijacked;

	public HttpGetter(boolean followRedirects) {
		this.followRedirects = followRedirects;
	}

	/** The answer's text, or null on any error. */
	public String get(String url) {
		hijacked = false;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(HttpClient.redirect(url)).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setInstanceFollowRedirects(followRedirects);
			int code = conn.getResponseCode();
			if (code / 100 == 3) {
				hijacked = true;
				return null;
			}
			if (code != HttpURLConnection.HTTP_OK) {
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0; ) {
					out.write(buf, 0, n);
				}
			}
			return out.toString("UTF-8");
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}

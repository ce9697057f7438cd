/*
 * Runs one download on the calling thread and reports to a DownloadCallback: prepare first, which
 * may end the run at once as a success, then onProgressChanged after each chunk written, then
 * onFinishDownload. The shared request is updated in place: downloadedSize, totalSize and
 * statusCode are set before the final callback.
 */
package com.lanbevan.utils.download;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.http.HttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads request.url to request.savePath, going on from downloadedSize when the server takes a
 * Range. The SDK's sdk.server setting (HttpClient.redirect) applies.
 */
public class DownloadWorker implements Runnable {

	public static final int TIMEOUT = 15000;

	public final Context context;
	public final DownloadRequest request;
	public final DownloadCallback callback;

	public DownloadWorker(Context context, DownloadRequest request, DownloadCallback callback) {
		this.context = context;
		this.request = request;
		this.callback = callback;
	}

	@Override
	public void run() {
		if (callback.prepare(request)) {
			callback.onFinishDownload(request, true);
			return;
		}
		int code = -1;
		boolean ok = false;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(HttpClient.redirect(request.url)).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (request.downloadedSize > 0) {
				// Asks only for the rest of the file, e.g. 4096 bytes on disk gives "bytes=4096-".
				conn.setRequestProperty("Range", "bytes=" + request.downloadedSize + "-");
			}
			code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_PARTIAL) {
				// Only a 206 answer continues the file; a 200 means the whole body comes again, so
				// the count restarts at zero and the file is overwritten.
				boolean append = code == HttpURLConnection.HTTP_PARTIAL;
				if (!append) {
					request.downloadedSize = 0;
				}
				long length = conn.getContentLengthLong();
				if (length > 0) {
					// Content-Length counts only the bytes sent now, so resuming at 4096 with
					// length 1000 gives a total of 5096.
					request.totalSize = request.downloadedSize + length;
				}
				File file = new File(request.savePath);
				file.getParentFile().mkdirs();
				try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file, append)) {
					byte[] buf = new byte[16 * 1024];
					for (int n; (n = in.read(buf)) > 0; ) {
						out.write(buf, 0, n);
						request.downloadedSize += n;
						callback.onProgressChanged(request);
					}
				}
				// With no known length any ended stream counts as complete; otherwise the written
				// bytes must reach the total exactly.
				ok = length <= 0 || request.downloadedSize == request.totalSize;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// The code is kept on success or when it is 400 or above; a redirect, a short body or an
		// exception leaves -1.
		request.statusCode = ok || code >= 400 ? code : -1;
		callback.onFinishDownload(request, ok);
	}
}

/*
 * Downloads one icon off the UI thread through the SDK's HttpClient and passes the saved path, or
 * an empty string, to the listener on the UI thread.
 */
package com.qihoo.gamecenter.push.notify.download;

import android.content.Context;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.common.http.HttpClient;
import com.qihoo.gamecenter.sdk.common.util.CryptoUtils;

import java.io.File;

/**
 * 下载推送图标到缓存目录，在UI线程回调保存路径
 */
public class IconDownloadTask extends AsyncTask<String, Void, String> {
	public Context context;
	public String fileExt;
	public IconDownloadListener listener;

	public IconDownloadTask(Context context, String fileExt, IconDownloadListener listener) {
		this.context = context;
		this.fileExt = fileExt;
		this.listener = listener;
	}

	@Override
	protected String doInBackground(String... urls) {
		String url = urls[0];
		// Named by the URL's MD5 plus fileExt, so one URL always maps to the same cache file; only
		// the first URL given is used.
		File file = new File(new File(context.getCacheDir(), "push_icons"), CryptoUtils.md5Hex(url) + fileExt);
		String path = HttpClient.downloadFile(url, file.getAbsolutePath());
		return path == null ? "" : path;
	}

	@Override
	protected void onPostExecute(String path) {
		if (listener != null) {
			listener.onDownloaded(path);
		}
	}
}

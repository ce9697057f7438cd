package game.support.common.update;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an APK in the background into the update cache, reporting to the Listener, then hands
 * it to the package installer. The cached file is named after the URL, so an Updater made later
 * with the same URL installs what an earlier one downloaded. Listener events run on the download
 * thread, one after another.
 */
public class Updater {

	public interface Listener {
		String getTitle();

		String getUpdateText();

		void onStart();

		/** progress: percent done, 0-100 (sent only when the server gives the length) */
		void onProgress(int progress);

		void onFinished();

		void onError(String msg);
	}

	public static final String TAG = "Updater";
	public static final String APK_TYPE = "application/vnd.android.package-archive";

	/** Set by the first Updater made with an activity, so that the no-argument form can clear it. */
	private static File sCacheDir;

	private final Activity activity;
	private final String url;
	private final boolean showDialog;
	private Listener listener;
	private volatile ProgressDialog dialog;

	public Updater() {
		this(null, null, false);
	}

	public Updater(Activity activity, String url, boolean showDialog) {
		this.activity = activity;
		this.url = url;
		this.showDialog = showDialog;
		if (activity != null) {
			sCacheDir = cacheDir(activity);
		}
	}

	public static File cacheDir(Context context) {
		File base = context.getExternalCacheDir();
		return new File(base != null ? base : context.getCacheDir(), "update");
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/** The cached APK for this URL: its last path segment, or update.apk when it has none. */
	public File getApkFile() {
		String name = url == null ? null : Uri.parse(url).getLastPathSegment();
		return new File(sCacheDir, name == null || name.isEmpty() ? "update.apk" : name);
	}

	public void start() {
		if (showDialog) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dialog = new ProgressDialog(activity);
					dialog.setTitle(listener.getTitle());
					dialog.setMessage(listener.getUpdateText());
					dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					dialog.setCancelable(false);
					dialog.show();
				}
			});
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				download();
			}
		}, TAG).start();
	}

	private void download() {
		listener.onStart();
		HttpURLConnection conn = null;
		try {
			File apk = getApkFile();
			apk.getParentFile().mkdirs();
			File part = new File(apk.getPath() + ".part");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new java.io.IOException("HTTP " + conn.getResponseCode() + " " + conn.getResponseMessage());
			}
			long total = conn.getContentLengthLong();
			long done = 0;
			int percent = -1;
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					done += n;
					if (total > 0 && (int) (done * 100 / total) != percent) {
						percent = (int) (done * 100 / total);
						progress(percent);
					}
				}
			}
			if (!part.renameTo(apk)) {
				throw new java.io.IOException("cannot write " + apk);
			}
			dismissDialog();
			listener.onFinished();
		} catch (Exception e) {
			Log.w(TAG, "download failed: " + url, e);
			dismissDialog();
			listener.onError(e.getMessage() != null ? e.getMessage() : e.toString());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void progress(final int percent) {
		if (dialog != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dialog.setProgress(percent);
				}
			});
		}
		listener.onProgress(percent);
	}

	private void dismissDialog() {
		if (showDialog) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			});
		}
	}

	/** Hands the cached APK for this URL to the package installer. */
	public void install() {
		File apk = getApkFile();
		if (!apk.isFile()) {
			Log.w(TAG, "nothing to install: " + apk);
			return;
		}
		Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
				? ApkProvider.uriFor(activity, apk)
				: Uri.fromFile(apk);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, APK_TYPE);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivity(intent);
	}

	/** Deletes every file in the update cache. */
	public void clearCache() {
		File[] files = sCacheDir == null ? null : sCacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}

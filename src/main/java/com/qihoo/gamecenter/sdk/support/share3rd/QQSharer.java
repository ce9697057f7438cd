/*
 * Hands share content to the installed QQ app through an ACTION_SEND intent limited to its
 * package. getInstance keeps the newest sharer in a static field. getShareApi wraps it so the
 * host's onActivityResult can route request 10103 back into notifyResult.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

/**
 * 分享到QQ：QQ的分享SDK不在本工程中，这里把内容交给已安装的QQ（系统分享 Intent），
 * 由 onActivityResult 得到结果。fullscreen=true 为好友，否则为空间。
 */
public class QQSharer extends BaseSharer {
	public static final String QQ_PACKAGE = "com.tencent.mobileqq";
	public static final int REQUEST_SHARE = 10103;

	public interface ShareApi {
		void onActivityResult(int requestCode, int resultCode, Intent data);
	}

	/**
	 * Only the latest sharer is kept; once getInstance replaces it, getShareApi no longer reaches
	 * the earlier one.
	 */
	private static QQSharer current;

	public QQSharer(Context context, String shareKey, SharerCallback callback) {
		super(context, shareKey, callback);
	}

	public static BaseSharer getInstance(Context context, String shareKey, SharerCallback callback) {
		current = new QQSharer(context, shareKey, callback);
		return current;
	}

	/** 当前分享的结果接收者 */
	public static ShareApi getShareApi() {
		// Captured now, so a later getInstance does not redirect this receiver.
		final QQSharer sharer = current;
		if (sharer == null) {
			return null;
		}
		return new ShareApi() {
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				if (requestCode != REQUEST_SHARE) {
					return;
				}
				if (resultCode == Activity.RESULT_OK) {
					sharer.notifyResult(RESULT_OK, "0", "分享成功");
				} else {
					// Any result other than RESULT_OK counts as a cancel, never as a failure.
					sharer.notifyResult(RESULT_CANCEL, "-1", "分享取消");
				}
			}
		};
	}

	private void send(Intent intent) {
		try {
			// getPackageInfo throws when QQ is not installed, so failure is reported before
			// anything is started.
			context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
		} catch (Throwable e) {
			notifyResult(RESULT_FAIL, "-1", "未安装QQ");
			return;
		}
		intent.setPackage(QQ_PACKAGE);
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, REQUEST_SHARE);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	@Override
	public void shareUrl(String url, String title, String desc, String icon, boolean fullscreen) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		// Example: desc "Fun" and url "u" give the text "Fun u"; an empty desc leaves just the
		// URL.
		intent.putExtra(Intent.EXTRA_TEXT, (TextUtils.isEmpty(desc) ? "" : desc + " ") + url);
		send(intent);
	}

	@Override
	public void shareImage(String img, boolean fullscreen) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(img)));
		send(intent);
	}
}

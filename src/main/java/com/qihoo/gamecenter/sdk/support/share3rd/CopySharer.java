/*
 * Copies share text to the system clipboard and reports the result right away through
 * notifyResult; fullscreen has no effect here.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

/**
 * 分享到剪贴板：复制标题和链接（或图片路径）
 */
public class CopySharer extends BaseSharer {

	public CopySharer(Context context, String shareKey, SharerCallback callback) {
		super(context, shareKey, callback);
	}

	public static BaseSharer getInstance(Context context, String shareKey, SharerCallback callback) {
		return new CopySharer(context, shareKey, callback);
	}

	private void copy(String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// A missing clipboard service or empty text reports RESULT_FAIL with data "-1"; on
		// success, the copied text itself is returned as data.
		if (cm == null || TextUtils.isEmpty(text)) {
			notifyResult(RESULT_FAIL, "-1", "复制失败");
			return;
		}
		cm.setPrimaryClip(ClipData.newPlainText("share", text));
		notifyResult(RESULT_OK, text, "已复制到剪贴板");
	}

	@Override
	public void shareUrl(String url, String title, String desc, String icon, boolean fullscreen) {
		// Example: title "Hi" and url "u" copy "Hi u"; an empty title copies just the URL.
		copy(TextUtils.isEmpty(title) ? url : title + " " + url);
	}

	@Override
	public void shareImage(String img, boolean fullscreen) {
		copy(img);
	}
}

/*
 * Receives the saved icon path when a download task finishes.
 */
package com.qihoo.gamecenter.push.notify.download;

/**
 * 图标下载完成的回调，失败时iconPath为""
 */
public interface IconDownloadListener {
	void onDownloaded(String iconPath);
}

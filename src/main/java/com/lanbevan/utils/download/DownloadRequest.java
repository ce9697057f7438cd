package com.lanbevan.utils.download;

/**
 * One file to download and what is known of it.
 */
public class DownloadRequest {

	public String url;
	/** where the file is written (and, after a diff merge, the merged APK) */
	public String savePath;
	/** expected MD5 of the file */
	public String md5;
	/** expected MD5 of the APK's signing certificate */
	public String signature;
	public long totalSize;
	public long downloadedSize;
	/** HTTP status of the last download, 200 once it finished; -1 when it failed without one */
	public int statusCode;
	/** -2 new, 1 started, 3 cancelled */
	public int state;
	public String mimeType;
	public String extra;
}

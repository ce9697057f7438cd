package com.lanbevan.utils.download;

/**
 * What a DownloadWorker reports, from its own thread.
 */
public interface DownloadCallback {

	/** Before the download: true when the file is already complete, so nothing is fetched. */
	boolean prepare(DownloadRequest request);

	int onProgressChanged(DownloadRequest request);

	int onFinishDownload(DownloadRequest request, boolean succeed);
}

/*
 * AsyncTask that downloads one file from a URL to a save path on a background thread, then logs
 * the returned message on the UI thread.
 */
package com.qihoo.gamecenter.sdk.support.popup;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.HttpClient;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.gamecenter.sdk.support.utils.SdkLog;

public final class DownloadImageTask extends AsyncTask<String, Void, String> {
    /**
     * The context argument is not stored.
     */
    public DownloadImageTask(Context context) {
    }

    // params: image url, save path
    public String downloadImage(String... params) {
        String Url = DeviceUtil.getArg(0, params);
        String SavePath = DeviceUtil.getArg(1, params);
        // DeviceUtil.getArg reads positional params. A missing or empty url or path returns an
        // error message instead of downloading, and that message is logged like any other result.
        if (TextUtils.isEmpty(Url) || TextUtils.isEmpty(SavePath)) {
            return "Url or savePath is null";
        }
        return HttpClient.downloadFile(Url, SavePath);
    }

    public void logResult(String result) {
        SdkLog.debug("GCDownLoadImageTask", result);
    }

    @Override
    public String doInBackground(String... params) {
        return downloadImage(params);
    }

    @Override
    public void onPostExecute(String result) {
        logResult(result);
    }
}

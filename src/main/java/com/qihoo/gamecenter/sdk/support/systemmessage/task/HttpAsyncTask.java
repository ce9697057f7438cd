/*
 * Base class for the message tasks: it runs one HTTP request off the main thread and reports a
 * parsed result to a callback on the main thread. doInBackground hands its arguments to request,
 * which asks the subclass for a GET URL through buildUrl or, when isPost is set, for a POST URL
 * and parameters, and returns the raw response text. onPostExecute passes that text to
 * handleResponse, which reads error_code and error_msg, may show an error tip, and forwards the
 * content object through parseResponse to notifyCallback. The callback is cleared after its first
 * use and on cancel, so it fires at most once.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.HttpClient;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;

import app.json.JsonException;
import app.json.JsonObject;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * 异步HTTP请求<br/>
 * 注意：为了防止内存泄漏，context通过WeakReference引用
 */
public abstract class HttpAsyncTask extends AsyncTask {
    public HttpClient httpClient;
    public WeakReference contextRef;
    public boolean isPost = false;
    public ResultCallback callback;

    /**
     * Passed unchanged to both httpClient.get and httpClient.post.
     */
    public String extraParams = null; // 额外参数

    public HttpAsyncTask(Context context, ResultCallback cb, boolean isPost) {
        this.contextRef = new WeakReference(context);
        this.callback = cb;
        this.isPost = isPost;
        this.httpClient = new HttpClient(context);
    }

    /**
     * Returns null once the referenced Context has been collected.
     */
    private Context getContext() {
        Context context = null;
        if (contextRef != null) {
            context = (Context) contextRef.get();
        }
        return context;
    }

    public String request(String... params) {
        Context context = getContext();
        // With no live Context, no request is made and control falls through to the fallback JSON.
        if (context != null) {
            String url = null;
            Map param = null;
            if (isPost) {
                CommonLog.logError("HttpAsyncTask", "doInBackground......");
                url = getPostUrl();
                param = getPostParams(context, params);

                // A POST is sent only when the URL is non-empty and the parameter map is non-null.
                if (!TextUtils.isEmpty(url) && param != null) {
                    return httpClient.post(url, getPostParams(context, params), extraParams);
                }
            } else {
                url = buildUrl(context, params);
                if (!TextUtils.isEmpty(url)) {
                    return httpClient.get(url, extraParams);
                }
            }
        }
        // Reached when the Context is gone, the URL is empty, or the POST inputs are missing; the
        // string has error_code 0 and no content, so handleResponse shows no tip and calls back
        // with code 0, this message and null data.
        try {
            JsonObject object = new JsonObject();
            return object.put("error_code", 0).put("error_msg", "Context or URL or Post Params ERROR")
                    .toString();
        } catch (JsonException e) {
            CommonLog.logError("HttpAsyncTask", e.toString());
            return null;
        }
    }

    public abstract String getPostUrl();

    public abstract Map getPostParams(Context context, String... params);

    public abstract String buildUrl(Context context, String... params);

    @Override
    public Object doInBackground(Object[] params) {
        return request((String[]) params);
    }

    @Override
    public void onCancelled() {
        CommonLog.logDebug("HttpAsyncTask", "onCancelled=");
        // Dropping the callback keeps a late result from reaching the caller after cancellation.
        callback = null;
        super.onCancelled();
    }

    @Override
    public void onPostExecute(Object result) {
        handleResponse((String) result);
    }

    public void handleResponse(String result) {
        CommonLog.logDebug("HttpAsyncTask", "onPostExecute=", result);
        if (isCancelled()) {
            return;
        }

        try {
            JsonObject jo = new JsonObject(result);
            // getInt throws when error_code is absent. That lands in the catch, which reports
            // "JSON PARSE ERROR!!!" with code -1.
            int errorCode = jo.getInt("error_code");
            String errorMsg = jo.optString("error_msg");

            // 提示错误消息
            Context context = getContext();
            // The tip is shown before the content is parsed, so it appears even if the subclass
            // parse yields nothing.
            showError(context, errorCode, errorMsg);

            // 解析数据
            JsonObject content = jo.optJSONObject("content");
            if (content != null) {
                // The subclass parser runs only when a content object is present; otherwise the
                // callback still fires, with null data.
                notifyCallback(errorCode, errorMsg, parseResponse(content));
            } else {
                notifyCallback(errorCode, errorMsg, null);
            }
        } catch (JsonException e) {
            CommonLog.logError("HttpAsyncTask", e.toString());
            // A JsonException, including the missing error_code case, is reported as code -1 with
            // no data.
            notifyCallback(-1, "JSON PARSE ERROR!!!", null);
        }
    }

    public abstract Object parseResponse(JsonObject response);

    /**
     * Clearing the field after the call means a second notify, or a later onCancelled, reaches no
     * one.
     */
    private void notifyCallback(int errorCode, String errorMsg, Object data) {
        if (callback != null) {
            callback.onResult(errorCode, errorMsg, data);
            callback = null;
        }
    }

    private void showError(Context context, int errorCode, String errorMsg) {
        if (context != null) {
            // A tip needs a live Context, a non-zero code and a non-empty message.
            if (errorCode != 0 && !TextUtils.isEmpty(errorMsg)) {
                DeviceUtil.showErrorTip(context, errorCode, errorMsg, false);
            }
        }
    }

    public String getArg(int index, String... params) {
        String res = null;
        // Returns null for a null array, a negative index or an index past the end, which the
        // subclasses then reject through TextUtils.isEmpty.
        if (params != null && params.length > index && index >= 0) {
            res = params[index];
        }
        return res;
    }

    public interface ResultCallback {
        /**
         * error and msg come from the top-level response; data is the subclass's parseResponse
         * result or null.
         */
        void onResult(int error, String msg, Object data);
    }

}

package com.qihoo.gamecenter.sdk.common.http;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.domain.ErrorMessages;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.gamecenter.sdk.common.util.HttpUtil;

import app.json.JsonObject;

import java.util.Map;

/**
 * HTTP请求任务基类：子类给出url、参数或请求体并解析JSON结果，
 * 结果在UI线程交给Callback.onResult(code, msg, result)。
 * 参数类型为Object，这样原始类型的子类调用execute()也能运行；参数按字符串交给各钩子。
 * code为0表示请求成功；-1为无网络或网络异常，-2为返回无法解析，其他为HTTP状态码。
 */
public abstract class BaseHttpTask<T> extends AsyncTask<Object, Void, T> {
	private static final String TAG = "BaseHttpTask";

	public interface Callback<T> {
		default void onResult(int code, String msg, T result) {
			doPost(code, msg, result);
		}

		default void doPost(int code, String msg, T result) {
		}
	}

	public Context context;
	public Callback<T> callback;
	public boolean isPost;
	public int errorCode = 0;
	public String errorMsg = ErrorMessages.getMessage(ErrorMessages.NetError.http_req_success);

	public BaseHttpTask() {
	}

	public BaseHttpTask(Context ctx, Callback<T> cb, boolean isPost) {
		context = ctx;
		callback = cb;
		this.isPost = isPost;
	}

	public String getUrl() {
		return null;
	}

	public Map buildParams(Context context, String... args) {
		return null;
	}

	/** 非null时作为POST的请求体，代替表单参数 */
	public String buildBody(Context context, String... args) {
		return null;
	}

	public Object parse(JsonObject json) {
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected T doInBackground(Object... params) {
		String[] args = new String[params.length];
		for (int i = 0; i < params.length; i++) {
			args[i] = params[i] == null ? null : String.valueOf(params[i]);
		}
		String url = getUrl();
		if (TextUtils.isEmpty(url)) {
			return fail(-1, ErrorMessages.NetError.http_illegal_args);
		}
		if (context != null && !DeviceUtil.isNetworkAvailable(context)) {
			return fail(-1, ErrorMessages.NetError.http_no_network);
		}
		String query = HttpClient.buildQuery(buildParams(context, args));
		HttpUtil.HttpResult res;
		if (isPost) {
			String body = buildBody(context, args);
			res = HttpClient.send(url, body != null ? body : query, "application/x-www-form-urlencoded");
		} else {
			res = HttpClient.send(TextUtils.isEmpty(query) ? url : url + (url.contains("?") ? "&" : "?") + query, null, null);
		}
		if (res.statusCode == -1) {
			return fail(-1, ErrorMessages.NetError.http_io_exception);
		}
		if (res.strResult == null) {
			return fail(res.statusCode, ErrorMessages.NetError.http_server_error);
		}
		try {
			return (T) parse(new JsonObject(res.strResult));
		} catch (Exception e) {
			CommonLog.logError(TAG, "parse failed: ", e);
			return fail(-2, ErrorMessages.NetError.http_server_error);
		}
	}

	private T fail(int code, ErrorMessages.NetError error) {
		errorCode = code;
		errorMsg = ErrorMessages.getMessage(error);
		return null;
	}

	@Override
	protected void onPostExecute(T result) {
		if (callback != null) {
			callback.onResult(errorCode, errorMsg, result);
		}
	}
}

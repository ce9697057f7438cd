/*
 * Runs one HTTP request off the UI thread and returns a typed result to a callback. doInBackground
 * turns the arguments into strings, takes the URL, parameters, body and parser from whichever hook
 * variant a subclass implements, sends through HttpClient's static send, optionally decrypts, then
 * parses the JSON. Each failure stores errorCode and errorMsg and returns null; onPostExecute then
 * hands the code, message and result to the callback. A subclass only overrides hooks and sets a
 * key field when encrypting; the send order itself is fixed here.
 */
package com.qihoo.gamecenter.sdk.common.http;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.domain.ErrorMessages;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.common.util.HttpUtil;

import app.json.JsonObject;

import org.json.JSONObject;

import java.util.Map;
import java.util.function.Supplier;

/**
 * HTTP请求任务基类：子类给出url、参数或请求体并解析JSON结果，
 * 结果在UI线程交给Callback.onResult(code, msg, result)。
 * 参数类型为Object，这样原始类型的子类调用execute()也能运行；参数按字符串交给各钩子。
 * code为0表示请求成功；-1为无网络或网络异常，-2为返回无法解析，其他为HTTP状态码。
 */
public abstract class BaseHttpTask<T> extends AsyncTask<Object, Void, T> {
	private static final String TAG = "BaseHttpTask";

	/** 结果方法在各调用方有四个名字：onResult → onComplete → onFinished → doPost，实现其一即可 */
	public interface Callback<T> {
		/**
		 * Each default forwards to the next, so implementing any one of the four receives the
		 * result; implementing none makes the chain end in an empty doPost.
		 */
		default void onResult(int code, String msg, T result) {
			onComplete(code, msg, result);
		}

		default void onComplete(int code, String msg, T result) {
			onFinished(code, msg, result);
		}

		default void onFinished(int code, String msg, T result) {
			doPost(code, msg, result);
		}

		default void doPost(int code, String msg, T result) {
		}
	}

	public interface HttpCallback<T> extends Callback<T> {
	}

	public Context context;
	/** 本次请求的DES密钥（子类在加密请求时赋值，返回内容用它解密）；各子类用的名字不同 */
	public String encryptKey, key, sessionKey, AESSecret, cryptKey;
	public Callback<T> callback;
	public boolean isPost;
	/**
	 * Stays 0 unless fail runs, so a request that succeeds reports code 0 together with the
	 * success message.
	 */
	public int errorCode = 0;
	public String errorMsg = ErrorMessages.getMessage(ErrorMessages.NetError.http_req_success);

	public BaseHttpTask() {
	}

	public BaseHttpTask(Context ctx, Callback<T> cb, boolean isPost) {
		context = ctx;
		callback = cb;
		this.isPost = isPost;
	}

	// 子类给出请求的钩子。同一个钩子在各子类中有几个名字，基类依次取第一个非空的值。

	public String getUrl() {
		return null;
	}

	public String getUrl(Context context, String... args) {
		return null;
	}

	public String buildUrl(Context context, String... args) {
		return null;
	}

	public String buildRequestUrl(Context context, String... args) {
		return null;
	}

	/** 附加在url后的查询串 */
	public String getQueryString(Context context, String... args) {
		return null;
	}

	public String getHost() {
		return null;
	}

	public Map buildParams(Context context, String... args) {
		return null;
	}

	public Map buildPostParams(Context context, String... args) {
		return null;
	}

	public Map buildRequestParams(Context context, String... args) {
		return null;
	}

	public Map getParams(Context context, String... args) {
		return null;
	}

	/** 非null时作为POST的请求体，代替表单参数 */
	public String buildBody(Context context, String... args) {
		return null;
	}

	public String getBody(Context context, String... args) {
		return null;
	}

	/** 非null时作为Cookie请求头 */
	public String getHeaderParams(Context context, String... args) {
		return null;
	}

	/** 非null时直接作为返回内容，不发请求 */
	public String getCachedResult(Context context, String... args) {
		return null;
	}

	/** 返回内容是否用本次的DES密钥加密（四个名字） */
	public boolean isEncrypted() {
		return false;
	}

	public boolean needEncrypt() {
		return false;
	}

	public boolean isSignRequired() {
		return false;
	}

	public boolean shouldSign() {
		return false;
	}

	public Object parse(JsonObject json) {
		return null;
	}

	public Object parseJson(JsonObject json) {
		return null;
	}

	public Object parseResult(JsonObject json) {
		return null;
	}

	public Object parseResponse(JsonObject json) {
		return null;
	}

	public Object parseResponse(JSONObject json) {
		return null;
	}

	/** 第index个参数，越界时为null */
	public String getParam(int index, String[] args) {
		return args != null && index >= 0 && index < args.length ? args[index] : null;
	}

	public String getArg(int index, String[] args) {
		return getParam(index, args);
	}

	/** 依次调用，返回第一个非空的值 */
	@SafeVarargs
	private static Object first(Supplier<Object>... hooks) {
		for (Supplier<Object> h : hooks) {
			Object v = h.get();
			if (v != null && !"".equals(v)) {
				return v;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected T doInBackground(Object... input) {
		// Arguments become strings via String.valueOf, so an Integer 5 reaches every hook as "5",
		// while a null argument stays null.
		final String[] args = new String[input.length];
		for (int i = 0; i < input.length; i++) {
			args[i] = input[i] == null ? null : String.valueOf(input[i]);
		}
		// Order matters: buildRequestUrl wins over buildUrl, then getUrl(context, args), then
		// getUrl(); an empty string counts as unset and falls through.
		String url = (String) first(() -> buildRequestUrl(context, args), () -> buildUrl(context, args), () -> getUrl(context, args), () -> getUrl());
		// Without a URL the task fails at once with code -1, before any cached result is looked
		// at.
		if (TextUtils.isEmpty(url)) {
			return fail(-1, ErrorMessages.NetError.http_illegal_args);
		}
		// A cached result skips the network check, the request and decryption, but still goes
		// through parsing.
		String raw = getCachedResult(context, args);
		if (raw == null) {
			// A null context skips the connectivity check, and the request goes ahead.
			if (context != null && !DeviceUtil.isNetworkAvailable(context)) {
				return fail(-1, ErrorMessages.NetError.http_no_network);
			}
			String extra = getQueryString(context, args);
			if (!TextUtils.isEmpty(extra)) {
				// Joins with & when the URL already has a query, else with ?; for example, "a?x=1"
				// plus "y=2" gives "a?x=1&y=2".
				url = url + (url.contains("?") ? "&" : "?") + extra;
			}
			// first() skips only null and "", so an empty map returned by buildParams still wins
			// and hides the later parameter hooks.
			Map params = (Map) first(() -> buildParams(context, args), () -> buildPostParams(context, args), () -> buildRequestParams(context, args), () -> getParams(context, args));
			String query = HttpClient.buildQuery(params);
			String cookies = getHeaderParams(context, args);
			HttpUtil.HttpResult res;
			if (isPost) {
				String body = (String) first(() -> buildBody(context, args), () -> getBody(context, args));
				// A non-null body replaces the form query entirely; the form content type is sent
				// either way.
				res = HttpClient.send(url, body != null ? body : query, "application/x-www-form-urlencoded", cookies);
			} else {
				// GET adds the form query after any query string already appended from
				// getQueryString.
				res = HttpClient.send(TextUtils.isEmpty(query) ? url : url + (url.contains("?") ? "&" : "?") + query,
						null, null, cookies);
			}
			// -1 means the connection threw before a status was read; an exception while reading a
			// 200 body leaves status 200 with no text, so that case fails just below with code
			// 200.
			if (res.statusCode == -1) {
				return fail(-1, ErrorMessages.NetError.http_io_exception);
			}
			// Non-200 statuses fail here with the status itself as errorCode; for example, a 404
			// reports 404.
			if (res.strResult == null) {
				return fail(res.statusCode, ErrorMessages.NetError.http_server_error);
			}
			raw = decrypt(res.strResult);
		}
		try {
			// Both parsers read the same text; an exception from either constructor or from any
			// parse hook ends in code -2.
			final JsonObject json = new JsonObject(raw);
			final JSONObject plainJson = new JSONObject(raw);
			// A hook returning null or "" falls through to the next; when all of them do, the
			// result is null while errorCode stays 0.
			return (T) first(() -> parse(json), () -> parseJson(json), () -> parseResult(json), () -> parseResponse(json), () -> parseResponse(plainJson));
		} catch (Exception e) {
			CommonLog.logError(TAG, "parse failed: ", e);
			return fail(-2, ErrorMessages.NetError.http_server_error);
		}
	}

	/** 加密的请求：返回内容用本次的DES密钥解密；解不开（如服务器的明文错误）时原样返回 */
	private String decrypt(String raw) {
		// The first non-empty key field is used, so a subclass that fills both encryptKey and key
		// decrypts with encryptKey.
		String desKey = (String) first(() -> encryptKey, () -> key, () -> sessionKey, () -> AESSecret, () -> cryptKey);
		// Decryption needs a flag hook returning true and a key; if either is missing, the text
		// passes through unchanged.
		if (!(isEncrypted() || needEncrypt() || isSignRequired() || shouldSign()) || desKey == null) {
			return raw;
		}
		// Surrounding whitespace is trimmed before Base64 decoding; a null from decryption falls
		// back to the raw text.
		String plain = EncryptUtil.decryptBase64(raw.trim(), desKey);
		return plain != null ? plain : raw;
	}

	/**
	 * Returns null typed as T, so doInBackground can write return fail(...) directly.
	 */
	private T fail(int code, ErrorMessages.NetError error) {
		errorCode = code;
		errorMsg = ErrorMessages.getMessage(error);
		return null;
	}

	@Override
	protected void onPostExecute(T result) {
		if (callback != null) {
			// AsyncTask runs this on the UI thread; with no callback set, the result is simply
			// dropped.
			callback.onResult(errorCode, errorMsg, result);
		}
	}
}

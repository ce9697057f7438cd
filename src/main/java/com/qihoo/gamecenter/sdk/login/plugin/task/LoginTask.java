/*
 * Sends one login-plugin request and reports its outcome. start posts to the login path and
 * register to the registration path, each with the list from buildLoginParams, which subclasses
 * override. request runs send on a new thread, then posts back to the main looper. There onError
 * runs only for a non-zero errno, and onResult always follows it. send returns the answer text, or
 * null on any throwable, and lets onResponse save Q and T on success.
 */
package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.HttpHelper;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginDispatcher;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginParams;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginModuleUtils.NameValuePair;
import com.qihoo.gamecenter.sdk.login.plugin.util.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.util.UrlConfig;

import app.json.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 账号登录（步骤2用户名密码、3临时token、5短信校验码）。请求走登录插件的协议：appid、nonce和设备参数明文，
 * 登录凭据和签名用本次的DES密钥（rkey）加密在signid里；应答用同一个rkey加密。
 * 成功时记下服务器发的Q、T。结果在主线程交给TaskTermination。
 */
public class LoginTask {
	private static final String TAG = "LoginTask";

	protected final Context context;
	protected final Intent intent;
	protected final LoginParams params;
	protected final boolean isRotate;

	public LoginTask(Context context, Intent intent, LoginParams params, boolean isRotate) {
		this.context = context;
		this.intent = intent;
		this.params = params;
		this.isRotate = isRotate;
	}

	public void start(TaskTermination termination) {
		request("/user/login", buildLoginParams(), termination);
	}

	/** 用账号密码注册新账号，应答与登录相同 */
	public void register(TaskTermination termination) {
		request("/user/reg", buildLoginParams(), termination);
	}

	/** 加密发送的登录凭据 */
	protected List<NameValuePair> buildLoginParams() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new NameValuePair("login_type", String.valueOf(params.getLoginStep())));
		list.add(new NameValuePair("account", params.getUserName()));
		// Empty or null values are left out, so with neither password nor qt only login_type and
		// account are sent.
		if (!TextUtils.isEmpty(params.getReturnUrl())) {
			list.add(new NameValuePair("password", params.getReturnUrl()));
		}
		if (!TextUtils.isEmpty(params.getLoginAccount())) {
			list.add(new NameValuePair("qt", params.getLoginAccount()));
		}
		return list;
	}

	protected void request(final String path, final List<NameValuePair> secretParams, final TaskTermination termination) {
		// Bound to the main looper, so the callbacks reach the UI thread whichever thread called
		// request.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				final String result = send(path, secretParams);
				final JsonObject error = parseError(result);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// An error object triggers onError first; onResult still follows with the
						// same text, so a termination sees both calls.
						if (error != null) {
							termination.onError(error, context);
						}
						termination.onResult(result, context);
					}
				});
			}
		}.start();
	}

	private String send(String path, List<NameValuePair> secretParams) {
		try {
			List<NameValuePair> plain = new ArrayList<NameValuePair>();
			plain.add(new NameValuePair("appid", DeviceUtil.getAppKey(context)));
			plain.add(new NameValuePair("nonce", LoginModuleUtils.randomUuid()));
			Map extra = LoginDispatcher.buildExtraParams(context);
			for (Iterator it = extra.entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry) it.next();
				plain.add(new NameValuePair(String.valueOf(e.getKey()), String.valueOf(e.getValue())));
			}
			// A new rkey per call; the same value goes to the query builder and to
			// HttpHelper.request, so no key is shared across requests.
			String rkey = LoginModuleUtils.generateShortId();
			String url = LoginModuleUtils.buildQueryString(UrlConfig.BASE_URL + path + "?", plain, secretParams,
					secretParams, rkey);
			String res = HttpHelper.request(context, url, rkey);
			Logger.logVerbose(TAG, path, " res: ", res);
			// Runs on the worker thread before the callbacks are posted, so LoginInfo already
			// holds the new QT when onResult runs.
			onResponse(res);
			return res;
		} catch (Throwable e) {
			Logger.logError(TAG, "request error! ", e);
			return null;
		}
	}

	/** 登录成功时记下Q、T（之后按QT自动登录用） */
	protected void onResponse(String res) {
		JsonObject json = parse(res);
		JsonObject user = json == null ? null : json.optJSONObject("user");
		// A missing errno counts as -1, so only an explicit 0 with a user object stores anything;
		// {"errno":0,"user":{"q":"a","t":"b"}} stores a and b and an empty mail.
		if (json != null && json.optInt("errno", -1) == 0 && user != null) {
			LoginInfo.setQt(user.optString("q", ""), user.optString("t", ""));
			LoginInfo.setUserMail(user.optString("mail", ""));
		}
	}

	/** 服务器报的错误，形如 {"error_code":..,"error_msg":..}；没有错误时为null */
	private JsonObject parseError(String res) {
		JsonObject json = parse(res);
		// Empty or unparsable text yields no error object, so a failed send reaches only onResult,
		// with null.
		if (json == null || json.optInt("errno", -1) == 0) {
			return null;
		}
		try {
			JsonObject error = new JsonObject();
			// For example {"errno":5,"errmsg":"bad"} becomes {"error_code":5,"error_msg":"bad"},
			// and a missing errmsg gives "".
			error.put("error_code", json.optInt("errno", -1));
			error.put("error_msg", json.optString("errmsg", ""));
			return error;
		} catch (Exception e) {
			return null;
		}
	}

	private static JsonObject parse(String res) {
		try {
			return TextUtils.isEmpty(res) ? null : new JsonObject(res);
		} catch (Exception e) {
			return null;
		}
	}
}

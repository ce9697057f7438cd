/*
 * Sends one personal-info request for a game package and turns the HTTP reply into a
 * PersonalResult for the caller. requestPersonalInfo builds the query map, remembers the package
 * and hands itself to HttpRequestHelper as the task. The helper later calls onFinish, which parses
 * a code-0 reply with that same package name and passes the result to the callback. Setting
 * cancelled before the reply arrives stops delivery.
 */
package com.qihoo.gamecenter.sdk.suspend.personal;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.domain.http.HttpResult;
import com.qihoo.gamecenter.sdk.common.domain.http.HttpTask;
import com.qihoo.gamecenter.sdk.common.net.HttpRequest;
import com.qihoo.gamecenter.sdk.common.net.HttpRequestHelper;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.support.utils.SystemUtils;
import com.qihoo.gamecenter.sdk.suspend.app.GameAppInfo;
import com.qihoo.gamecenter.sdk.suspend.app.GameAppInfoManager;
import com.qihoo.gamecenter.sdk.suspend.log.FloatLogger;
import com.qihoo.gamecenter.sdk.suspend.common.config.FloatConfig;
import com.qihoo.gamecenter.sdk.suspend.common.url.FloatUrls;
import com.qihoo.gamecenter.sdk.suspend.personal.model.PersonalResult;

import java.util.HashMap;
import java.util.Map;

public class PersonalInterfaceTask extends HttpTask {

	public final PersonalCallback callback;
	public final Context context;
	public HttpRequest request;
	/**
	 * Checked only in onFinish; it does not stop a request that is already sent.
	 */
	public boolean cancelled = false;
	/**
	 * Set by requestPersonalInfo and read by onFinish, so the request must go out before a reply
	 * can carry the right package name.
	 */
	public String packageName;

	public PersonalInterfaceTask(Context context, PersonalCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	/**
	 * A null callback silently drops the result.
	 */
	private void deliver(PersonalResult result) {
		if (callback != null) {
			callback.onResult(result);
		}
	}

	@Override
	public void onFinish(HttpResult message) {
		FloatLogger.log("CurrgameFloatPersonalInterfaceTask", "onFinish -- " + message.response);
		FloatLogger.log("CurrgameFloatPersonalInterfaceTask", "content -- " + message.content);
		// A cancelled task delivers nothing, not even a failure result.
		if (!cancelled) {
			PersonalResult result = new PersonalResult();
			result.setCode(message.code);
			result.setTag(message.tag);

			// only a successful response is parsed
			if (result.getCode() == 0) {
				// When the response is empty, parse returns this result unchanged, so the callback
				// gets code 0 with no user, modules or benefits.
				result = PersonalResult.parse(message.response, result, packageName);
			}
			deliver(result);
		}
	}

	public void requestPersonalInfo(String packageName, String token) {
		// An empty package name sends no request, so onFinish never runs and the callback is never
		// called.
		if (TextUtils.isEmpty(packageName)) {
			return;
		}
		this.packageName = packageName;

		Map<String, String> p = new HashMap<String, String>();
		p.put("vf", "210");
		p.put("vapp", String.valueOf(SystemUtils.getAppVersionCode(context, packageName)));
		p.put("sk", Integer.toString(FloatConfig.SK));
		p.put("m1", DeviceUtil.getM1(context));
		p.put("m2", DeviceUtil.getM2(context));
		p.put("nt", String.valueOf(SystemUtils.getNetworkType(context)));
		p.put("pname", context.getPackageName());
		p.put("sdkver", LoginModuleUtils.getAppId());

		GameAppInfo info = GameAppInfoManager.getAppInfo(context, packageName);
		// appid is sent only when the package has known app info; otherwise the parameter is left
		// out.
		if (info != null) {
			p.put("appid", info.getAppId());
		}
		// The returned request is kept in the request field, and this task is passed as the
		// receiver of the reply.
		request = HttpRequestHelper.request(context, FloatUrls.PERSONAL_INFO_URL, p, this, token, true);

	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

}

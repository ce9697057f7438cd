/*
 * Base for one login request: the subclass's startLogin runs the first phase, setLoginFinished
 * runs a second dispatched task, and both end by handing a JSON result to the callback through
 * postResult, notifyLogin or notifyLoginFail. notifyLogin skips a null or cancelled callback but
 * always calls finish afterwards. The AgentHost must be set before either phase, since both read
 * the context and intent from it. Replies of the dispatched task are also reported as stat events
 * by parseAuthResult.
 */
package com.qihoo.gamecenter.sdk.login.plugin.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import app.json.JsonException;
import app.json.JsonObject;
import com.qihoo.gamecenter.sdk.common.LoginStatReporter;
import com.qihoo.gamecenter.sdk.login.plugin.callback.ResultCallback;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginDispatcher;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginParams;
import com.qihoo.gamecenter.sdk.login.plugin.util.Logger;

public abstract class LoginRequest {

	public interface AgentHost{
		public Context getContext();
		public Intent getIntent();
		public void setAuthFinished(boolean isFinished);
		public void setLoginFinished(boolean isFinished);
		public void onCancel();
	}

	/**
	 * new Handler() binds to the looper of the thread that builds the request, so delayed results
	 * from postResult run on that thread; building it on a thread without a looper throws.
	 */
	public Handler handler = new Handler();

	/**
	 * Wall-clock milliseconds; a value of zero or less turns off the minimum display delay in
	 * postResult.
	 */
	public long startTime;
	public LoginParams params;
	public AuthCallback callback;
	public AgentHost agent = null;

	public LoginRequest(long startTime, LoginParams params, AuthCallback callback){
		this.startTime = startTime;
		this.params = params;
		this.callback = callback;
	}

	/**
	 * Example: startTime 1000 ms before now gives lefttime 2000, so the result is delivered 2000
	 * ms later through the handler; 3000 ms or more elapsed, or a clock that moved backwards
	 * (pastTime 0 or less), delivers at once.
	 */
	public void postResult(final JsonObject result){
		if(startTime > 0){
			long pastTime = System.currentTimeMillis() - startTime;
			Logger.logVerbose("LoginReq", "pastedTime="+pastTime);

			//规定最少的显示时间，这里是3000毫秒
			long lefttime = 3000L-pastTime;
			if(pastTime <= 0 || lefttime <= 0){
				notifyLogin(result);
			}else{
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						notifyLogin(result);
					}
				}, lefttime);
				Logger.logVerbose("LoginReq", "lefttime="+lefttime);
			}
		}else{
			notifyLogin(result);
		}
	}


	public abstract void finish();

	/**
	 * A null result becomes errno -1 with errmsg "no data"; a result that already has errno passes
	 * unchanged; any other gets errno -1 added in place. A failing put is only logged and the
	 * result is still delivered.
	 */
	public void notifyLoginFail(JsonObject result){
		if(result == null || result.has("errno")){
			try{
				if(result == null){
					result = new JsonObject();
					result.put("errno", -1);
					result.put("errmsg", "no data");
				}
			}catch(JsonException e){
				Logger.logError("LoginReq", "notifyLoginFail error!", e);
			}
		}else{
			try{
				result.put("errno", -1);
			}catch(JsonException e){
				Logger.logError("LoginReq", "notifyLoginFail error!", e);
			}
		}
		notifyLogin(result);
	}

	public void notifyLogin(JsonObject result){
		if(callback != null && !callback.isCancelled()){
			Logger.logVerbose("LoginReq", "notifyLogin="+(result != null ? result.toString() : "null"));
			callback.onResult(result);
		}
		finish();
	}

	public abstract void startLogin(boolean isSilenceLogin, boolean isShowDialog);

	public void setAgent(AgentHost agent) {
		this.agent = agent;
	}

	public void setCallback(AuthCallback callback) {
		this.callback = callback;
	}

	/**
	 * Only reports, never notifies. The first key found, in the order access_token, error_code,
	 * errno, picks the event; an unknown shape sends the whole object text, and null or
	 * unparseable input takes the null-result branch. An error_code reply gives a detail such as
	 * "errno:40,errmsg:x".
	 */
	private void parseAuthResult(String resultJson){
		JsonObject result = null;
		if(resultJson != null){
			try {
				result = new JsonObject(resultJson);
			} catch (JsonException e) {
				e.printStackTrace();
			}
		}

		if(result!=null ){
			if(result.has("access_token")){
				LoginStatReporter.report(agent.getContext(), "\u6388\u6743\u767b\u5f55\u6210\u529f", true, "", true, false, true);
			}else if(result.has("error_code")){
				String errno="";
				try {
					errno = result.getString("error_code");
				} catch (JsonException e) {
					e.printStackTrace();
				}
				String errMsg = result.optString("error", "");
				LoginStatReporter.report(agent.getContext(), "\u6388\u6743\u767b\u5f55\u5931\u8d25", true, ("errno:"+errno+",errmsg:"+errMsg), false, false, true);
			}else if(result.has("errno")){
				String errno="";
				try {
					errno = result.getString("errno");
				} catch (JsonException e) {
					e.printStackTrace();
				}
				LoginStatReporter.report(agent.getContext(), "\u6388\u6743\u767b\u5f55\u5931\u8d25", true, (""+errno), false, false, true);
			}else{
				LoginStatReporter.report(agent.getContext(), "\u6388\u6743\u767b\u5f55\u5931\u8d25", true, (""+result), false, false, true);
			}
		}else{
			LoginStatReporter.report(agent.getContext(), "\u6388\u6743\u767b\u5f55\u5931\u8d25", true, "授权结果为null", false, false, true);
		}
	}

	/**
	 * Builds an inner_errno/inner_errmsg object and does not touch the agent: true gives 4005,
	 * false gives 4003. If a put throws, the partly filled object is still returned.
	 */
	public JsonObject setAuthFinished(boolean isFailed){
		int errno = isFailed ? 4005 : 4003;
		String errmsg = isFailed ? "login get qt failed!" : "login get token failed!";
		JsonObject resultObj = null;
		try {
			resultObj = new JsonObject();
			resultObj.put("inner_errno", errno);
			resultObj.put("inner_errmsg", errmsg);
		} catch (Exception e) {
		}
		return resultObj;
	}

	/**
	 * Reports a start event, then runs the dispatched task with the request params;
	 * AccountAgent.doAuth calls this with false, which is forwarded as the dispatch's last
	 * argument.
	 */
	public void setLoginFinished(boolean isFailed){
		LoginStatReporter.report(agent.getContext(), "\u6388\u6743\u767b\u5f55\u5f00\u59cb", false, "", false, false, true);
		LoginDispatcher.dispatchTask(agent.getContext(), agent.getIntent(), params, new ResultCallback(){

			@Override
			public void onResult(String resultJson, Context ctx) {
				super.onResult(resultJson, ctx);
				// The reply is read through getResult after super.onResult has run, not from the
				// resultJson parameter.
				handleAuthResult(getResult());
			}

			private void handleAuthResult(String resultJson){
				parseAuthResult(resultJson);
				boolean isFailed = false;
				if (!TextUtils.isEmpty(resultJson)) {
					Logger.logVerbose("LoginReq", "LoginReqToSdk auth result=" + resultJson);
					try {
						Logger.logVerbose("LoginReq", "auth resultJson=" + resultJson);
						JsonObject json = new JsonObject(resultJson);
						String server_code = json.optString("server_code", "");
						// Success is wrapped as errno 0 with the token object under data and goes
						// through postResult, so a positive startTime can delay it.
						if(json.has("access_token")){
							JsonObject result = new JsonObject();
							result.put("errno", 0);
							result.put("data", json);
							result.put("server_code", server_code);
							postResult(result);
						}else if(json.has("error_code")){
							JsonObject result = new JsonObject();
							String errno = json.getString("error_code");
							String errmsg = json.optString("error", "");
							// A non-numeric error_code makes Integer.valueOf throw; the catch
							// below turns that into the generic failure, inner_errno 4003 plus
							// errno -1.
							result.put("errno", Integer.valueOf(errno));
							result.put("errmsg", errmsg);
							result.put("server_code", server_code);
							notifyLoginFail(result);
						}else if(json.has("errno")){
							// A reply that carries its own errno is delivered unchanged as the
							// failure.
							notifyLoginFail(json);
						}else{
							isFailed = true;
						}
					} catch (Exception e) {
						isFailed = true;
						Logger.logError("LoginReq", "handle Token Result error!", e);
					}
				}else{
					// An empty reply also marks the agent's auth as finished before failing.
					isFailed = true;
					agent.setAuthFinished(true);
				}
				if(isFailed){
					Logger.logVerbose("LoginReq", "auth failed!");
					// false gives inner_errno 4003; notifyLoginFail then adds errno -1 because the
					// object has no errno key.
					JsonObject result = setAuthFinished(false);
					notifyLoginFail(result);
				}
			}
		}, isFailed);
	}

}

/*
 * Sends an SMS carrying a random code and a signed device id, then polls a server check URL until
 * it reports an outcome or 30 seconds pass. The outcome reaches the callback as a map whose
 * "result" key holds a JSON string. start2 stores its arguments in the public fields, runs
 * runQuery on a new thread, and posts the map back through the handler.
 */
package com.qihoo.gamecenter.sdk.login.plugin.accountBind;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.HttpUtils;
import com.qihoo.gamecenter.sdk.common.net.SdkConfig;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.bindutil.BindUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.Logger;

import app.json.JsonException;
import app.json.JsonObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class SmsBindPhoneTask {
	public SmsBindCallback callback;
	public Context context;
	/**
	 * Created when the task is constructed, so it binds to that thread's Looper. The task must be
	 * built on a Looper thread, and onResult runs there.
	 */
	public Handler handler = new Handler();
	public Intent intent;

	public void start2(Context context, Intent intent, SmsBindCallback callback) {
		this.context = context;
		this.intent = intent;
		this.callback = callback;
		new Thread() {
			public void run() {
				final Map<String, String> result = runQuery();
				Logger.debug("UpLineSmsBindPhoneNumber", new Object[]{"result: ", result.toString()});
				// The zero delay only hands the map back to the handler's thread; if the callback
				// is cleared before the post runs, nothing is delivered.
				SmsBindPhoneTask.this.handler.postDelayed(new Runnable() {
					public void run() {
						if (SmsBindPhoneTask.this.callback != null) {
							SmsBindPhoneTask.this.callback.onResult(result);
						}
					}
				}, 0);
			}
		}.start();
	}

	/**
	 * Every return path puts "result" into the map. Its value is null only if the JSON could not
	 * be built.
	 */
	private Map<String, String> runQuery() {
		Map<String, String> map = new HashMap();
		String randCode = BindUtils.getPluginInfo(this.context);
		if (sendSms(buildSmsText(randCode))) {
			String checkUrl = BindUtils.buildCheckSmsUrl(this.context, randCode);
			Logger.debug("UpLineSmsBindPhoneNumber", new Object[]{"check url: " + checkUrl});
			// Poll the server for the bind result for up to 30 seconds
			long start = System.currentTimeMillis();
			// With a 5-second sleep, about six requests fit before the elapsed check fails (at
			// roughly 0, 5, ..., 25 s); slow requests leave fewer.
			for (long end = start; end - start < 30000; end = System.currentTimeMillis()) {
				String serverRet = HttpUtils.request(this.context, checkUrl, null);
				Logger.debug("UpLineSmsBindPhoneNumber", new Object[]{"server_ret: " + serverRet});
				if (checkServerRet(randCode, serverRet, map)) {
					return map;
				}
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					Logger.error("UpLineSmsBindPhoneNumber", "send sms query error!", e);
				}
			}
			// The timeout reports 9999, the same code checkServerRet uses for an empty reply.
			map.put("result", buildResultJson(randCode, 9999));
		} else {
			// 9997 marks an SMS send that threw, and then no polling happens.
			map.put("result", buildResultJson(randCode, 9997));
		}
		return map;
	}

	/**
	 * Only an exception thrown by the call counts as failure. No sent or delivery intents are
	 * passed, so a send rejected later still returns true.
	 */
	private boolean sendSms(String smsText) {
		boolean isOK = true;
		try {
			SmsManager.getDefault().sendTextMessage("10690000000", null, smsText, null, null);
			Logger.debug("UpLineSmsBindPhoneNumber", new Object[]{"SMS: " + smsText});
		} catch (Exception e) {
			isOK = false;
			Logger.error("UpLineSmsBindPhoneNumber", "sendsms error!", e);
		}
		return isOK;
	}

	private String buildSmsText(String randCode) {
		// The text is "BDSJ##<randCode>##<signed device id>". "BDSJ" is the same op value the
		// check URL sends.
		String smsText = String.format("%s##%s##%s", new Object[]{"BDSJ", randCode, SdkConfig.sign(DeviceUtil.getDeviceId(this.context))});
		try {
			// The UTF-8 bytes are decoded as GB2312. ASCII-only text comes out unchanged, and on
			// an unsupported charset the original text is kept.
			smsText = new String(smsText.getBytes("UTF-8"), "GB2312");
			Logger.debug("UpLineSmsBindPhoneNumber", new Object[]{"转码 -> UTF-8 -> GB2312"});
		} catch (UnsupportedEncodingException e) {
			Logger.error("UpLineSmsBindPhoneNumber", "get format sms text error!", e);
		}
		Logger.debug("UpLineSmsBindPhoneNumber", new Object[]{"upline sms bind = " + smsText});
		return smsText;
	}

	/**
	 * isBindSuccess is "yes" only for errno 0, and mobile is always empty.
	 */
	private String buildResultJson(String randCode, int errno) {
		String resultJSON = null;
		try {
			JsonObject jsonObject = new JsonObject();
			if (errno == 0) {
				jsonObject.put("isBindSuccess", "yes");
			} else {
				jsonObject.put("isBindSuccess", "no");
			}
			jsonObject.put("mobile", "");
			jsonObject.put("randcode", randCode);
			jsonObject.put("errno", errno);
			resultJSON = jsonObject.toString();
		} catch (JsonException e) {
			Logger.error("UpLineSmsBindPhoneNumber", "get sms bind res error!", e);
		}
		return resultJSON;
	}

	/**
	 * Returns true once the outcome is decided and stored in result. An empty reply counts as
	 * 9999. A missing or non-numeric errno becomes -1, which also ends polling. An unparseable
	 * body returns false, so polling continues.
	 */
	private boolean checkServerRet(String randCode, String serverRet, Map<String, String> result) {
		if (TextUtils.isEmpty(serverRet)) {
			result.put("result", buildResultJson(randCode, 9999));
			return true;
		}
		try {
			int errno = new JsonObject(serverRet).optInt("errno", -1);
			// Any errno other than 1020302 ends the polling
			if (errno != 1020302) {
				result.put("result", buildResultJson(randCode, errno));
				return true;
			}
		} catch (JsonException e) {
			Logger.error("UpLineSmsBindPhoneNumber", "parse sever ret error!", e);
		}
		return false;
	}
}

/*
 * Holds one system message read from a JSON object and can write it back as JSON with the same
 * keys. parseJson fills each field, uses defaults for missing keys, sets read from status and
 * copies the params object into a map while skipping empty keys. equals compares only msgId, and
 * getParam reads from the copied map.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.support.utils.SdkLog;

import app.json.JsonObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SystemMessage {
	public String msgId = null; // 消息ID
	public String title = null; // 标题
	public String content = null; // 内容
	public String time = null; // 时间
	public boolean read = false; // 是否已读
	/**
	 * Stays 2 when the JSON has no status; parseJson treats 3 as read.
	 */
	public int status = 2; // 状态
	public String url = null; // url
	public String type = null; // 消息类型
	/**
	 * Holds String keys and String values; stays null until parseJson finds a params object.
	 */
	public HashMap params = null; // 参数

	/**
	 * Any exception is logged and swallowed, so fields assigned before the failure keep their new
	 * values.
	 */
	public void parseJson(JsonObject jsonObject){
		try {
			this.msgId = jsonObject.optString("id", "");
			this.title = jsonObject.optString("title", "");
			this.content = jsonObject.optString("content", "");
			this.time = jsonObject.optString("time", "");
			this.status = jsonObject.optInt("status", 2);
			// Example: status 3 gives read true; status 2, or no status at all, gives false.
			this.read = this.status == 3;
			this.url = jsonObject.optString("url", "");
			this.type = jsonObject.optString("type", "");
			JsonObject jo = jsonObject.optJSONObject("params");
			if (jo != null) {
				// A new map is built only when params is present; otherwise a map from an earlier
				// parse is kept.
				this.params = new HashMap();
				Iterator it = jo.keys();
				while (it.hasNext()) {
					String key = it.next().toString();
					if (TextUtils.isEmpty(key)) {
						continue;
					}
					// Values are read with optString and stored as String, which toString and
					// getParam cast back.
					String value = jo.optString(key, "");
					params.put(key, value);
				}
			}
		} catch (Exception e) {
			SdkLog.error("SystemMessage", e.toString());
		}
	}

	/**
	 * 比较两个SystemMessage是否相同
	 * 调用contains等方法是会调用此方法
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		// A message without an id equals nothing, not even itself.
		if (this.msgId == null) {
			return false;
		}
		if (o instanceof SystemMessage) {
			// Other fields are ignored, so List.contains finds a message with the same id even
			// when its status has changed.
			return this.msgId.equals(((SystemMessage) o).msgId);
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		try {
			JsonObject jsonObject = new JsonObject();
			jsonObject.put("id", this.msgId);
			jsonObject.put("title", this.title);
			jsonObject.put("content", this.content);
			jsonObject.put("time", this.time);
			// read is not written; parseJson derives it again from status.
			jsonObject.put("status", this.status);
			jsonObject.put("url", this.url);
			jsonObject.put("type", this.type);
			JsonObject jsonParams = new JsonObject();
			if (this.params != null && this.params.size() > 0) {
				for (Object o : this.params.entrySet()) {
					Map.Entry en = (Map.Entry) o;
					if (en == null) {
						continue;
					}
					String key = (String) en.getKey();
					String val = (String) en.getValue();
					if (!TextUtils.isEmpty(key)) {
						jsonParams.put(key, val);
					}
				}
			}
			// params is always written, as an empty object when the map is null or empty.
			jsonObject.put("params", jsonParams);
			return jsonObject.toString();
		} catch (Exception e) {
			SdkLog.error("SystemMessage", e.toString());
		}
		// Returns null when building the JSON throws.
		return null;
	}

	/**
	 * 获取参数
	 */
	public String getParam(String key) {
		// A null or empty key returns null without touching the map.
		if (TextUtils.isEmpty(key)) {
			return null;
		}
		String ret = null;
		if (this.params != null && this.params.size() > 0) {
			ret = (String) this.params.get(key);
		}
		return ret;
	}
}

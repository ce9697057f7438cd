/*
 * Holds one push message: fill parses the JSON content into fields, the getters hand them to the
 * notification code, and iconPath is set later once the icon has been downloaded.
 */
package com.qihoo.gamecenter.push.notify.entity;

import android.content.Context;
import android.text.TextUtils;

import app.json.JsonObject;

/**
 * 一条推送消息。content为JSON：title、text、url（点击打开的网页）、icon（图标地址）、
 * pushid、extra。
 */
public class PushContentEntity {
	public String messageId;
	public String content;
	public String pushId;
	public String title;
	public String text;
	public String url;
	public String iconUrl;
	public String iconPath;
	public String extra;

	/** content不是JSON时返回null */
	public static PushContentEntity parse(String messageId, String content) {
		PushContentEntity e = new PushContentEntity();
		return e.fill(messageId, content) ? e : null;
	}

	protected boolean fill(String messageId, String content) {
		try {
			// The constructor throws on text that isn't JSON, so fill returns false before any
			// field is set.
			JsonObject json = new JsonObject(content);
			this.messageId = messageId;
			this.content = content;
			// Without a pushid key, the message id serves as the push id.
			pushId = json.optString("pushid", messageId);
			title = json.optString("title");
			text = json.optString("text");
			url = json.optString("url");
			iconUrl = json.optString("icon");
			extra = json.optString("extra");
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** 有标题或正文的消息才显示 */
	public boolean isValid(Context context) {
		// The context is not used; a non-empty title or text is enough.
		return !TextUtils.isEmpty(title) || !TextUtils.isEmpty(text);
	}

	public String getMessageId() {
		return messageId;
	}

	public String getContent() {
		return content;
	}

	public String getPushId() {
		return pushId;
	}

	public String getTitle() {
		// Null becomes the empty string so callers can use it as display text directly.
		return title == null ? "" : title;
	}

	public String getText() {
		return text == null ? "" : text;
	}

	public String getUrl() {
		return url;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public String getExtra() {
		return extra;
	}
}

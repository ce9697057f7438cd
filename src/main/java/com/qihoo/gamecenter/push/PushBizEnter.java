/*
 * Takes a pass-through push message, parses it into a PushContentEntity and hands it to
 * PushNotificationManager to show.
 */
package com.qihoo.gamecenter.push;

import android.content.Context;

import com.qihoo.gamecenter.push.handler.entity.PushContentEntity;
import com.qihoo.gamecenter.push.notify.PushNotificationManager;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;

/**
 * 透传消息的入口：解析后在通知栏显示
 */
public class PushBizEnter {
	public void handlePushMessage(Context context, String messageId, String content, boolean fromPush) {
		PushContentEntity entity = PushContentEntity.parse(messageId, content);
		// Content that isn't JSON is logged and dropped; fromPush is not used.
		if (entity == null) {
			CommonLog.logDebug("PushBizEnter", "invalid push content: ", messageId);
			return;
		}
		PushNotificationManager.getManager(context).showNotification(context, entity);
	}
}

/*
 * onError does nothing by default, so subclasses override it only when they need the converted
 * error object.
 */
package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.task.ResultCallback;

import app.json.JsonObject;

/**
 * 登录插件任务的结束回调：onResult 收到服务器应答（解密后的json文本，失败时为空），
 * 服务器报错时先调 onError。两者都在主线程调用。
 */
public abstract class TaskTermination extends ResultCallback {
	public void onError(JsonObject error, Context context) {
	}
}

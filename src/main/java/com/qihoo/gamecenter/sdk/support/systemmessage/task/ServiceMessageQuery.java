package com.qihoo.gamecenter.sdk.support.systemmessage.task;

/**
 * 客服消息查询（SystemMessageManager 只保留其引用）
 */
public class ServiceMessageQuery {
}

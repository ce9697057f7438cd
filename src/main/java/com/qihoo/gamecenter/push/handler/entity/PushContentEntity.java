/*
 * Subclass whose parse returns the handler-package type, filled by the parent's fill; non-JSON
 * content gives null.
 */
package com.qihoo.gamecenter.push.handler.entity;

/**
 * push.notify.entity.PushContentEntity 的另一个名字。
 */
public class PushContentEntity extends com.qihoo.gamecenter.push.notify.entity.PushContentEntity {
	public static PushContentEntity parse(String messageId, String content) {
		PushContentEntity e = new PushContentEntity();
		return e.fill(messageId, content) ? e : null;
	}
}

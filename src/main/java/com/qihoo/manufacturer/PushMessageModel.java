/*
 * Plain serializable holder for one push message's fields, so the whole message can travel as a
 * single Intent extra.
 */
package com.qihoo.manufacturer;

import java.io.Serializable;

/**
 * 推送消息（随Intent传递）
 */
public class PushMessageModel implements Serializable {
	public String messageId;
	public String content;
	public String title;
	public String description;
	public String messageSource;
	public String jumpData;
	public String token;
	public String alias;
	public boolean aliasSuccess;
}

/*
 * Describes one social platform account. The platform and user id are fixed at construction, and
 * the creation time is taken then. Nothing in this class assigns weiboId, name or gender, so their
 * getters return null.
 */
package com.qihoo.qpush.report.social;

/**
 * 社交平台账号信息
 */
public class PlatformData {
	public enum Platform {
		WEIBO, QQ, WECHAT, OTHER
	}

	public enum Gender {
		MALE, FEMALE
	}

	/**
	 * Milliseconds since the epoch, taken when the object is constructed.
	 */
	private final long time = System.currentTimeMillis();
	private final Platform platform;
	private final String userId;
	private String weiboId;
	private String name;
	private Gender gender;

	public PlatformData(Platform platform, String userId) {
		this.platform = platform;
		this.userId = userId;
	}

	public long getTime() {
		return time;
	}

	public Platform getPlatform() {
		return platform;
	}

	public String getUserId() {
		return userId;
	}

	public String getWeiboId() {
		return weiboId;
	}

	public String getName() {
		return name;
	}

	public Gender getGender() {
		return gender;
	}
}

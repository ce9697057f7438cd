/*
 * Plain data holder for the privacy dialog: a title, a description, and a raw List of link
 * entries.
 */
package com.qihoo.gamecenter.sdk.common.view;

import java.util.List;

/**
 * 隐私协议弹窗的内容：标题、说明和说明中的链接
 */
public class PrivacyInfo {
	public String title;
	public String description;
	public List links;

	public static class LinkInfo {
		public int start;
		public String keyword;
		public String url;
	}
}

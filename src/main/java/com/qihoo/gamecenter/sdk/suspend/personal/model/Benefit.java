/*
 * Holds one entry of the "benefit" array in the personal-info reply; PersonalResult.parse fills
 * every field from the entry through optString, so it does not fail on a missing key.
 */
package com.qihoo.gamecenter.sdk.suspend.personal.model;

public class Benefit {

	public String id;
	public String title;
	public String content;
	public String icon;
	public String type;
	public String url;
	/**
	 * parse sets this true only when "super" equals "1" ignoring case; "0", "" or a missing key
	 * give false.
	 */
	public boolean superFlag; // super(1 == yes, 0 == no)
	public String flag;

	public String getFlag() {
		return flag;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getIcon() {
		return icon;
	}

	public String getUrl() {
		return url;
	}

	public String getType() {
		return type;
	}

	public String getId() {
		return id;
	}

	public boolean isSuper() {
		return superFlag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setSuper(boolean isSuper) {
		this.superFlag = isSuper;
	}

}

/*
 * Holds the user section of the personal-info reply. PersonalResult.parse creates one for each
 * reply that has a "user" object and sets every field. Text fields missing from the reply are read
 * through optString, while vipLevel defaults to 0 and the VIP and member URL and icon fields
 * default to "". Avatar, avatarLarge and nick may then be replaced by non-empty values stored in
 * CookieStore.
 */
package com.qihoo.gamecenter.sdk.suspend.personal.model;

public class UserInfo {

	/**
	 * Set from "avatar_large", or to the same stored avatar as avatar when the replacement in
	 * parse applies.
	 */
	public String avatarLarge;
	public String qid;
	public String nick;
	public String avatar;
	public String mobile;
	public String wordInvite;
	public String wordScore;
	public String vipUrl;
	/**
	 * From "vip_level"; 0 when the key is absent.
	 */
	public int vipLevel;
	public String memberIcon;
	public String memberUrl;
	public String paidMemberIcon;
	public String paidMemberUrl;

	public UserInfo() {
	}

	public String getAvatarLarge() {
		return avatarLarge;
	}

	public String getNick() {
		return nick;
	}

	public String getQid() {
		return qid;
	}

	public String getVipUrl() {
		return vipUrl;
	}

	public String getMemberIcon() {
		return memberIcon;
	}

	public String getMemberUrl() {
		return memberUrl;
	}

	public String getPaidMemberIcon() {
		return paidMemberIcon;
	}

	public String getPaidMemberUrl() {
		return paidMemberUrl;
	}

	public void setMemberIcon(String memberIcon) {
		this.memberIcon = memberIcon;
	}

	public void setVipLevel(int vipLevel) {
		this.vipLevel = vipLevel;
	}

	public void setMemberUrl(String memberUrl) {
		this.memberUrl = memberUrl;
	}

	public void setPaidMemberIcon(String paidMemberIcon) {
		this.paidMemberIcon = paidMemberIcon;
	}

	public void setPaidMemberUrl(String paidMemberUrl) {
		this.paidMemberUrl = paidMemberUrl;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setAvatarLarge(String avatarLarge) {
		this.avatarLarge = avatarLarge;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public void setQid(String qid) {
		this.qid = qid;
	}

	public void setWordInvite(String wordInvite) {
		this.wordInvite = wordInvite;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setWordScore(String wordScore) {
		this.wordScore = wordScore;
	}

	public void setVipUrl(String vipUrl) {
		this.vipUrl = vipUrl;
	}

}

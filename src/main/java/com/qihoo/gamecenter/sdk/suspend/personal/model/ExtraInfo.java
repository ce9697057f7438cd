/*
 * Plain data holder with two uses that share the same storage: personal-info extra fields and
 * float-menu entries. The menu setters write into the first set of fields. setKey and setName both
 * change position, setActivityName changes label, setHostPackageName changes tag, setTarget
 * changes desc and setFunctionValue changes summary. Writing through one view therefore overwrites
 * the other.
 */
package com.qihoo.gamecenter.sdk.suspend.personal.model;

public class ExtraInfo {

	public String position;
	public String label;
	public String packageName;
	public String tag;
	public String link;
	public String desc;
	public int sortOrder;
	public String summary;
	public int level;
	public String coverUrl;
	public String iconUrl;
	/**
	 * Separate from the String position field; getPosition returns this int, which starts at -1,
	 * while getName, getKey and getMenuKey return the String.
	 */
	public int position2 = -1;

	public ExtraInfo() {

	}

	/**
	 * Returns position2, not the String position.
	 */
	public int getPosition() {
		return position2;
	}

	public String getTag() {
		return tag;
	}

	public String getLabel() {
		return label;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public String getLink() {
		return link;
	}

	/**
	 * Returns the String position field, the same value as getKey and getMenuKey.
	 */
	public String getName() {
		return position;
	}

	public String getDesc() {
		return desc;
	}

	public String getSummary() {
		return summary;
	}

	public int getLevel() {
		return level;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setName(String position) {
		this.position = position;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public void setLevel(int level) {
		this.level = level;
	}


	// Float-menu entry (FloatInitConf): the key is the name, the activity the label, the host
	// package the tag, the target the desc and the function value the summary.
	public String typeName;
	public String title;
	public int floatFlag;
	public int iconId;

	public void setKey(String key) {
		this.position = key;
	}

	public String getKey() {
		return position;
	}

	/**
	 * Same value as getKey and getName.
	 */
	public String getMenuKey() {
		return position;
	}

	public void setActivityName(String activityName) {
		this.label = activityName;
	}

	public void setHostPackageName(String hostPackageName) {
		this.tag = hostPackageName;
	}

	public void setTarget(String target) {
		this.desc = target;
	}

	public void setFunctionValue(String functionValue) {
		this.summary = functionValue;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	/**
	 * Returns typeName, not title.
	 */
	public String getText() {
		return typeName;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setFloatFlag(int floatFlag) {
		this.floatFlag = floatFlag;
	}

	public int getFloatFlag() {
		return floatFlag;
	}

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}

	public int getIconId() {
		return iconId;
	}

	/**
	 * Returns packageName, the same value as getPackageName.
	 */
	public String getStatExtra() {
		return packageName;
	}
}

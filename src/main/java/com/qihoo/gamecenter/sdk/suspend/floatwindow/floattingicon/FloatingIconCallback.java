/*
 * Receives menu-item clicks and numbered icon events from FloatingIconManager; FloatingIconEvent
 * describes one menu cell.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

/**
 * 浮窗图标的事件：菜单项点击，图标事件（5 点开菜单，1 显示第一页，4 显示“更多”页）
 */
public interface FloatingIconCallback {

	class FloatingIconEvent {
		public String key;
		public String title;
		public String iconUrl;
		public String text;
		public int floatFlag;
		/**
		 * FloatingIconMenu skips cells whose visible is false.
		 */
		public boolean visible = true;
		public Object objParam;
	}

	void onMenuItemClick(FloatingIconEvent event);

	void onFloatIconEvent(int code);
}

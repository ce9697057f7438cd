/*
 * Immutable wrapper over a long bit mask, with a lookup for each bit.
 */
package com.qihoo.qpush.report.control;

/**
 * 控制文件的"l"值：按位开关各类数据（11 页面，12 结束，16 事件/推送，17 社交，19 直播，20 播放）。
 * -1 表示控制文件没有给出，全部打开。
 */
public class EventCallback {
	private final long flags;

	public EventCallback(long flags) {
		this.flags = flags;
	}

	public boolean isEmpty() {
		return flags == -1;
	}

	public long getSessionId() {
		return flags;
	}

	public boolean hasEventType(int bit) {
		// The 1L shift keeps bits above 31 correct; for example, bit 16 tests the value 65536.
		return (flags & (1L << bit)) != 0;
	}

	public boolean isEnabled(int bit) {
		// -1 already has every bit set, so isEnabled and hasEventType agree for it; for a mask
		// such as 2048, only bit 11 is enabled.
		return isEmpty() || hasEventType(bit);
	}
}

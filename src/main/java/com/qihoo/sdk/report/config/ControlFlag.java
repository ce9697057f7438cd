package com.qihoo.sdk.report.config;

/**
 * 控制开关：按位打开头部字段与数据类型；-1（未下发）表示全部打开
 */
public class ControlFlag {
	private final long flags;

	public ControlFlag(long flags) {
		this.flags = flags;
	}

	public long getFlags() {
		return flags;
	}

	public boolean isEnabled(int bit) {
		return flags == -1 || (flags & (1L << bit)) != 0;
	}
}

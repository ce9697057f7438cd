/*
 * Holds one flag: whether a device identifier was obtained during collection.
 */
package com.qihoo.antispam.holmes.config;

/**
 * 采集配置：hasDeviceId 由采集时是否取到设备标识决定
 */
public class CollectorConfig {
	public boolean hasDeviceId;
}

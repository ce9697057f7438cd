/*
 * Holds the SDK version code as a compile-time constant, inlined where used.
 */
package com.qihoo.gamecenter.sdk.common;

/**
 * SDK版本
 */
public class SDKVersion {
	public static final int SDK_NEW_VERSION_CODE = 752;
}

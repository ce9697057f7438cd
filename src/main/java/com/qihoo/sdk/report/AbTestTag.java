/*
 * Two A/B test group labels, A and B.
 */
package com.qihoo.sdk.report;

/**
 * A/B测试分组
 */
public enum AbTestTag {
	A, B
}

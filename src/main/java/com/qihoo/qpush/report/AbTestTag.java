/*
 * Two-value enum naming the group a client falls in for split tests.
 */
package com.qihoo.qpush.report;

/**
 * A/B测试分组
 */
public enum AbTestTag {
	A, B
}

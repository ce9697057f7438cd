/*
 * Null-safe emptiness check: a null collection counts as empty, so callers need no separate null
 * test.
 */
package com.qihoo.gamecenter.sdk.common.util;

import java.util.Collection;

/**
 * 集合工具
 */
public class CollectionUtil {
	public static boolean isEmpty(Collection c) {
		return c == null || c.isEmpty();
	}
}

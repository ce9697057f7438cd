/*
 * Calls a method by name via reflection, searching the target's class and then each superclass
 * until a declared method with exactly the given parameter types is found.
 */
package com.qihoo.gamecenter.sdk.common.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 反射调用工具
 */
public class ReflectUtil {
	/** types/args为null时按无参方法调用 */
	public static Object invokeMethod(Object target, String name, Class<?>[] types, Object[] args)
			throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		Class<?>[] t = types == null ? new Class<?>[0] : types;
		Method m = null;
		for (Class<?> c = target.getClass(); m == null && c != null; c = c.getSuperclass()) {
			try {
				m = c.getDeclaredMethod(name, t);
			} catch (NoSuchMethodException e) {
				// The exception is rethrown only at the top of the hierarchy, so every lower class
				// is tried first; a null target throws NullPointerException before the search.
				if (c.getSuperclass() == null) {
					throw e;
				}
			}
		}
		// Making the method accessible lets private and protected methods be called.
		m.setAccessible(true);
		return m.invoke(target, args == null ? new Object[0] : args);
	}
}

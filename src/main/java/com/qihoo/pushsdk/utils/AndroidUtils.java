/*
 * Random integer helper for the push SDK.
 */
package com.qihoo.pushsdk.utils;

import java.util.Random;

public class AndroidUtils {
	private static final Random RANDOM = new Random();

	/** [min, max] 内的随机整数（含max） */
	public static int randInt(int min, int max) {
		// nextInt needs a positive bound, so max must be at least min and max - min + 1 must not
		// overflow; for example, randInt(3, 5) is 3 + nextInt(3), which gives 3, 4 or 5.
		return min + RANDOM.nextInt(max - min + 1);
	}
}

/*
 * Checks the real-name verification cache, which keeps a flag per user id and stores login and pay
 * verification separately.
 */
package com.qihoo.gamecenter.sdk.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RealNameUtilTest {
	Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void realNameStateIsCachedPerUser() {
		RealNameUtil.saveRealNameState(ctx, true, "7");
		assertEquals("17", RealNameUtil.getRealNameShow(ctx));
		assertTrue(RealNameUtil.isVerified(ctx, "7"));
		// The lookup matches on user id, so user 8 reads as unverified even though user 7 was just
		// saved as verified.
		assertFalse(RealNameUtil.isVerified(ctx, "8"));
		RealNameUtil.savePayRealNameState(ctx, false, "7");
		// The pay flag is saved and read on its own, and false for user 7 here does not depend on
		// the login flag saved above.
		assertFalse(RealNameUtil.isPayVerified(ctx, "7"));
	}
}

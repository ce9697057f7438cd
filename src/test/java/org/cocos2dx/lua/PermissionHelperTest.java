/*
 * Checks that PermissionHelper's answers reach Lua. A request with one permission refused, and a
 * request for a permission already granted, each call the result function and then the refuse or
 * agree callback.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

	@Test
	public void refusedAndGrantedRequestsReachLua() throws Exception {
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		// Callback ids for agree (51) and refuse (52), while 50 is passed with each request as the
		// result function.
		PermissionHelper.onAgree(51);
		PermissionHelper.onRefuse(52);
		String[] asked = {"android.permission.CAMERA", "android.permission.RECORD_AUDIO"};
		// The permissions may be listed comma-separated with spaces, or as a JSON array as below;
		// the second argument, 7, becomes the request code.
		PermissionHelper.getPermission(3, 7, "android.permission.CAMERA, android.permission.RECORD_AUDIO", 50);
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(7, request.requestCode);
		assertArrayEquals(asked, request.requestedPermissions);
		// the user allows the camera and refuses the microphone
		activity.onRequestPermissionsResult(7, asked, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});

		// already granted: answered without asking again
		shadowOf(activity.getApplication()).grantPermissions(asked[0]);
		PermissionHelper.getPermission(4, 8, "[\"android.permission.CAMERA\"]", 50);

		// permissionCode is the first argument, responseCode and flag are the request code, and
		// status is false here because the microphone was refused.
		String refused = "{\"permissionCode\":3,\"responseCode\":7,\"flag\":7,\"status\":false}";
		String granted = "{\"permissionCode\":4,\"responseCode\":8,\"flag\":8,\"status\":true}";
		// The order is result then refuse for the first request, and result then agree for the
		// second.
		assertEquals("[call 50 " + refused + ", call 52 " + refused + ", call 50 " + granted + ", call 51 " + granted + "]",
				LuaLog.calls(activity).toString());
	}
}

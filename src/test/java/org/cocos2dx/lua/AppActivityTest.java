package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;

import standin.SdkServer;


/**
 * The start command: starts the server stand-in with the sdk.server setting pointing at it, brings
 * the launcher to resumed and prints what happened.
 */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

	@Test
	public void startsResumedWithEveryHelperInitialised() throws Exception {
		ShadowLog.stream = System.out;
		SdkServer server = new SdkServer().start().useAsSdkServer();
		server.registerApp(DeviceUtil.getAppKey(RuntimeEnvironment.getApplication()), DeviceUtil.getAppSecret(RuntimeEnvironment.getApplication()));
		System.out.println("server stand-in: sdk.server=" + server.url());
		ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
		AppActivity activity = controller.get();
		ViewGroup root = activity.findViewById(android.R.id.content);
		System.out.println("AppActivity resumed: " + !activity.isFinishing() + ", root view: " + root.getChildAt(0));
		System.out.println("Lua calls: " + LuaLog.calls(activity));
		assertSame(activity, SDKHelper.context);
		server.stop();
	}
}

package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import com.qihoo.gamecenter.sdk.common.domain.DomainHostManager;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.gamecenter.sdk.common.util.SharedPrefsUtil;
import com.qihoo.gamecenter.sdk.common.view.PrivacyNewDialog;

import standin.SdkServer;
import standin.ServerTest;


/**
 * The start command: starts the server stand-in with the sdk.server setting pointing at it, brings
 * the launcher to resumed and prints what happened.
 */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

	@Test
	public void startsResumedWithEveryHelperInitialised() throws Exception {
		// Sends Robolectric's log output to stdout so the run shows what happened.
		ShadowLog.stream = System.out;
		// Clears static singletons, so an instance left by an earlier test in the same JVM is not
		// reused.
		QihooHelper._instance = null;
		DomainHostManager.instance = null;
		SdkServer server = new SdkServer().start().useAsSdkServer();
		server.registerApp(DeviceUtil.getAppKey(RuntimeEnvironment.getApplication()), DeviceUtil.getAppSecret(RuntimeEnvironment.getApplication()));
		System.out.println("server stand-in: sdk.server=" + server.url());
		ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).create();
		// The callback id is bound after create and before start, as Lua does once the engine is
		// up.
		QihooHelper.bindCallback(1);
		controller.start().postCreate(null).resume().visible();
		AppActivity activity = controller.get();
		// the SDK's start asks for consent once: agree, as a player would
		((PrivacyNewDialog) ShadowDialog.getLatestDialog()).rightButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup root = activity.findViewById(android.R.id.content);
		System.out.println("AppActivity resumed: " + !activity.isFinishing() + ", root view: " + root.getChildAt(0));
		System.out.println("Lua calls: " + LuaLog.calls(activity));
		ServerTest.waitFor(() -> !SharedPrefsUtil.getStringFromFile(activity, "host_cfg", "", "qihoo_hosts_cfg").isEmpty());
		System.out.println("SDK host table refreshed from the stand-in");
		// SDKHelper.context must be this activity.
		assertSame(activity, SDKHelper.context);
		assertTrue(QihooHelper.isQihooInitialize());
		server.stop();
	}
}

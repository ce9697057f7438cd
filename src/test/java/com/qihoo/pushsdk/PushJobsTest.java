/*
 * Exercises the push client against the stats endpoints. A pass-through message becomes a
 * notification whose content intent opens AppActivity with the push id. A host whose layouts
 * cannot be found still gets a plain notification. IpListManager resolves a push server address,
 * or reports error code 1 when there is no network. Vendor push registration reports a failure.
 * fresh resets the touched singletons and gives the worker the test context before each test.
 */
package com.qihoo.pushsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;

import com.qihoo.gamecenter.push.notify.PushNotificationManager;
import com.qihoo.gamecenter.push.notify.entity.PushContentEntity;
import com.qihoo.manufacturer.PushMessageModel;
import com.qihoo.manufacturer.UmengManager;
import com.qihoo.pushsdk.cx.PushClientAgent;
import com.qihoo.pushsdk.iplist.IpListManager;
import com.qihoo.pushsdk.iplist.ServerAddress;
import com.qihoo.pushsdk.utils.SharePreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;

import standin.ServerTest;
import standin.StatsEndpoints;

@RunWith(RobolectricTestRunner.class)
public class PushJobsTest extends ServerTest {
	private StatsEndpoints stats;

	@Before
	public void fresh() {
		stats = new StatsEndpoints(server);
		PushSdkWorker.setContext(ctx);
		// Clearing the notification manager and IP list singletons makes each test build them from
		// this test's context and server.
		PushNotificationManager.instance = null;
		IpListManager.instance = null;
	}

	@Test
	public void passThroughMessageIsShownAndItsClickOpensTheApp() throws Exception {
		PushMessageModel msg = new PushMessageModel();
		msg.messageId = "m-7";
		msg.content = "{\"title\":\"Tournament\",\"text\":\"Starts at eight\",\"icon\":\"https://msg.mobile-games.example/icon/m-7.png\"}";
		// pass_through is the delivery kind. The message id becomes the pushid extra on the intent
		// that opens the app.
		PushClientAgent.getInstance().deliver(ctx, "pass_through", msg);

		ShadowNotificationManager nm = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE));
		// Delivery is waited for rather than assumed, and exactly one notification is expected
		// once it appears.
		waitFor(() -> nm.size() == 1);
		Notification n = nm.getAllNotifications().get(0);
		// Sending the content intent acts as a tap; the started activity is AppActivity with the
		// pushid extra.
		n.contentIntent.send();
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("org.cocos2dx.lua.AppActivity", opened.getComponent().getClassName());
		assertEquals("m-7", opened.getStringExtra("pushid"));
		// the message also goes to the app's own screen, and to no other app
		Intent toUi = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> (ctx.getPackageName() + ".action.updateUI").equals(i.getAction())).findFirst().get();
		// The updateUI broadcast is picked out of all those sent. Its package being the app's own
		// confines it to this app.
		assertEquals(ctx.getPackageName(), toUi.getPackage());
	}

	@Test
	public void plainNotificationOfAHostWithoutTheCustomLayoutOpensTheAppOnlyWhenTapped() throws Exception {
		// Wraps the context so getIdentifier answers 0 for any layout while other resource types
		// resolve normally, like a host without the custom notification layout.
		Context noLayouts = new ContextWrapper(ctx) {
			@Override
			public Resources getResources() {
				Resources r = super.getResources();
				return new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
					@Override
					public int getIdentifier(String name, String type, String pkg) {
						return "layout".equals(type) ? 0 : super.getIdentifier(name, type, pkg);
					}
				};
			}
		};
		PushNotificationManager.getManager(noLayouts).showNotification(noLayouts, PushContentEntity.parse("m-8", "{\"title\":\"Tournament\",\"text\":\"Starts at eight\"}"));
		Notification n = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		// The plain notification has no full-screen intent, so the app opens only through the
		// content intent when tapped.
		assertNull(n.fullScreenIntent);
		n.contentIntent.send();
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		assertEquals("m-8", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("pushid"));
	}

	@Test
	public void ipListComesFromTheServerAndNoNetworkIsErrorOne() throws Exception {
		// Registers one push server in ip:port form; the listener receives it split into ip and
		// port.
		stats.addPushServer("10.20.30.40:5222");
		List<Object[]> answers = new ArrayList<>();
		// Keeps the address, success flag and error code of each callback, in call order.
		IpListManager.ConfigLoadListener listener = (group, address, ok, code, system) -> answers.add(new Object[] {address, ok, code});
		// The first load answers asynchronously, so the test waits for one callback.
		IpListManager.getInstance(ctx).loadConfig(listener, true);
		waitFor(() -> answers.size() == 1);
		ServerAddress chosen = (ServerAddress) answers.get(0)[0];
		assertEquals(true, answers.get(0)[1]);
		assertEquals("10.20.30.40", chosen.getIp());
		assertEquals(5222, chosen.getPort());

		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the second load calls back at once with no address, false and
		// code 1, so no wait is needed.
		shadowOf(cm).setActiveNetworkInfo(null);
		IpListManager.getInstance(ctx).loadConfig(listener, false);
		assertNull(answers.get(1)[0]);
		assertEquals(false, answers.get(1)[1]);
		assertEquals(1, answers.get(1)[2]);
	}

	@Test
	public void vendorPushRegistrationAnswersItsFailureWithoutTheVendorService() {
		// Turns the vendor push switch on in the push SDK's preferences so register tries the
		// vendor path.
		ctx.getSharedPreferences(SharePreferenceUtils.PREFS, Context.MODE_PRIVATE).edit().putBoolean("umeng_open", true).commit();
		List<String> failures = new ArrayList<>();
		UmengManager.register(ctx, new UmengManager.Callback() {
			@Override
			public void onSuccess(String token) {
				failures.add("success " + token);
			}

			@Override
			public void onFailure(String code, String message) {
				failures.add(code);
			}
		});
		// With the vendor service absent, register calls onFailure once, synchronously, with code
		// -1, and never calls onSuccess.
		assertEquals(1, failures.size());
		assertEquals("-1", failures.get(0));
	}
}

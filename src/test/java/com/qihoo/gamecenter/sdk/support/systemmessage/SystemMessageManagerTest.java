/*
 * Checks the system-message flow end to end. After a login the SDK polls the support endpoints,
 * pops up the first unread message as an AlertDialog over the game, and broadcasts new system and
 * service messages. Confirming the dialog marks that message read on the server. The test fakes
 * the foreground task through ActivityManager: leaving the app sends action_app_on_background, and
 * returning brings up the next pending message, which stays open.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.SharedPrefsUtil;
import com.qihoo.gamecenter.sdk.social.init.SocialInitializer;
import com.qihoo.gamecenter.sdk.support.SupportDispatcher;
import com.qihoo.gamecenter.sdk.support.planning.PlanningManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.SdkServer;
import standin.ServerTest;
import standin.SupportEndpoints;

@RunWith(RobolectricTestRunner.class)
public class SystemMessageManagerTest extends ServerTest {

	@Test
	public void unreadMessagesArePoppedUpBroadcastAndMarkedReadOnTheServer() throws Exception {
		SupportEndpoints support = new SupportEndpoints(server);
		SdkServer.User u = login("fay");
		SupportEndpoints.Message m = support.addMessage(u.qid, "Welcome", "A gift is waiting");
		support.addMessage(u.qid, "Event", "The event starts today");
		support.addMessage(u.qid, "Update", "A new version is out");
		// Listing the user among service news makes the server report a service message, which
		// produces the second broadcast.
		support.serviceNews.add(u.qid);
		// the game's own activity is on top, so the watcher reports the app on top
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(ctx.getPackageName(), "org.cocos2dx.lua.AppActivity");
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		// The watcher judges the foreground from the top activity of the running tasks. This fake
		// task with AppActivity on top makes the app count as foreground.
		shadowOf(am).setTasks(Collections.singletonList(top));
		final List<String> actions = Collections.synchronizedList(new ArrayList<String>());
		IntentFilter filter = new IntentFilter("action_receive_new_system_message");
		filter.addAction("action_receive_new_service_message");
		// Registered as not exported, so only broadcasts from inside the app reach this receiver.
		ctx.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				actions.add(intent.getAction());
			}
		}, filter, Context.RECEIVER_NOT_EXPORTED);

		// after a login with no activity overlay in the init config, the polling starts
		SharedPrefsUtil.store = null;
		PlanningManager.instance = null;
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		SupportDispatcher.gameActivity = game;
		SocialInitializer.initFromLoginResult(game, "{\"errno\":0,\"data\":{}}", new Intent());
		// Advances the main looper 100 ms so delayed work scheduled by the login can run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
		// The dialog shows the content of the first message added, Welcome.
		assertEquals("A gift is waiting", ((TextView) popup.findViewById(android.R.id.message)).getText().toString());
		// Exactly two broadcasts are expected, one per action, even though three messages are
		// unread.
		waitFor(() -> actions.size() == 2);
		assertTrue(actions.contains("action_receive_new_system_message"));
		assertTrue(actions.contains("action_receive_new_service_message"));

		popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Clicking the positive button marks message m read on the server; the wait ends once the
		// server reports it read.
		waitFor(() -> support.isRead(u.qid, m.id));

		// back on top with two messages pending, the next one stays up until it is closed
		final List<String> away = Collections.synchronizedList(new ArrayList<String>());
		ctx.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				away.add(intent.getAction());
			}
		}, new IntentFilter("action_app_on_background"), Context.RECEIVER_NOT_EXPORTED);
		ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
		other.topActivity = new ComponentName("com.example.other", "com.example.other.Main");
		// With another app's activity on top the watcher reports background. The first
		// action_app_on_background broadcast proves the change was seen before the game is put
		// back on top.
		shadowOf(am).setTasks(Collections.singletonList(other));
		waitFor(() -> !away.isEmpty());
		shadowOf(am).setTasks(Collections.singletonList(top));
		// Returning to the foreground brings up a new dialog for one of the two remaining
		// messages.
		waitFor(() -> ShadowDialog.getLatestDialog() != popup);
		AlertDialog next = (AlertDialog) ShadowDialog.getLatestDialog();
		// Sleeps for a few seconds and drains the looper, then checks that the second dialog is
		// still showing and nothing has replaced it.
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(next.isShowing() && ShadowDialog.getLatestDialog() == next);
	}
}

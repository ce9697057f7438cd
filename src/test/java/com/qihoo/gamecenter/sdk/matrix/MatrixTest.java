/*
 * Tests routing in Matrix using the test's own module, which a static initializer registers for
 * function code 1 before any test runs. execute hands a request to the module registered for its
 * code, and a code with no module gets Matrix.noModuleResult. invokeActivity starts a
 * ContainerActivity whose host lets the module install a BaseActivityControl. The container
 * forwards lifecycle calls and new intents to that control, which logs them in seen.
 */
package com.qihoo.gamecenter.sdk.matrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.IDispatcher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Routing by function code, and the container activity's rules, with a module of the test's own (code 1). */
@RunWith(RobolectricTestRunner.class)
public class MatrixTest {
	/**
	 * This is static so the control created inside the container can append to it. The lifecycle
	 * test clears it before starting.
	 */
	static final List<String> seen = new ArrayList<>();

	static class Module implements IDispatcher {
		public void execute(android.content.Context ctx, int functionCode, Intent param, IDispatcherCallback callBack) {
			// Answers at once with the code it was given, which the routing test compares against.
			callBack.onFinished("executed " + functionCode);
		}

		public void startOutSDK(ActivityHost host, int functionCode, Intent intent) {
			((ActivityControlHost) host).setActivityControl(new BaseActivityControl(host) {
				public void onCreateControl(Bundle b) { seen.add("create"); }
				public void onResumeControl() { seen.add("resume"); }
				public void onPauseControl() { seen.add("pause"); }
				public void onDestroyControl() { seen.add("destroy"); }
				public void onNewIntentControl(Intent i) { seen.add("newIntent " + i.getIntExtra("action_code", 0)); }
			});
		}
	}

	static {
		Matrix.add(new Module(), 1);
	}

	@Test
	public void requestsGoToTheModuleOfTheirCodeAndOthersGetAnError() {
		List<String> results = new ArrayList<>();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		Matrix.execute(game, new Intent().putExtra("function_code", 1), results::add);
		Matrix.execute(game, new Intent().putExtra("function_code", 2), results::add);
		// The unregistered code 2 gets whatever noModuleResult gives for 2, and results keep the
		// order of the two calls.
		assertEquals(List.of("executed 1", Matrix.noModuleResult(2)), results);
	}

	@Test
	public void containerForwardsTheLifecycleAndAnswersOnce() {
		seen.clear();
		List<String> results = new ArrayList<>();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		Matrix.invokeActivity(game, new Intent().putExtra("function_code", 1), results::add);
		ActivityController<ContainerActivity> c = Robolectric.buildActivity(ContainerActivity.class, shadowOf(game).getNextStartedActivity()).setup();

		Intent relaunch = new Intent(game, ContainerActivity.class).putExtra("action_code", 4009911).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Delivered to the running container, this relaunch reaches the control as
		// onNewIntentControl with action code 4009911.
		c.newIntent(relaunch);
		c.get().execCallback("first");
		// Only the first execCallback reaches the caller, as the single entry in results shows, so
		// later answers are dropped.
		c.get().execCallback("second");
		c.get().onBackPressed();
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();
		assertEquals(List.of("first"), results);
		// The order is create and resume from setup, then the new intent, then pause and destroy.
		// Stop is not logged.
		assertEquals(List.of("create", "resume", "newIntent 4009911", "pause", "destroy"), seen);

		// the same relaunch reaching no running container makes a new one, which closes quietly
		ContainerActivity empty = Robolectric.buildActivity(ContainerActivity.class, relaunch).setup().get();
		// Built straight from the relaunch intent with no request behind it, the container
		// finishes at once and adds no result.
		assertTrue(empty.isFinishing());
		assertEquals(1, results.size());
	}
}

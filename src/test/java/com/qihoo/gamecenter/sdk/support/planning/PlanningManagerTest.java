/*
 * Checks the activity overlay described under the hd key of the cached init data. After a
 * successful login PlanningManager shows it over the game, and its display_perday value of 1 stops
 * a second showing the same day. The test also wraps the user-config endpoint to record the k
 * parameter of each request, proving that endpoint is called during login.
 */
package com.qihoo.gamecenter.sdk.support.planning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.util.SharedPrefsUtil;
import com.qihoo.gamecenter.sdk.social.init.SocialInitializer;
import com.qihoo.gamecenter.sdk.support.SupportDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.SdkServer;
import standin.ServerTest;
import standin.SupportEndpoints;

@RunWith(RobolectricTestRunner.class)
public class PlanningManagerTest extends ServerTest {

	@Test
	public void theActivityOverlayFromTheInitConfigShowsAfterLoginAtMostDisplayPerDayTimes() throws Exception {
		login("hana");
		new SupportEndpoints(server);
		// Keeps the endpoint the support endpoints registered, so the wrapper below can record
		// each request's k and then delegate to it unchanged.
		SdkServer.Endpoint userConfig = server.endpoints.get("/mobile/user_config_v3");
		// Synchronized because the endpoint handler may run on a server thread while the test
		// reads the list.
		List<String> userConfigKeys = Collections.synchronizedList(new ArrayList<String>());
		server.endpoint("/mobile/user_config_v3", r -> {
			userConfigKeys.add(r.params.get("k"));
			return userConfig.handle(r);
		});
		// Stored before login so the manager finds the overlay's title and description for the
		// view, and display_perday, which caps how often it shows per day.
		SharedPrefsUtil.putString(ctx, "game_base_init_data_json", "{\"hd\":{\"title\":\"Double gold\",\"description\":\"All weekend\","
				+ "\"direct_url\":\"http://events.example/gold\",\"display_perday\":1,\"activityid\":9}}");
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		SupportDispatcher.gameActivity = game;
		// Cleared so getInstance builds a manager that reads the data just stored.
		PlanningManager.instance = null;

		SocialInitializer.initFromLoginResult(game, "{\"errno\":0,\"data\":{}}", new Intent());
		PlanningManager planning = PlanningManager.getInstance(game);
		assertNotNull(planning.planningView.getParent());
		assertEquals("Double gold", planning.planningView.titleView.getText().toString());
		// the user config is asked for too: its DES key wrapped with the blank public key is empty
		waitFor(() -> !userConfigKeys.isEmpty());
		assertEquals("", userConfigKeys.get(0));

		planning.planningView.okButton.performClick();
		assertNull(planning.planningView.getParent());
		// the second login of the day: the limit of one is reached
		SocialInitializer.initFromLoginResult(game, "{\"errno\":0,\"data\":{}}", new Intent());
		assertEquals("", PlanningManager.getInstance(game).planningView.titleView.getText().toString());
	}
}

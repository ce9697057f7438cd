/*
 * Drives two pay screens under Robolectric. The first is the wallet, opened through
 * Matrix.invokeActivity with function code 1030. The second is a WapPayPage built directly on a
 * plain activity. The wallet test registers the pay endpoints and logs a user in. It then builds
 * the ContainerActivity from the captured start intent and reads the WalletView that is the first
 * child of its content view. The WAP test records each call of the page's navigator callback in a
 * list.
 */
package com.qihoo.gamecenter.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.pay.view.WalletView;
import com.zentero.qcoinpay.payview.wap.WapPayPage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.PayEndpoints;
import standin.SdkServer;
import standin.ServerTest;

@RunWith(RobolectricTestRunner.class)
public class WalletAndWapPageTest extends ServerTest {
	/** The wallet (1030) lists history and coupons from the pay server, whose encrypted requests it can't read. */
	@Test
	public void walletShowsThePayServersAnswerForHistoryAndCoupons() throws Exception {
		// Registers the pay endpoints on the inherited server; the instance itself is not kept.
		new PayEndpoints(server);
		SdkServer.User u = login("erin");
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		Intent intent = new Intent();
		intent.putExtra("function_code", 1030);
		intent.putExtra("qihoo_user_id", u.qid);
		intent.putExtra("access_token", u.token);
		Matrix.invokeActivity(game, intent, result -> { });
		// Matrix only starts the container through the game activity, so the container is built
		// from the intent Robolectric captured as the next started activity.
		ContainerActivity container = Robolectric.buildActivity(ContainerActivity.class,
				shadowOf(game).getNextStartedActivity()).setup().get();
		WalletView wallet = (WalletView) ((android.view.ViewGroup) container.findViewById(android.R.id.content)).getChildAt(0);
		// The wallet loads asynchronously, so the test waits until the text leaves the loading
		// placeholder. The assertion then sees the server's answer, which here is the error text,
		// and the record list stays empty.
		waitFor(() -> !"正在加载...".equals(wallet.message.getText().toString()));
		assertEquals("request key missing", wallet.message.getText().toString());
		assertEquals(0, wallet.recordAdapter.getCount());
		wallet.showCoupons();
		waitFor(() -> !"正在加载...".equals(wallet.message.getText().toString()));
		assertEquals("request key missing", wallet.message.getText().toString());
	}

	/** The coin WAP page loads its pay URL and its title bar's back goes through the navigator. */
	@Test
	public void wapPayPageLoadsTheUrlAndGoesBackThroughItsNavigator() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<String> backs = new ArrayList<>();
		// Each back press sent to the navigator lambda appends one "back" entry, so the list
		// counts navigator calls.
		WapPayPage page = new WapPayPage(activity, () -> backs.add("back"));
		activity.setContentView(page.getView());
		page.loadPage("https://pay.example/wap?order=1", null, null);
		assertEquals("https://pay.example/wap?order=1", shadowOf(page.webView).getLastLoadedUrl());
		// goBack2 answers false right after the first load. The title bar's back button then calls
		// the navigator lambda, which adds exactly one entry.
		assertFalse(page.goBack2());
		page.titleBar.backButton.performClick();
		assertEquals(List.of("back"), backs);
	}
}

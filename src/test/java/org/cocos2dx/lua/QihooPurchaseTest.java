/*
 * Drives a purchase from the Lua-facing QihooHelper.purchaseWithQihoo through the pay
 * ContainerActivity. It checks both the orders the test server records and the result string the
 * game last sends to Lua. Before each test, loggedInGame resets static singletons, gets a user
 * through login, starts AppActivity and answers the SDK's callback 257 with that user's token.
 * purchase then builds a container activity from the recorded intent and waits for its PayCenter.
 * Helpers choose a pay type, fill the current PayDialog, read the latest toast, and imitate coming
 * back from another app with pause and resume.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.account.CookieStore;
import com.qihoo.gamecenter.sdk.common.domain.DomainHostManager;
import com.qihoo.gamecenter.sdk.common.util.HeartbeatManager;
import com.qihoo.gamecenter.sdk.common.view.PrivacyNewDialog;
import com.qihoo.gamecenter.sdk.pay.PayExplainItem;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.paytype.PayUtils;
import com.qihoo.gamecenter.sdk.pay.view.APayContainer;
import com.qihoo.gamecenter.sdk.pay.view.PayCenter;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;

import app.json.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.PayEndpoints;
import standin.SdkServer;
import standin.ServerTest;

/** A purchase asked for by Lua (QihooHelper.purchaseWithQihoo), run by the pay module against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class QihooPurchaseTest extends ServerTest {
	/**
	 * Keeps the server's order, coin-balance and coupon records, read here through lastOrder,
	 * orders, coinBalances and couponCodes.
	 */
	PayEndpoints pay;
	SdkServer.User user;
	AppActivity game;
	/**
	 * Set only by purchase, so every helper or assertion that reads container must run after a
	 * purchase call.
	 */
	ActivityController<ContainerActivity> container;

	@Before
	public void loggedInGame() throws Exception {
		pay = new PayEndpoints(server);
		// These static fields keep their values between tests in the same class, so they are
		// nulled first. heepayOrderId in particular must start null because the payment steps wait
		// for it to become non-null.
		QihooHelper._instance = null;
		DomainHostManager.instance = null;
		APayContainer.heepayOrderId = null;
		user = login("erin");
		CookieStore.setLoginState(true);
		// The cookies carry this user's qid and token. The session-expiry tests later remove that
		// same token from server.users.
		CookieStore.setCookies("q-" + user.qid, "t-" + user.token);
		// AppActivity goes through create, start and resume before bindCallback. After that, the
		// test presses the right button of the latest dialog, cast to PrivacyNewDialog.
		game = Robolectric.buildActivity(AppActivity.class).create().start().resume().get();
		QihooHelper.bindCallback(7);
		((PrivacyNewDialog) ShadowDialog.getLatestDialog()).rightButton.performClick();
		// Idling the main looper runs the work posted after that click before the login answer
		// below is delivered.
		shadowOf(Looper.getMainLooper()).idle();
		// Delivers errno 0 with the same token as the cookie, so the purchase tests begin logged
		// in. withoutLogin later clears only the login state.
		CPCallBackMgr.getMatrixCallBack().execute(game, 257,
				"{\"errno\":0,\"data\":{\"access_token\":\"" + user.token + "\"}}");
	}

	@After
	public void stopHeartbeat() {
		// Stops the heartbeat so it does not keep running into the next test.
		HeartbeatManager.stopHeartbeat();
	}

	/** Lua asks for a purchase; the pay activity runs Pay until its pay center shows. */
	private PayCenter purchase(String amount) throws Exception {
		// Every argument except amount is fixed. The last one, o1, is later asserted as the
		// order's appOrderId.
		QihooHelper.purchaseWithQihoo(user.qid, amount, "10", "gold", "p1", "http://notify.example/", "erin", "u1", "o1");
		// Robolectric records the started intent instead of launching it, so the pay activity is
		// built by hand from that intent.
		Intent intent = shadowOf(game).getNextStartedActivity();
		container = Robolectric.buildActivity(ContainerActivity.class, intent).setup();
		// PayCenter appears asynchronously, so the view tree is polled until one is found, and
		// then searched once more to return it.
		waitFor(() -> find(container.get().getWindow().getDecorView(), PayCenter.class) != null);
		return find(container.get().getWindow().getDecorView(), PayCenter.class);
	}

	/**
	 * Depth-first search that checks v before its children, in index order. It returns the first
	 * match, or null when neither v nor any descendant matches.
	 */
	static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Fails unless the last Lua call is the purchase-result handler. With no calls at all, get(-1)
	 * throws before the assertion runs.
	 */
	private String luaResult() throws Exception {
		List<String> calls = LuaLog.calls(game);
		String last = calls.get(calls.size() - 1);
		assertTrue(last, last.contains("handleNativeQihooPurchaseResult"));
		return last;
	}

	/**
	 * Registers a package named com.tencent.mm with the shadow package manager, before the
	 * MOBILE_WEIXIN pay button is pressed.
	 */
	private void installWeChat() {
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(game.getPackageManager()).installPackage(wechat);
	}

	/** WeChat pay: the order is made at the stand-in and handed to the WeChat plugin; back in the app, its status is asked. */
	private void payWithWeChatAndComeBack(PayCenter center) throws Exception {
		installWeChat();
		// MOBILE_WEIXIN is expected to be selected by default, so no payWith call is made here.
		assertEquals("MOBILE_WEIXIN", center.getSelected().getCode());
		center.payButton.performClick();
		waitFor(() -> APayContainer.heepayOrderId != null);
		// The id stored in heepayOrderId must be the id of the order the server saw last.
		assertEquals(pay.lastOrder().id, APayContainer.heepayOrderId);
		// Pausing and resuming imitates coming back from the other app. The flow ends when the
		// container starts finishing.
		container.pause().resume();
		waitFor(() -> container.get().isFinishing());
	}

	@Test
	public void purchaseShowsTheAllowedTypesAndUnpaidWeChatOrderEndsInFailure() throws Exception {
		PayCenter center = purchase("600");
		// The amount 600 travels as the string extra pay_amount, and the server stores it as the
		// number 600.
		assertEquals("600", container.get().getIntent().getStringExtra("pay_amount"));
		assertEquals(PayEndpoints.DEFAULT_PAY_TYPES.size(), center.payTypes.size());
		payWithWeChatAndComeBack(center);
		PayEndpoints.Order order = pay.lastOrder();
		assertEquals(600, order.amount);
		assertEquals("o1", order.appOrderId);
		// The order was never marked paid, so Lua is expected to get errCode 1.
		assertTrue(luaResult(), luaResult().contains("\"errCode\":1"));

		// the next purchase: the server's answer brings nothing newer, the cached types stay
		assertEquals(PayEndpoints.DEFAULT_PAY_TYPES.size(), purchase("600").payTypes.size());
	}

	@Test
	public void weChatOrderMarkedPaidEndsInSuccess() throws Exception {
		PayCenter center = purchase("600");
		installWeChat();
		center.payButton.performClick();
		waitFor(() -> APayContainer.heepayOrderId != null);
		// Unlike the unpaid case, the server marks this order paid before the return, so Lua gets
		// errCode 0.
		pay.markPaid(APayContainer.heepayOrderId);
		container.pause().resume();
		waitFor(() -> container.get().isFinishing());
		assertTrue(luaResult(), luaResult().contains("\"errCode\":0"));
	}

	@Test
	public void closingThePayScreenGivesCancel() throws Exception {
		purchase("600");
		// the coupon page opened from the pay screen closes without answering the purchase
		PayUtils.startCouponPage(container.get(), container.get().getIntent());
		ActivityController<ContainerActivity> coupons = Robolectric.buildActivity(ContainerActivity.class,
				shadowOf(container.get()).getNextStartedActivity()).setup();
		// The coupon activity is finished and fully destroyed before going back, which shows that
		// closing it sends nothing to Lua.
		coupons.get().finish();
		coupons.pause().stop().destroy();
		container.get().onBackPressed();
		// Back opens the current PayDialog, and its left button is the choice that finishes the
		// pay screen.
		PayDialog.getCurrent().leftButton.performClick();
		assertTrue(container.get().isFinishing());
		assertTrue(luaResult(), luaResult().contains("\"errCode\":-1"));
		// Exactly one purchase result may exist, so the coupon page added none and -1 came from
		// the close.
		assertEquals(1, LuaLog.calls(game).stream().filter(c -> c.contains("handleNativeQihooPurchaseResult")).count());
	}

	@Test
	public void withoutLoginThePayActivityClosesWithItsMessage() throws Exception {
		// With the login state false, the pay activity finishes during setup and shows the toast
		// checked below.
		CookieStore.setLoginState(false);
		QihooHelper.purchaseWithQihoo(user.qid, "600", "10", "gold", "p1", "http://notify.example/", "erin", "u1", "o1");
		ActivityController<ContainerActivity> closed = Robolectric.buildActivity(ContainerActivity.class,
				shadowOf(game).getNextStartedActivity()).setup();
		assertTrue(closed.get().isFinishing());
		assertEquals("请登录后，再支付", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		closed.pause().stop().destroy();
		assertTrue(luaResult(), luaResult().contains("\"errCode\":1"));
	}

	@Test
	public void sessionExpiredAtTheOrderRelaunchesThePayActivityAndLuaGetsTheCode() throws Exception {
		PayCenter center = purchase("600");
		installWeChat();
		// Removing the token means the server no longer recognises this session when the order is
		// placed.
		server.users.remove(user.token);
		center.payButton.performClick();
		waitFor(() -> shadowOf(container.get()).peekNextStartedActivity() != null);
		Intent relaunch = shadowOf(container.get()).getNextStartedActivity();
		// The pay activity starts itself again with action_code 4010201. newIntent then delivers
		// that intent back to the same controller.
		assertEquals(4010201, relaunch.getIntExtra("action_code", 0));
		container.newIntent(relaunch);
		// The dialog's right button passes the same 4010201 on to Lua as errCode.
		PayDialog.getCurrent().rightButton.performClick();
		assertTrue(luaResult(), luaResult().contains("\"errCode\":4010201"));
	}

	/** A lost login answered with a paydata field still relaunches the pay activity (WeChat and Alipay). */
	@Test
	public void sessionExpiredAnswerWithPaydataRelaunchesThePayActivity() throws Exception {
		// Wraps the existing order endpoint: each answer is parsed, a paydata field is put into
		// content, and the result is sent back. Only that one field differs from the normal
		// answer.
		SdkServer.Endpoint order = server.endpoints.get("/internal/mobile_pay.json");
		server.endpoint("/internal/mobile_pay.json", r -> {
			JsonObject j = new JsonObject(new String(order.handle(r).body, StandardCharsets.UTF_8));
			j.getJSONObject("content").put("paydata", "");
			return SdkServer.Response.json(j);
		});
		PayCenter center = purchase("600");
		installWeChat();
		server.users.remove(user.token);
		// Both pay types are tried on the same PayCenter. getNextStartedActivity consumes each
		// relaunch, so the second wait sees a new intent.
		for (String code : new String[] { "MOBILE_WEIXIN", "zfb" }) {
			payWith(center, code);
			waitFor(() -> shadowOf(container.get()).peekNextStartedActivity() != null);
			assertEquals(code, 4010201, shadowOf(container.get()).getNextStartedActivity().getIntExtra("action_code", 0));
		}
	}

	/** Chooses a pay type by its code and presses the pay button. */
	private void payWith(PayCenter center, String code) {
		// Every item with a matching code is selected, so with duplicates the last one wins. An
		// unknown code leaves the current selection, and the button pays with that.
		for (PayExplainItem type : center.payTypes) {
			if (type.getCode().equals(code)) {
				center.select(type);
			}
		}
		center.payButton.performClick();
	}

	/** Fills the current input dialog's fields and confirms. */
	private static void enter(String... values) {
		PayDialog dialog = PayDialog.getCurrent();
		// The first child of the dialog body holds the fields. Values fill its children by
		// position, so values.length must not exceed the number of fields.
		ViewGroup fields = (ViewGroup) dialog.body.getChildAt(0);
		for (int i = 0; i < values.length; i++) {
			((TextView) fields.getChildAt(i)).setText(values[i]);
		}
		dialog.rightButton.performClick();
	}

	private static String toast() {
		// Returns null when no toast has appeared since the last ShadowToast.reset, which lets the
		// waits below spot a new toast.
		return ShadowToast.getLatestToast() == null ? null : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	@Test
	public void channelsAnswerUnpaidAgainstTheStandIns() throws Exception {
		PayCenter center = purchase("600");

		// Alipay app pay: the order is made, the Alipay stand-in answers cancelled, the user may choose again
		payWith(center, "zfb");
		waitFor(() -> toast() != null);
		// The toast only shows that the channel answered; whether the order was made is checked
		// through its bankCode.
		assertEquals("zfb", pay.lastOrder().bankCode);
		// The container stays open, so the next pay types are tried on the same PayCenter.
		assertTrue(!container.get().isFinishing());

		// coin pay without coins: the server refuses the order
		ShadowToast.reset();
		payWith(center, "360bi");
		waitFor(() -> toast() != null);
		assertEquals("余额不足", toast());

		// bank card: the card check is an encrypted request the stand-in can't read
		ShadowToast.reset();
		payWith(center, "BANK_QUICKPAY");
		// The card number and then the phone number fill the two fields in order.
		enter("6222020000000000000", "13800138000");
		waitFor(() -> toast() != null);
		assertEquals("request key missing", toast());

		// prepaid phone card: an order waiting for the card, asked once and not paid
		payWith(center, "MOBILE_CARD");
		enter("1234567890", "0000");
		waitFor(() -> container.get().isFinishing());
		assertEquals("MOBILE_CARD", pay.lastOrder().bankCode);
		assertTrue(luaResult(), luaResult().contains("\"errCode\":1"));
	}

	@Test
	public void withholdingSignThenBackAsksTheOrderStatus() throws Exception {
		PayCenter center = purchase("600");
		payWith(center, "ZFB_DAIKOU");
		// Waits until the container is signing and holds a sign order id. markPaid then makes the
		// status query after resume report the order as paid.
		waitFor(() -> center.getAlipayContainer().isSigning() && center.getAlipayContainer().signOrderId != null);
		assertEquals("ZFB_DAIKOU", pay.lastOrder().bankCode);
		pay.markPaid(pay.lastOrder().id);
		container.pause().resume();
		waitFor(() -> container.get().isFinishing());
		assertTrue(luaResult(), luaResult().contains("\"errCode\":0"));
	}

	@Test
	public void coinPayWithCoinsGivenByTheTestIsPaid() throws Exception {
		// A balance of 1000 covers the amount 600, so the assertion below expects 1000 − 600 = 400
		// to remain.
		pay.setCoinBalance(user.qid, 1000);
		PayCenter center = purchase("600");
		payWith(center, "360bi");
		waitFor(() -> container.get().isFinishing());
		assertEquals(400L, (long) pay.coinBalances.get(user.qid));
		assertTrue(luaResult(), luaResult().contains("\"errCode\":0"));
	}

	@Test
	public void coinPayWithThePasswordSwitchOnAsksForThePasswordTheCoinLibraryDoesNotHave() throws Exception {
		// pay_pwd_switch is set to 1 before the purchase, so coin pay asks for a password in the
		// input dialog.
		com.qihoo.gamecenter.sdk.common.util.SharedPrefsUtil.putInt(game, "pay_pwd_switch", 1);
		PayCenter center = purchase("600");
		payWith(center, "360bi");
		enter("123456");
		waitFor(() -> "未设置支付密码".equals(toast()));
		// No order may reach the server when the password step fails.
		assertEquals(0, pay.orders.size());
	}

	@Test
	public void couponsAndExplanations() throws Exception {
		// Coupon C100, worth 100, is known to the server but not listed at first, so the count
		// starts at zero.
		pay.couponCodes.put("C100", 100L);
		PayCenter center = purchase("600");
		assertEquals("优惠券：0张", center.couponView.getText().toString());
		center.couponView.performClick();
		waitFor(() -> "没有可用的优惠券".equals(toast()));
		((Button) ((ViewGroup) center.couponView.getParent()).getChildAt(1)).performClick();
		// The button pressed above is the second child of the coupon view's parent, and C100 goes
		// into the dialog it opens.
		enter("C100");
		waitFor(() -> "优惠券：1张".equals(center.couponView.getText().toString()));
		// The coupon's balance comes back as the string 100, the value registered with the server.
		assertEquals("100", center.coupons.get(0).getBalance());

		payWith(center, "zfb");
		// The explanation text is read right after selecting, with no wait.
		assertEquals("如检测您本地未安装支付宝，则自动为您安装", center.explainView.getText().toString());
		// The stored explanation for zfb appears later in shared preferences, so it is awaited.
		waitFor(() -> "使用zfb付款".equals(com.qihoo.gamecenter.sdk.common.util.SharedPrefsUtil.getString(game,
				com.qihoo.gamecenter.sdk.pay.paytype.PayExplainUtils.explainKey("zfb"))));
	}
}

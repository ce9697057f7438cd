/*
 * Drives WechatHelper's static calls as Lua would and checks both directions of traffic. Requests
 * the OpenSDK sends are read back as the intents Robolectric recorded as started activities.
 * Answers are fed in by building WXEntryActivity or WXPayEntryActivity from an intent made with
 * the SDK's own message channel. Each answer's effect is read from LuaLog.calls(activity), a list
 * of strings shaped "call <callback> <json>". The QR test reroutes HTTP through a proxy selector
 * so that no request leaves the machine.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.kys.fish.qihoo.wxapi.WXEntryActivity;
import com.kys.fish.qihoo.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayResp;

import game.sdk.core.util.SignatureHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.json.JsonObject;

/** WeChat from Lua: requests go out through the real OpenSDK; answers come back as the WeChat app sends them. */
@RunWith(RobolectricTestRunner.class)
public class WechatHelperTest {
	/**
	 * Built fresh for each test by start(); the tests inspect its package manager, its
	 * application's started activities and its LuaLog entries.
	 */
	private AppActivity activity;

	@Before
	public void start() {
		// setup() takes the activity through create, start and resume, so it exists before any
		// WechatHelper call in a test.
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	@Test
	public void setUpAndWeChatPresence() {
		assertFalse(WechatHelper.login(1)); // before setUpEnviroment every request is refused
		assertFalse(WechatHelper.isWXAppInstalled());
		WechatHelper.setUpEnviroment("wx123", "secret", false);
		// After set-up but with no com.tencent.mm package, both presence checks are false;
		// installing a PackageInfo with that name into the shadow package manager turns them true.
		assertFalse(WechatHelper.isWXAppInstalled());
		assertFalse(WechatHelper.isWehatAvilible());
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		shadowOf(activity.getPackageManager()).installPackage(weChat);
		assertTrue(WechatHelper.isWXAppInstalled());
		assertTrue(WechatHelper.isWehatAvilible());
	}

	@Test
	public void loginAnswerReachesLuaWithItsCode() throws Exception {
		WechatHelper.setUpEnviroment("wx123", "secret", false);
		// Both requests are accepted and each is sent as its own intent, so two intents are queued
		// in order.
		assertTrue(WechatHelper.login(7));
		assertTrue(WechatHelper.loginAuthorized(8));
		// The first queued intent is the login(7) request; its extras rebuild the SendAuth.Req.
		SendAuth.Req req = new SendAuth.Req(sentToWeChat().getExtras());
		assertEquals("snsapi_userinfo", req.scope);
		// Consumes the loginAuthorized(8) request so no stale intent is left queued.
		sentToWeChat();

		// One answer, carrying the first request's state, reaches both waiting callbacks: the log
		// shows 7 and 8 each given errcode 0 and the code as result.
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.code = "CODE-1";
		resp.state = req.state;
		Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(resp, WXEntryActivity.class)).setup();
		assertEquals("[call 7 {\"errcode\":0,\"result\":\"CODE-1\"}, call 8 {\"errcode\":0,\"result\":\"CODE-1\"}]",
				LuaLog.calls(activity).toString());
	}

	@Test
	public void qrCodeLoginIsSignedAndItsEventsReachLua() throws Exception {
		// Pins sign's output for a fixed input, so the signature check below compares against a
		// known function.
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", SignatureHelper.sign("abc"));
		// WeChat's QR server is not reached: the SDK's request goes to a closed port on this machine.
		ServerSocket closed = new ServerSocket(0);
		// Port 0 lets the system choose a free port; closing it leaves a port that refuses
		// connections, so the SDK's request fails at once.
		closed.close();
		final List<URI> asked = new ArrayList<URI>();
		// Every URI the default selector is asked about is recorded and routed through an HTTP
		// proxy at that closed port.
		final Proxy loopback = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closed.getLocalPort()));
		ProxySelector previous = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				asked.add(uri);
				return Collections.singletonList(loopback);
			}

			// Left empty because the failed connection is the expected outcome here.
			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		try {
			WechatHelper.setUpEnviroment("wx123", "secret", false);
			assertTrue(WechatHelper.loginAuthorizedByQRCode("TICKET", 9));
			// Polls up to 200 times, 50 ms apart (about 10 seconds), idling the main looper so the
			// SDK's posted result can run, until the first Lua call is logged.
			for (int i = 0; i < 200 && LuaLog.calls(activity).isEmpty(); i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
		} finally {
			// Restored in finally so later tests get the usual proxy selection even if an
			// assertion inside the try fails.
			ProxySelector.setDefault(previous);
		}
		// The first recorded URI is the SDK's QR request; its query carries noncestr, timestamp
		// and signature.
		Uri url = Uri.parse(asked.get(0).toString());
		// The signed text is rebuilt with the keys in this fixed order, e.g.
		// appid=wx123&noncestr=N&sdk_ticket=TICKET&timestamp=T, and its sign must equal the
		// signature parameter.
		String signed = String.format("appid=wx123&noncestr=%s&sdk_ticket=TICKET&timestamp=%s",
				url.getQueryParameter("noncestr"), url.getQueryParameter("timestamp"));
		assertEquals(SignatureHelper.sign(signed), url.getQueryParameter("signature"));
		// No server: the SDK's own answer is a network error.
		assertEquals("[call 9 {\"errcode\":-2}]", LuaLog.calls(activity).toString());

		// The SDK's other two events, as it reports them to its listener.
		byte[] png = {(byte) 0x89, 'P', 'N', 'G'};
		// Only the image bytes matter here: they are written to a file whose path Lua receives as
		// the qrcode field of a second call 9.
		activity.onAuthGotQrcode(null, png);
		activity.onQrcodeScanned();
		List<String> calls = LuaLog.calls(activity);
		// Strips the 7-character "call 9 " prefix to leave the JSON of the second call.
		String path = new JsonObject(calls.get(1).substring("call 9 ".length())).getString("qrcode");
		assertArrayEquals(png, Files.readAllBytes(new File(path).toPath()));
		assertEquals("call 9 {\"scanned\":true}", calls.get(2));
	}

	@Test
	public void payGoesToTheSdkAndItsAnswerReachesLua() throws Exception {
		WechatHelper.setUpEnviroment("wx123", "secret", false);
		// Accepted at the helper's level even though no WeChat is installed.
		assertTrue(WechatHelper.pay("wx123", "partner-1", "prepay-1", "Sign=WXPay", "nonce", "1700000000", "sig", 11));
		// The SDK sends a PayReq only to an installed WeChat that names its pay entry; here it refuses.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, shadowOf(activity.getApplication()).getNextStartedActivity());

		// A cancelled answer still reaches callback 11, with errcode -2 and the prepay id as
		// result.
		PayResp resp = new PayResp();
		resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
		resp.prepayId = "prepay-1";
		Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat(resp, WXPayEntryActivity.class)).setup();
		assertEquals("[call 11 {\"errcode\":-2,\"result\":\"prepay-1\"}]", LuaLog.calls(activity).toString());
	}

	@Test
	public void sharesCarryTheirContentAndTheAnswerReachesLua() throws Exception {
		WechatHelper.setUpEnviroment("wx123", "secret", false);
		// A 64x48 red PNG in the cache dir serves as the picture and as the URL share's thumbnail.
		File image = new File(activity.getCacheDir(), "share.png");
		Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(image);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		// The callbacks are 21, 22 and 23; 20 and 16 are thumbnail sizes, as the decoded thumbData
		// checks show.
		assertTrue(WechatHelper.shareWithText("hello", 21, "T", "D", SendMessageToWX.Req.WXSceneSession));
		SendMessageToWX.Req text = new SendMessageToWX.Req(sentToWeChat().getExtras());
		// Scene 0 is WXSceneSession; the picture share below uses WXSceneTimeline, which shows up
		// as scene 1.
		assertEquals("hello T D 0", ((WXTextObject) text.message.mediaObject).text + " " + text.message.title + " " + text.message.description + " " + text.scene);

		assertTrue(WechatHelper.shareWithPicture(image.getPath(), 20, 22, "P", "PD", SendMessageToWX.Req.WXSceneTimeline));
		SendMessageToWX.Req picture = new SendMessageToWX.Req(sentToWeChat().getExtras());
		// The full image goes out unscaled at 64x48, while thumbData is shrunk to width 20.
		Bitmap sentImage = decode(((WXImageObject) picture.message.mediaObject).imageData);
		assertEquals("64x48 scene 1", sentImage.getWidth() + "x" + sentImage.getHeight() + " scene " + picture.scene);
		assertEquals(20, decode(picture.message.thumbData).getWidth());
		// an image that can't be read is not shared
		assertTrue(WechatHelper.shareWithPicture(new File(activity.getCacheDir(), "none.png").getPath(), 20, 22, "P", "PD", SendMessageToWX.Req.WXSceneTimeline));
		// The looper is idled first so that any posted send would have been recorded; none was.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, shadowOf(activity.getApplication()).getNextStartedActivity());

		assertTrue(WechatHelper.shareWithURL("https://game.example/p", 23, image.getPath(), 16, "U", "UD", SendMessageToWX.Req.WXSceneSession));
		SendMessageToWX.Req url = new SendMessageToWX.Req(sentToWeChat().getExtras());
		assertEquals("https://game.example/p U", ((WXWebpageObject) url.message.mediaObject).webpageUrl + " " + url.message.title);
		assertEquals(16, decode(url.message.thumbData).getHeight());

		// The answer carries only the URL request's transaction, and only callback 23 is called,
		// not 21 or 22, so the transaction selects the callback.
		SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
		resp.transaction = url.transaction;
		Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(resp, WXEntryActivity.class)).setup();
		assertEquals("[call 23 {\"errcode\":0}]", LuaLog.calls(activity).toString());
	}

	@Test
	public void urlShareWithoutThumbnailUsesTheAppIcon() throws Exception {
		// Robolectric's package manager hands out no icon of its own: give it the one the manifest names, as Android loads it.
		int icon = activity.getApplicationInfo().icon;
		shadowOf(activity.getPackageManager()).setApplicationIcon(activity.getPackageName(), activity.getDrawable(icon));
		WechatHelper.setUpEnviroment("wx123", "secret", false);
		// An empty thumbnail path makes the helper fall back to the app icon, scaled so its width
		// is 16.
		assertTrue(WechatHelper.shareWithURL("https://game.example/p", 24, "", 16, "U", "UD", SendMessageToWX.Req.WXSceneSession));
		SendMessageToWX.Req url = new SendMessageToWX.Req(sentToWeChat().getExtras());
		assertEquals(16, decode(url.message.thumbData).getWidth());
		// the icon's bitmap is left to the icon
		assertFalse(((BitmapDrawable) activity.getPackageManager().getApplicationIcon(activity.getPackageName())).getBitmap().isRecycled());

		SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
		resp.transaction = url.transaction;
		Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(resp, WXEntryActivity.class)).setup();
		assertEquals("[call 24 {\"errcode\":0}]", LuaLog.calls(activity).toString());
	}

	@Test
	public void scannerAndActionOpenTheirTargets() {
		// Starts WeChat's LauncherUI component directly, marked with the scanner-shortcut extra.
		WechatHelper.openScanner();
		Intent scanner = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals("com.tencent.mm/com.tencent.mm.ui.LauncherUI", scanner.getComponent().flattenToString());
		assertTrue(scanner.getBooleanExtra("LauncherUI.From.Scaner.Shortcut", false));

		// Opens the given URI as ACTION_VIEW with that URI as the intent's data.
		WechatHelper.action("weixin://dl/scan");
		Intent view = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " weixin://dl/scan", view.getAction() + " " + view.getData());
	}

	/**
	 * BitmapFactory gives null for bytes that are not an image, so a caller's getWidth or
	 * getHeight would then throw.
	 */
	private static Bitmap decode(byte[] data) {
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/** The next request the SDK sent to the WeChat app. */
	private Intent sentToWeChat() {
		// Sends may be posted to the main looper, so it is idled before reading. A missing intent
		// throws, and one aimed at another package fails the assertion.
		shadowOf(Looper.getMainLooper()).idle();
		Intent sent = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
		return sent;
	}

	/** An answer as the WeChat app sends it: through the SDK's message channel, from package com.tencent.mm. */
	private Intent fromWeChat(BaseResp resp, Class<?> entry) {
		// The answer is serialized into a Bundle the way the SDK reads it back.
		Bundle bundle = new Bundle();
		resp.toBundle(bundle);
		MMessageActV2.Args args = new MMessageActV2.Args();
		args.targetPkgName = activity.getPackageName();
		args.targetClassName = entry.getName();
		args.bundle = bundle;
		args.content = "weixin://sendresp?appid=" + WechatHelper.appId;
		// The wrapper only changes the reported package name, so the message is sent as if from
		// com.tencent.mm.
		MMessageActV2.send(new ContextWrapper(activity) {
			@Override
			public String getPackageName() {
				return "com.tencent.mm";
			}
		}, args);
		// send starts the entry activity; its intent is taken from the record and reused to build
		// that activity in the test.
		Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
		// Adds the SDK's message token extra before the intent is returned.
		return intent.putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
	}
}

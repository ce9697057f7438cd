/*
 * Drives ShareManager through each share type it dispatches on: clipboard, WeChat friends and
 * timeline, QQ friends, and an unknown type. Every result reaches one SharerCallback as a
 * code:message string, so list order is callback order. The test installs QQ and then WeChat
 * through Robolectric's package manager. The QQ answer is fed back through onActivityResult2.
 * WeChat's answers are built with the OpenSDK's own message channel and delivered by starting
 * WXEntryActivity.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import com.kys.fish.qihoo.wxapi.WXEntryActivity;

import com.qihoo.gamecenter.sdk.support.share3rd.dispatch.ShareManager;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareManagerTest {

	/**
	 * Builds a URL share request with a fixed title and URL; only share_type differs between
	 * cases, so every sharer sees the same content.
	 */
	private static Intent share(String type) {
		Intent intent = new Intent();
		intent.putExtra("share_type", type);
		intent.putExtra("share_method", "share_type_url");
		intent.putExtra("share_title", "Big catch");
		intent.putExtra("share_url", "http://game.example/s/1");
		return intent;
	}

	@Test
	public void copyWeChatAndQQSharesReportTheirResults() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		final List<String> results = new ArrayList<String>();
		// Records each result as code:message. The assertions below show 0 for success, 2 for
		// cancel and 3 for an error before sharing.
		BaseSharer.SharerCallback cb = (code, data, msg) -> results.add(code + ":" + msg);
		ShareManager manager = new ShareManager(ctx);

		manager.setIntent(share("share2_clip_board"));
		// The clipboard share needs no app id, so an empty one is passed. The clip text is the
		// title, a space and the URL.
		manager.startShare("", cb);
		ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Big catch http://game.example/s/1", cm.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("share2_clip_board", manager.getShareType());

		manager.setIntent(share("share2_wx_friends"));
		// Before WeChat is installed the friend share fails at once with code 3, and the unknown
		// type fails the same way. That gives the three entries below in call order.
		manager.startShare("wx-test-1", cb);
		manager.setIntent(share("share2_unknown"));
		manager.startShare("", cb);
		assertEquals(List.of("0:已复制到剪贴板", "3:未安装微信", "3:分享类型有误"), results);

		// QQ installed: the text goes to it, and its answer comes back through onActivityResult2
		PackageInfo qq = new PackageInfo();
		qq.packageName = QQSharer.QQ_PACKAGE;
		// Installing a package under QQ's name is enough for the sharer to find QQ. The manager is
		// rebuilt on an Activity so the send can go through startActivityForResult.
		shadowOf(ctx.getPackageManager()).installPackage(qq);
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		results.clear();
		manager = new ShareManager(game);
		manager.setIntent(share("share2_qq_friends"));
		manager.startShare("", cb);
		Intent sent = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals(QQSharer.QQ_PACKAGE, sent.getPackage());
		assertEquals("http://game.example/s/1", sent.getStringExtra(Intent.EXTRA_TEXT));
		// The result arrives with the sharer's request code, RESULT_OK and no data, which maps to
		// a success callback.
		manager.onActivityResult2(QQSharer.REQUEST_SHARE, Activity.RESULT_OK, null);
		assertEquals(List.of("0:分享成功"), results);

		// WeChat installed (signed as the OpenSDK checks): its answers at WXEntryActivity reach the sharer, no timeout follows
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		// The OpenSDK checks the installed app's signature, so the package is signed with the
		// value the SDK expects, read by reflection.
		weChat.signatures = new Signature[] {new Signature(weChatSignature())};
		shadowOf(ctx.getPackageManager()).installPackage(weChat);
		results.clear();
		manager.setIntent(share("share2_wx_friends"));
		manager.startShare("wx-test-1", cb);
		answerFromWeChat(game, BaseResp.ErrCode.ERR_OK);
		// Calling onResume after the answer and then idling five seconds shows that no timeout
		// result is added once WeChat has answered.
		manager.onResume(game);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		manager.setIntent(share("share2_wx_timeline"));
		manager.startShare("wx-test-1", cb);
		answerFromWeChat(game, BaseResp.ErrCode.ERR_USER_CANCEL);
		assertEquals(List.of("0:分享成功", "2:分享取消"), results);
	}

	/**
	 * Reads the private static signature constant of the OpenSDK's WXApiImplComm class by
	 * reflection; it throws if the class or field is absent.
	 */
	private static String weChatSignature() throws Exception {
		Field f = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
		f.setAccessible(true);
		return (String) f.get(null);
	}

	/** WeChat answers the request the sharer sent, through the OpenSDK's message channel to WXEntryActivity. */
	private static void answerFromWeChat(Activity game, int errCode) {
		// Runs queued main-looper work so the sharer's request to WeChat has been started before
		// it is read back.
		shadowOf(Looper.getMainLooper()).idle();
		SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
		// Rebuilds the request from the started intent's extras to copy its transaction id, which
		// ties the answer to the open share.
		resp.transaction = new SendMessageToWX.Req(shadowOf(game.getApplication()).getNextStartedActivity().getExtras()).transaction;
		resp.errCode = errCode;
		Bundle bundle = new Bundle();
		resp.toBundle(bundle);
		MMessageActV2.Args args = new MMessageActV2.Args();
		args.targetPkgName = game.getPackageName();
		args.targetClassName = WXEntryActivity.class.getName();
		args.bundle = bundle;
		args.content = "weixin://sendresp?appid=wx-test-1";
		// The channel stamps the sender's package name on the message, so the context claims
		// WeChat's package.
		MMessageActV2.send(new ContextWrapper(game) {
			@Override
			public String getPackageName() {
				return "com.tencent.mm";
			}
		}, args);
		Intent answer = shadowOf(game.getApplication()).getNextStartedActivity();
		// WXEntryActivity is started with the intent the channel produced plus the token extra the
		// OpenSDK expects for messages. It is then set up so it hands the response on to the
		// sharer.
		Robolectric.buildActivity(WXEntryActivity.class, answer.putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)).setup();
	}
}

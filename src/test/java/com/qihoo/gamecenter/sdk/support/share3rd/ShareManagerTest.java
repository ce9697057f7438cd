package com.qihoo.gamecenter.sdk.support.share3rd;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.qihoo.gamecenter.sdk.support.share3rd.dispatch.ShareManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareManagerTest {

	private static Intent share(String type) {
		Intent intent = new Intent();
		intent.putExtra("share_type", type);
		intent.putExtra("share_method", "share_type_url");
		intent.putExtra("share_title", "Big catch");
		intent.putExtra("share_url", "http://game.example/s/1");
		return intent;
	}

	@Test
	public void copyWeChatAndQQSharesReportTheirResults() {
		Context ctx = RuntimeEnvironment.getApplication();
		final List<String> results = new ArrayList<String>();
		BaseSharer.SharerCallback cb = (code, data, msg) -> results.add(code + ":" + msg);
		ShareManager manager = new ShareManager(ctx);

		manager.setIntent(share("share2_clip_board"));
		manager.startShare("", cb);
		ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Big catch http://game.example/s/1", cm.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("share2_clip_board", manager.getShareType());

		manager.setIntent(share("share2_wx_friends"));
		manager.startShare("wx-test-1", cb);
		manager.setIntent(share("share2_unknown"));
		manager.startShare("", cb);
		assertEquals(List.of("0:已复制到剪贴板", "3:未安装微信", "3:分享类型有误"), results);

		// QQ installed: the text goes to it, and its answer comes back through onActivityResult2
		PackageInfo qq = new PackageInfo();
		qq.packageName = QQSharer.QQ_PACKAGE;
		shadowOf(ctx.getPackageManager()).installPackage(qq);
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		results.clear();
		manager = new ShareManager(game);
		manager.setIntent(share("share2_qq_friends"));
		manager.startShare("", cb);
		Intent sent = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals(QQSharer.QQ_PACKAGE, sent.getPackage());
		assertEquals("http://game.example/s/1", sent.getStringExtra(Intent.EXTRA_TEXT));
		manager.onActivityResult2(QQSharer.REQUEST_SHARE, Activity.RESULT_OK, null);
		assertEquals(List.of("0:分享成功"), results);
	}
}

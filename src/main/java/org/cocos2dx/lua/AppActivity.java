/*
 * Launch activity that brings up the engine, gives the Lua-facing helpers this activity, and
 * forwards lifecycle, activity-result, permission-result and QR-login callbacks to those helpers.
 * Each helper is initialised once in onCreate, and the later callbacks rely on that state. Only
 * the QR-login callbacks are handled through the OAuthListener interface; the rest come from
 * overriding the activity's own methods.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.AppStateMonitor;

import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;

import game.sdk.core.permission.PermissionUtils;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The launcher: starts the engine, then every Lua helper before Lua can call any of them.
 */
public class AppActivity extends Cocos2dxActivity implements OAuthListener {
	private PermissionUtils permissionUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DeviceInfo.init(this);
		WalleHelper.init(this);
		SDKHelper.init(this);
		PopupsHelper.init(this);
		Downloader.init(this);
		// Built before PermissionHelper.init, which receives it. Its callback sends each result
		// down the agree or refuse path, chosen by granted.
		permissionUtils = new PermissionUtils(this, (permissionCode, requestCode, granted) -> {
			if (granted) PermissionHelper.onActivityAgree(permissionCode, requestCode);
			else PermissionHelper.onActivityRefuse(permissionCode, requestCode);
		});
		PermissionHelper.init(this, permissionUtils);
		WechatHelper.init(this);
		QihooHelper.getInstance().init(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The SDK hears of resume after the engine resumes and of pause before it pauses, so it
		// sees the activity as active only between the two.
		QihooHelper.getInstance().activityLifecycle(true);
	}

	@Override
	protected void onPause() {
		QihooHelper.getInstance().activityLifecycle(false);
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only scan results are routed here; every other request code stops at the superclass.
		if (requestCode == DeviceInfo.REQUEST_CODE_SCAN) DeviceInfo.onScanResult(data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Depends on permissionUtils from onCreate, which is what reaches the callback set up
		// there.
		permissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onDestroy() {
		// SDK teardown runs before super.onDestroy, while the activity is still alive.
		SDKHelper.onDestory(this);
		AppStateMonitor.getInstance().notifySdkDestroy();
		super.onDestroy();
	}

	// WeChat's QR-code login (DiffDev) reports to this activity; WechatHelper passes it on to Lua.
	@Override
	public void onAuthGotQrcode(String path, byte[] imgBuf) {
		WechatHelper.onAuthGotQrcode(path, imgBuf);
	}

	@Override
	public void onQrcodeScanned() {
		WechatHelper.onQrcodeScanned();
	}

	@Override
	public void onAuthFinish(OAuthErrCode errCode, String authCode) {
		WechatHelper.onAuthFinish(errCode, authCode);
	}
}

package org.cocos2dx.lua;

import android.os.Bundle;

import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The launcher: starts the engine, then every Lua helper before Lua can call any of them.
 */
public class AppActivity extends Cocos2dxActivity implements OAuthListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SDKHelper.init(this);
		WechatHelper.init(this);
	}

	@Override
	protected void onDestroy() {
		SDKHelper.onDestory(this);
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

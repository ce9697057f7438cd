package org.cocos2dx.lua;

import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The launcher: starts the engine, then every Lua helper before Lua can call any of them.
 */
public class AppActivity extends Cocos2dxActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SDKHelper.init(this);
	}

	@Override
	protected void onDestroy() {
		SDKHelper.onDestory(this);
		super.onDestroy();
	}
}

package com.qihoo.sdkplugging.host;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SDK's APK plugin host (com.qihoo.sdkplugging), which can't be had.
 * No plugin is ever installed, so every caller takes its in-app path.
 */
public class ApkPluggingManager {
	private static final ApkPluggingManager INSTANCE = new ApkPluggingManager();

	public static ApkPluggingManager getInstance() {
		return INSTANCE;
	}

	public static boolean apkPluginIsWork() {
		return false;
	}

	public boolean isPluginCanWork() {
		return false;
	}

	public int getMainPluginV() {
		return 0;
	}

	/** Whether logins go through the plugin: never, with no plugin. */
	public boolean isDoLoginWithPlugin() {
		return false;
	}

	public void doPluggingCommand(int type, int module, int cmd, ArrayList<Object> args) {
		sendCommandToHostHandler(type, module, cmd, args);
	}

	public void sendCommandToHostHandler(int type, int module, int cmd, ArrayList<Object> args) {
	}

	public void doPluggingCommand(int type, int module, int cmd, List<Object> args) {
	}

	public void notifyAllWorkPluginLoginStatusChange(boolean loggedIn) {
	}
}

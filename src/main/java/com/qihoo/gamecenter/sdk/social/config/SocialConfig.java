/*
 * Holds the daemon service address for the social module, picking the test host when DebugFlags
 * reports test mode.
 */
package com.qihoo.gamecenter.sdk.social.config;

import com.qihoo.gamecenter.sdk.common.util.DebugFlags;
import com.qihoo.gamecenter.sdk.login.plugin.util.PluginBaseConfig;

public class SocialConfig extends PluginBaseConfig {
	public static final String daemonUrl = DebugFlags.isTestMode() ? "http://daemon.test.relation.example/6" : "http://daemon.relation.example/6";

}

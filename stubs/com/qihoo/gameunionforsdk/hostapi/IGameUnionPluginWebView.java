package com.qihoo.gameunionforsdk.hostapi;

/**
 * Stand-in for the plugin engine's host API: the web view the host wraps for the plugin.
 */
public interface IGameUnionPluginWebView {
}

package com.qihoo.gamecenter.sdk.common;

/**
 * Launcher.LaunchCallback under the name some modules use.
 */
public class LaunchCallbacks {
    public interface LaunchCallback extends Launcher.LaunchCallback {
    }
}

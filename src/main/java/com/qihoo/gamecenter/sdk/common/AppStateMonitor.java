package com.qihoo.gamecenter.sdk.common;

import com.qihoo.gamecenter.sdk.common.util.HeartbeatManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the SDK's parts when the game changes state and when the SDK shuts down.
 */
public class AppStateMonitor {
    public interface AppStateListener {
        default void onStateChanged() {
        }

        default void onSdkDestroy() {
        }
    }

    private static final AppStateMonitor instance = new AppStateMonitor();
    private final List<AppStateListener> listeners = new ArrayList<AppStateListener>();

    public static AppStateMonitor getInstance() {
        return instance;
    }

    public synchronized void addListener(AppStateListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** The SDK shuts down (the game activity is destroyed): the heartbeat stops, then every listener's onSdkDestroy. */
    public void notifySdkDestroy() {
        HeartbeatManager.stopHeartbeat();
        List<AppStateListener> copy;
        synchronized (this) {
            copy = new ArrayList<AppStateListener>(listeners);
        }
        for (AppStateListener listener : copy) {
            listener.onSdkDestroy();
        }
    }
}

package com.qihoo.gamecenter.sdk.common;

import android.content.Context;
import android.content.Intent;

/**
 * The two steps of a module: a LaunchHandler starts a request from the game's side, a
 * LaunchCallback runs it inside the container activity.
 */
public class Launcher {
    public interface LaunchCallback {
        void run(ActivityHost host, Intent intent);
    }

    public interface LaunchHandler {
        void launch(Context ctx, Intent intent, IDispatcherCallback callback);
    }
}

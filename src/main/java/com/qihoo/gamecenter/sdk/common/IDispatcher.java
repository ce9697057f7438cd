package com.qihoo.gamecenter.sdk.common;

import android.content.Context;
import android.content.Intent;

/**
 * One SDK module's entry: execute runs a request from the game, startOutSDK runs inside
 * ContainerActivity once the activity is up.
 */
public interface IDispatcher {
    void execute(Context ctx, int functionCode, Intent param, IDispatcherCallback callBack);

    void startOutSDK(ActivityHost activityHost, int functionCode, Intent intent);
}

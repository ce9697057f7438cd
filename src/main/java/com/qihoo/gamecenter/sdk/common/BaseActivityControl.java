package com.qihoo.gamecenter.sdk.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * A module's screen inside the container activity, which forwards its lifecycle here.
 * Back closes the host unless a subclass decides otherwise.
 */
public class BaseActivityControl implements ActivityHost {
    private final ActivityHost host;

    public BaseActivityControl(ActivityHost host) {
        this.host = host;
    }

    public void onCreateControl(Bundle savedInstanceState) {
    }

    public void onResumeControl() {
    }

    public void onPauseControl() {
    }

    public void onDestroyControl() {
    }

    public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
    }

    public void onBackPressedControl() {
        if (host instanceof Activity) {
            ((Activity) host).finish();
        }
    }

    public void onNewIntentControl(Intent intent) {
    }

    public void onWindowFocusChangedControl(boolean hasFocus) {
    }
}

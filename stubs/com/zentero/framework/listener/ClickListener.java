package com.zentero.framework.listener;

import android.view.View;

/**
 * Stand-in for the coin-pay library's click listener.
 */
public abstract class ClickListener implements View.OnClickListener {
}

package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.text.style.ClickableSpan;

/**
 * 文字中可点的一段，点击做什么由子类定
 */
public abstract class LinkSpan extends ClickableSpan {
}

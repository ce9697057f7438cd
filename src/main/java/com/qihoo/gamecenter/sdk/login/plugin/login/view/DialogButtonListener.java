/*
 * Receives the three actions of a two-button dialog: left button, right button and close.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

public interface DialogButtonListener {
	void onLeftButtonClick();

	void onRightButtonClick();

	void onClose();
}

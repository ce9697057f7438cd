package com.zentero.qcoinpay.page;

/**
 * Stand-in for the coin-pay library's page navigator: a page asks it to go back.
 */
public interface PageNavigator {
	void goBack();
}

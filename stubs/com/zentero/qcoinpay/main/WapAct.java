package com.zentero.qcoinpay.main;

/**
 * Stand-in for the coin-pay library's WAP pay screen, handed to a page's script bridge.
 */
public class WapAct {
}

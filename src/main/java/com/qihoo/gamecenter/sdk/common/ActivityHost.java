package com.qihoo.gamecenter.sdk.common;

/**
 * Marks the SDK's container activity and the controls it hosts.
 */
public interface ActivityHost {
}

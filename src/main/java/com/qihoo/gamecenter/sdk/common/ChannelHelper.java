package com.qihoo.gamecenter.sdk.common;

/**
 * ChannelUtil 的另一个名字。
 */
public class ChannelHelper extends ChannelUtil {
}

package com.kys.fish.qihoo.wxapi;

/**
 * The WeChat app answers pay requests here (<package>.wxapi.WXPayEntryActivity); the answer goes to
 * WechatHelper's pay Lua function the same way as in WXEntryActivity.
 */
public class WXPayEntryActivity extends WXEntryActivity {
}

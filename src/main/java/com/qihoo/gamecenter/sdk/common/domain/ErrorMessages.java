/*
 * Maps each network error kind to a user-facing Chinese message, filled once in a static block and
 * read through getMessage.
 */
package com.qihoo.gamecenter.sdk.common.domain;

import java.util.HashMap;

public final class ErrorMessages {

    /**
     * These constants are the keys of messages; a constant added here without a put below makes
     * getMessage return null for it.
     */
    public static enum NetError {
        http_time_out,

        http_time_out_response,

        /**
         * 错误的请求参数
         */
        http_illegal_args,

        /**
         * 网络请求异常
         */
        http_io_exception,

        http_req_success,

        http_req_fail,

        /**
         * ssl exception
         */
        http_ssl_exception,

        http_apn_wap_tips,

        http_server_error,

        http_no_network,

        /** ssl peer */
        http_ssl_peer
    };

    /**
     * 错误信息
     */
    public static final HashMap messages = new HashMap();

    static {
        // Each NetError constant gets exactly one message here.
        messages.put(NetError.http_time_out, "请求超时，请稍后再试...");

        messages.put(NetError.http_time_out_response, "响应超时，请稍后再试...");

        messages.put(NetError.http_illegal_args, "错误的请求参数...");

        messages.put(NetError.http_io_exception, "网络请求异常，请稍后再试...");

        messages.put(NetError.http_req_success, "请求成功");

        messages.put(NetError.http_req_fail, "网络请求超时");

        messages.put(NetError.http_ssl_exception, "ssl exception 连接服务器失败，请正确设置手机日期或稍后重试");
        //http_apn_wap_tips
        messages.put(NetError.http_apn_wap_tips, "wap接入点异常，请切换网络至net接入点");
        //http_server_error
        messages.put(NetError.http_server_error, "服务器处理请求异常");
        //http_no_network
        messages.put(NetError.http_no_network, "网络已断开");

        messages.put(NetError.http_ssl_peer, "ssl peer-安全证书校验未通过，或连接服务器失败");
    }

    /**
     * Returns the message for id, or null for null, since no null key is stored.
     */
    public static String getMessage(NetError id) {
        return (String)messages.get(id);
    }
}

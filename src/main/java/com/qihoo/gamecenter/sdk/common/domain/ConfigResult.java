/*
 * Holds a config fetch outcome: an error code that counts as success only when it is 0, starting
 * at -1, plus a JSON payload string.
 */
package com.qihoo.gamecenter.sdk.common.domain;

/**
 * 配置获取返回结果
 */

public class ConfigResult {

    public int errorCode = -1;
    public String payload;

    public String getPayload() {
        return payload;
    }

    public boolean isSuccess() {
        return errorCode == 0;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }
}

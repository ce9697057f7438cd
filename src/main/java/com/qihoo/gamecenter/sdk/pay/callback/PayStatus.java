package com.qihoo.gamecenter.sdk.pay.callback;

/**
 * Outcome of a pay channel, as handed to PayCallback. The same constants stand under the names
 * PayResultCode and PayApi.PayStatus.
 */
public interface PayStatus {
	int SUCCESS = 0;
	int FAILURE = 1;
	/** 已提交，结果待查 */
	int ONGOING = 2;
	/** 本地错误（网络、参数） */
	int LOCERROR = 3;
	/** 下单失败 */
	int ORDER_FAILURE = 4;
	int TOKEN_INVALID = 4010201;
	int QT_INVALID = 4009911;
}

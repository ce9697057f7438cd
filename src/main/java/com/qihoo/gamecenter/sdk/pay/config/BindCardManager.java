/*
 * Caches the account's bound bank cards and whether the last card query succeeded, all in static
 * fields that any caller shares. queryBindCards and PayConfig.parseConfig both fill the cache
 * through setBindCards and setBindQuerySucc. queryBindCardsWithRetry polls PayStatusTask for an
 * order, calling it again while the status is 11. It turns the final status into a result code for
 * a QueryCallback. When that result counts as a success, it also starts a BindCardsTask reload
 * that refreshes the same cache later.
 */
package com.qihoo.gamecenter.sdk.pay.config;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.http.BaseHttpTask;
import com.qihoo.gamecenter.sdk.pay.paytype.PayModuleLog;
import com.qihoo.gamecenter.sdk.pay.task.BindCardsTask;
import com.qihoo.gamecenter.sdk.pay.task.PayStatusTask;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 本类的功能：绑定银行卡管理
 *
 *
 */
public class BindCardManager {

    /**
     * 该帐号绑定银行卡相关变量
     */
    public static boolean bindQuerySucc = false;
    /**
     * This is shared static state, and it is locked by synchronizing on the list itself. Only
     * clearBindCards, getBindCards and setBindCards take that lock.
     */
    public static LinkedList bindCardList = new LinkedList();// <BankCardInfo>
    public static boolean bindCardsFlag = false;

    /**
     * Clears the success flag before emptying the list, so isBindQuerySucc can't report success
     * while the list is being emptied.
     */
    public static void clearBindCards() {
        bindQuerySucc = false;
        synchronized (bindCardList) {
            bindCardList.clear();
        }
    }

    public static boolean isBindQuerySucc() {
        return bindQuerySucc;
    }

    /**
     * Copies the cached cards into a new list while holding the lock. Callers can iterate or
     * change the copy without holding the lock and without touching the cache.
     */
    public static ArrayList getBindCards() {
        ArrayList list = new ArrayList();
        synchronized (bindCardList) {
            for (Object card : bindCardList) {
                list.add(card);
            }
        }
        return list;
    }

    /**
     * True only when two or more cards are cached. The status-0 branch of queryBindCardsWithRetry
     * uses it to count a payment as bound.
     */
    public static boolean hasMultipleBindCards() {
        return bindCardList.size() > 1;
    }

    /*
     * standard getters and setters
     */

    public static boolean isBindCardsFlag() {
        return bindCardsFlag;
    }

    public static void setBindCardsFlag(boolean bindCardsFlag) {
        BindCardManager.bindCardsFlag = bindCardsFlag;
    }

    /**
     * Clears and refills the list under a single lock, so getBindCards sees either the old
     * contents or the new ones. A null argument leaves the cache empty.
     */
    public static void setBindCards(List cards) {
        synchronized (bindCardList) {
            bindCardList.clear();
            if (null != cards) {
                bindCardList.addAll(cards);
            }
        }
    }

    public static void setBindQuerySucc(boolean sucesss) {
        bindQuerySucc = sucesss;
    }

    /**
     * The query counts as successful only when the transport code is 0, the result is non-null and
     * its error code is 0. On failure the old cards stay cached but the flag becomes false. The
     * caller's callback gets the raw code, msg and result either way.
     */
    public static void queryBindCards(Context context, String qid, String token, String is_following, BaseHttpTask.Callback callback) {
        PayModuleLog.logInfo("CreditConfig", "@CreditConfig: Get bind cards!");
        new BindCardsTask(context, new BaseHttpTask.Callback<BindCardsTask.BindCardsResult>() {
            @Override
            public void onResult(int code, String msg, BindCardsTask.BindCardsResult result) {
                boolean success = (code == 0 && null != result && result.getErrorCode() == 0);
                if (success) {
                    setBindCards(result.getCards());
                }
                setBindQuerySucc(success);
                if (null != callback) {
                    callback.onResult(code, msg, result);
                }
            }
        }).execute(qid, token, is_following);
    }

    public interface QueryCallback {
        void onResult(int code, String msg, PayStatusTask.PayStatusResult result);
    }

    public static void queryBindCardsWithRetry(final Context context, final String qid,
                                               final String orderId, final String accessToken,
                                               final QueryCallback callback) {
        // This one callback object is passed again as `this` for each retry. Because of that,
        // retryCount and mode carry over between attempts instead of starting fresh.
        final BaseHttpTask.Callback<PayStatusTask.PayStatusResult> cb = new BaseHttpTask.Callback<PayStatusTask.PayStatusResult>() {
                private int retryCount = 0;
                private String mode = "0";

                @Override
                public void onResult(int code, String msg, PayStatusTask.PayStatusResult result) {
                    retryCount++;
                    PayModuleLog.logInfo("CreditConfig", "onResult_retryCount" + retryCount);
                    // code 0 with a null result takes the else branch below, the same as a
                    // transport failure.
                    if (code == 0 && null != result) {
                        final boolean bindCard = result.isBound();
                        final int status = result.getStatusCode();
                        final String text = result.getStatusText();
                        if (result.getErrorCode() == 0) {
                            switch (status) {
                                case 0:
                                {
                                    // Example: if the response says the card isn't bound, the
                                    // cache holds 3 cards and credit_reload_multi was 1, the
                                    // result still counts as a success.
                                    final boolean refreshed =
                                            PayConfig.shouldRefreshMultiBind() &&
                                            hasMultipleBindCards();
                                    boolean success = bindCard || refreshed;
                                    handleResult(success, 0, text, result);
                                    break;
                                }
                                case 11:
                                {
                                    // 最多查询 5 次，最后一次使用模式 "1"
                                    if (retryCount < 5) {
                                        // Trace: the first request uses "0". Results 1 to 3 each
                                        // send another "0" request. Result 4 switches to "1" and
                                        // sends once more. Result 5 has retryCount 5 and falls
                                        // through to code 2.
                                        if (retryCount == 4) {
                                            mode = "1";
                                        }
                                        new PayStatusTask(context, this).execute(qid, orderId, mode);
                                        break;
                                    }
                                    handleResult(false, 2, text, result);
                                    break;
                                }
                                // Status 22 ends polling with code 2, but it can still succeed and
                                // start the reload when the card is bound.
                                case 22:
                                    handleResult(bindCard, 2, text, result);
                                    break;
                                default:
                                    handleResult(bindCard, 1, text, result);
                                    break;
                            }
                        } else {
                            handleResult(false, 2, text, result);
                        }
                    } else {
                        // On a transport failure the caller gets the task's msg rather than the
                        // status text, and result may be null here.
                        handleResult(false, 2, msg, result);
                    }
                }

                private void handleResult(boolean success, int status, String text,
                                          PayStatusTask.PayStatusResult result) {
                    // On success a card reload is started with accessToken and "pay_reload", and the
                    // caller is notified without waiting for it. The cached list may still be the
                    // old one when the callback runs.
                    if (success) {
                        BaseHttpTask.Callback<BindCardsTask.BindCardsResult> updateCb = new BaseHttpTask.Callback<BindCardsTask.BindCardsResult>() {
                            @Override
                            public void onResult(int code, String msg, BindCardsTask.BindCardsResult result) {
                                boolean success =
                                        (code == 0 && null != result && result.getErrorCode() == 0);
                                if (success) {
                                    setBindCards(result.getCards());
                                }
                                setBindQuerySucc(success);
                            }
                        };
                        // Uses the access token and the "pay_reload" flag, while queryBindCards
                        // passes the caller's token and is_following value.
                        new BindCardsTask(context, updateCb).execute(qid, accessToken, "pay_reload");
                        notifyResult(status, text, result);
                    } else {
                        notifyResult(status, text, result);
                    }
                }

                private void notifyResult(int status, String text, PayStatusTask.PayStatusResult result) {
                    if (null != callback) {
                        callback.onResult(status, text, result);
                    }
                }
        };
        new PayStatusTask(context, cb).execute(qid, orderId, "0");
    }
}

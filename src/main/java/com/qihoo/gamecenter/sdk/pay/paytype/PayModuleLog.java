/*
 * Thin logging wrapper for the pay module: each log method forwards its format string and
 * arguments to DebugFlags under the fixed tag "PayModule.", and initLogger passes the context and
 * debug setting to DebugFlags.init.
 */
package com.qihoo.gamecenter.sdk.pay.paytype;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.DebugFlags;

public class PayModuleLog {

    public static void logInfo(String format, Object... args) {
        DebugFlags.info("PayModule.", format, args);
    }

    public static void logDebug(String format, Object... args) {
        DebugFlags.debug("PayModule.", format, args);
    }

    public static void logError(String format, Object... args) {
        DebugFlags.error("PayModule.", format, args);
    }

    /**
     * Short alias for logDebug; error below does the same for logError.
     */
    public static void debug(String format, Object... args) {
        logDebug(format, args);
    }

    public static void error(String format, Object... args) {
        logError(format, args);
    }

    public static void initLogger(final Context context, final String debug) {
        DebugFlags.init(context, debug);
    }
}

/*
 * Forwards to android.util.Log at the matching level, but only while the static debug flag is set.
 */
package wu.sdk.internal;

import android.util.Log;

/**
 * SDK日志，debug为true时输出。
 */
public class Logger {

    /**
     * It starts false, so nothing is logged, including HttpUtil's errors, until a caller sets it.
     */
    public static boolean debug = false;

    public static void i(String tag, String msg) {
        if (debug) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (debug) {
            Log.e(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (debug) {
            Log.w(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (debug) {
            Log.v(tag, msg);
        }
    }
}

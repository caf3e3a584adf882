/*
 * Thin wrappers over android.util.Log: some take a tag, the others use the fixed "hongyan" tag,
 * and d and log both write at debug level.
 */
package com.zenvidor.hongyan.android.log;

import android.util.Log;

/**
 * The app's logger.
 */
public class AppLog {

    private static final String TAG = "hongyan";

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into the text "null", which Log would not accept.
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    /**
     * Logs msg with the milliseconds since start.
     */
    public static void logDuration(String tag, String msg, long start) {
        // A start taken 250 ms earlier logs as "msg 250ms".
        Log.d(tag, msg + " " + (System.currentTimeMillis() - start) + "ms");
    }
}

/*
 * Thin wrapper over android.util.Log that writes every line under one shared static tag, "sdk"
 * until init replaces it; the message-only forms pass the text through String.valueOf, so a null
 * message logs as "null" instead of failing.
 */
package com.landaRen.support.utils;

import android.util.Log;

public class LogUtils {
    private static String TAG = "sdk";

    /**
     * Sets the tag every later line is logged under.
     */
    public static void init(String tag) {
        TAG = tag;
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void w(Throwable t) {
        Log.w(TAG, t);
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }
}

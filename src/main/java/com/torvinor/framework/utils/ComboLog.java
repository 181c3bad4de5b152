/*
 * Thin wrappers over Android's Log that write every message under the single tag "combo", at
 * debug, info, warning or error level, with an optional Throwable for warnings and errors.
 */
package com.torvinor.framework.utils;

import android.util.Log;

public class ComboLog {
    private static final String TAG = "combo";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void w(String msg, Throwable t) {
        Log.w(TAG, msg, t);
    }

    /**
     * Logs only the throwable, with no message text.
     */
    public static void w(Throwable t) {
        Log.w(TAG, t);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }
}

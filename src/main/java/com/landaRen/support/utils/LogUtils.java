package com.landaRen.support.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "sdk";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}

/*
 * Reads and writes single values in private SharedPreferences files. The two forms that take
 * spName pick the file; every other method uses the fixed SP_NAME file. Each write goes through
 * apply(), which updates the in-memory copy at once and writes to disk in the background, so a
 * read straight after a save already sees the new value.
 */
package com.landaRen.support.utils;

import android.content.Context;

/**
 * Small values kept in the app's SharedPreferences.
 */
public class PreferenceTools {
    public static String getString(Context context, String spName, String key) {
        // A missing key gives "" rather than null, so callers cannot tell an absent value from a
        // saved empty string.
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void saveString(Context context, String spName, String key, String value) {
        context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /** The SDK's own preference file, for the forms without a file name. */
    private static final String SP_NAME = "mdk_sdk_preference";

    public static String getString(Context context, String key) {
        return getString(context, SP_NAME, key);
    }

    public static void saveString(Context context, String key, String value) {
        saveString(context, SP_NAME, key, value);
    }

    /**
     * Once the key is removed, getString(context, key) gives "" again.
     */
    public static void removeString(Context context, String key) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().remove(key).apply();
    }

    /** False when never saved. */
    public static boolean getBoolean(Context context, String key) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    /** -1 when never saved. */
    public static int getInt(Context context, String key) {
        // With -1 as the default, a saved -1 looks the same as a value that was never saved.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getInt(key, -1);
    }

    public static void saveInt(Context context, String key, int value) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}

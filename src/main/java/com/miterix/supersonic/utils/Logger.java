package com.miterix.supersonic.utils;

import android.util.Log;

/**
 * Debug log of the app. The message comes first and the tag second; DEBUG switches the debug
 * lines off, errors are always logged.
 */
public class Logger {
    public static boolean DEBUG = true;

    private static final String DEFAULT_TAG = "SuperSonic";

    public static void d(String msg) {
        d(msg, DEFAULT_TAG);
    }

    public static void d(String msg, String tag) {
        if (DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg, String tag) {
        Log.e(tag, String.valueOf(msg));
    }
}

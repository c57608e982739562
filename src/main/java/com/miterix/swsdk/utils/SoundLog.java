/*
 * Thin wrappers over android.util.Log at info and error level; String.valueOf logs a null message
 * as the text "null" instead of failing.
 */
package com.miterix.swsdk.utils;

import android.util.Log;

public final class SoundLog {

    private SoundLog() {
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }
}

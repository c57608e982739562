package com.miterix.ui.oifisdk.utils;

import android.util.Log;

/**
 * Debug logger of the SDK. The message comes first and the tag second, the reverse of
 * {@link Log}.
 */
public class Logger {

    private static final String DEFAULT_TAG = "OifiUiSDK";

    public static void d(String msg) {
        d(msg, DEFAULT_TAG);
    }

    public static void d(String msg, String tag) {
        Log.d(tag == null ? DEFAULT_TAG : tag, String.valueOf(msg));
    }
}

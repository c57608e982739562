package com.miterix.supersonic.utils;

import android.os.SystemClock;

/**
 * Tells a repeated click apart: a click within the interval since the last accepted one is a
 * double click and is not accepted.
 */
public class NoDoubleClickUtils {
    private static final long DEFAULT_INTERVAL = 1000;

    /**
     * Time of the last accepted click; -1 before the first one.
     */
    private static long sLastClickTime = -1;

    public static boolean isDoubleClick() {
        return isDoubleClick(DEFAULT_INTERVAL);
    }

    public static synchronized boolean isDoubleClick(long ms) {
        long now = SystemClock.elapsedRealtime();
        if (sLastClickTime >= 0 && now - sLastClickTime < ms) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }
}

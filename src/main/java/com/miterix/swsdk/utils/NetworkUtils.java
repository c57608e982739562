package com.miterix.swsdk.utils;

/**
 * Relay settings set by SoundSdk.transfer: mode 0 off, 1 BLE, 2 Wi-Fi Direct, 3 both; trans is
 * the hop limit and last the lifetime of a frame in seconds.
 */
public final class NetworkUtils {
    /**
     * An identical payload is relayed again only after this many milliseconds.
     */
    private static final long RELAY_INTERVAL = 10000;

    private static volatile int relayMode;
    private static volatile int relayTrans;
    private static volatile int relayLast;

    private NetworkUtils() {
    }

    public static void setRelay(int mode, int trans, int last) {
        relayMode = mode;
        relayTrans = trans;
        relayLast = last;
    }

    public static int getRelayMode() {
        return relayMode;
    }

    public static int getRelayTrans() {
        return relayTrans;
    }

    public static int getRelayLast() {
        return relayLast;
    }

    public static long getRelayInterval() {
        return RELAY_INTERVAL;
    }

    /**
     * The network the relay uses, which is its mode: 1 or 3 means BLE is in use.
     */
    public static int getNetworkType() {
        return relayMode;
    }

    /**
     * Drops the volatile "__soundbusts__" part of a file URL (and the '?' or '&' before it) so the
     * same file compares equal: "http://h/a.png?__soundbusts__=12" gives "http://h/a.png". Never
     * null.
     */
    public static String normalizeFile(String file) {
        if (file == null) {
            return "";
        }
        int index = file.indexOf("__soundbusts__");
        if (index >= 0) {
            file = file.substring(0, index);
        }
        while (file.endsWith("?") || file.endsWith("&")) {
            file = file.substring(0, file.length() - 1);
        }
        return file;
    }
}

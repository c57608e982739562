/*
 * Static helpers over one private SharedPreferences file named "supersonic_sp", fetched through
 * CommonUtils.getContext() on every call. The public put and clear methods use commit, which
 * writes synchronously on the calling thread. The private setSPInt used for the server mode uses
 * apply, which returns at once and writes in the background.
 */
package com.miterix.supersonic.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {

    private static SharedPreferences getSp() {
        return CommonUtils.getContext().getSharedPreferences(
                "supersonic_sp", Context.MODE_PRIVATE);
    }

    public static boolean getSPBoolean(String key, boolean defValue) {
        return getSp().getBoolean(key, defValue);
    }

    public static void putSPBoolean(String key, boolean value) {
        getSp().edit().putBoolean(key, value).commit();
    }

    public static String getSPString(String key, String defValue) {
        return getSp().getString(key, defValue);
    }

    public static void putSPString(String key, String value) {
        getSp().edit().putString(key, value).commit();
    }

    public static int getSPInt(String key, int defValue) {
        return getSp().getInt(key, defValue);
    }

    public static void putSPInt(String key, int value) {
        getSp().edit().putInt(key, value).commit();
    }

    public static long getSPLong(String key, long defValue) {
        return getSp().getLong(key, defValue);
    }

    public static void putSPLong(String key, long value) {
        getSp().edit().putLong(key, value).commit();
    }

    public static void clearSPFromKey(String key) {
        getSp().edit().remove(key).commit();
    }

    public static void clearAllSP() {
        getSp().edit().clear().commit();
    }

    /**
     * Key for the stored server mode; a missing value reads back as -1.
     */
    private static final String SERVER_MODE = "SERVER_MODE";

    public static void setServerMode(int mode) {
        setSPInt(SERVER_MODE, mode);
    }

    public static void setServerModeIfNotExist(int mode) {
        // Writes only when no positive mode is stored and the new mode is 1, 2 or 3. Stored 2 with
        // new 3 stays 2; nothing stored with new 4 stays unset; nothing stored with new 1 stores
        // 1.
        int storedMode = getInt(SERVER_MODE, -1);
        if (storedMode <= 0 && mode >= 1 && mode <= 3) {
            setSPInt(SERVER_MODE, mode);
        }
    }

    private static void setSPInt(String spKey, int value) {
        getSp().edit().putInt(spKey, value).apply();
    }

    private static int getInt(String spKey, int defValue) {
        return getSp().getInt(spKey, defValue);
    }

}

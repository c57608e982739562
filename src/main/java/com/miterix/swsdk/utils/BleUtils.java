package com.miterix.swsdk.utils;

import android.bluetooth.BluetoothAdapter;
import android.os.Build;
import android.text.TextUtils;

import com.miterix.swsdk.SoundSdk;

import java.util.zip.CRC32;

public final class BleUtils {

    private BleUtils() {
    }

    /**
     * BLE scanning and advertising need API 21 and a Bluetooth adapter.
     */
    public static boolean isBleSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && BluetoothAdapter.getDefaultAdapter() != null;
    }

    /**
     * Null or unparsable text gives 0.
     */
    public static long parseLong(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Null or unparsable text gives 0.
     */
    public static int parseInt(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Only frames sent under this app's pid are accepted.
     */
    public static boolean isValidAppId(String appId) {
        return !TextUtils.isEmpty(appId) && appId.equals(SoundSdk.params.getPid());
    }

    /**
     * CRC32 of the bytes; ByteUtils.toBytes turns it into the 8 header bytes.
     */
    public static long checksum(byte[] bytes) {
        CRC32 crc = new CRC32();
        if (bytes != null) {
            crc.update(bytes);
        }
        return crc.getValue();
    }
}

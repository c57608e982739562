package com.miterix.swsdk.utils;

/**
 * Big-endian conversions shared by the BLE sender (BleService) and receiver (GattServiceHelper).
 */
public final class ByteUtils {

    private ByteUtils() {
    }

    /**
     * The low byteCount bytes of value, most significant first: (300, 2) gives {0x01, 0x2c}.
     */
    public static byte[] intToBytes(int value, int byteCount) {
        byte[] bytes = new byte[byteCount];
        for (int i = byteCount - 1; i >= 0; i--) {
            bytes[i] = (byte) value;
            value >>>= 8;
        }
        return bytes;
    }

    /**
     * The 8 bytes of value, most significant first.
     */
    public static byte[] toBytes(long value) {
        byte[] bytes = new byte[8];
        for (int i = 7; i >= 0; i--) {
            bytes[i] = (byte) value;
            value >>>= 8;
        }
        return bytes;
    }

    /**
     * Reads count bytes from offset as an unsigned big-endian number; the reverse of intToBytes.
     */
    public static int toInt(byte[] bytes, int offset, int count) {
        int value = 0;
        for (int i = 0; i < count; i++) {
            value = (value << 8) | (bytes[offset + i] & 0xff);
        }
        return value;
    }
}

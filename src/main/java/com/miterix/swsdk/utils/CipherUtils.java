package com.miterix.swsdk.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.miterix.swsdk.SoundSdk;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 with a 16-character key. The Wi-Fi Direct relay sends its ciphertext as Base64 (no
 * padding, no wrap) TXT values under the Wi-Fi relay key; the BLE relay sends raw ciphertext under
 * the BLE relay key. Both keys are settings in SoundSdk.params.
 */
public final class CipherUtils {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private CipherUtils() {
    }

    /**
     * Null on error.
     */
    public static byte[] encrypt(byte[] plain, String key) {
        return run(Cipher.ENCRYPT_MODE, plain, key);
    }

    /**
     * Null on error.
     */
    public static byte[] decrypt(byte[] encrypted, String key) {
        return run(Cipher.DECRYPT_MODE, encrypted, key);
    }

    /**
     * Decodes the Base64 text of the Wi-Fi relay and decrypts it with the Wi-Fi relay key; null on
     * empty input or error.
     */
    public static String decrypt(String base64) {
        if (TextUtils.isEmpty(base64)) {
            return null;
        }
        try {
            byte[] plain = decrypt(Base64.decode(base64, Base64.NO_PADDING | Base64.NO_WRAP), SoundSdk.params.getWifiRelayKey());
            return plain == null ? null : new String(plain, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            SoundLog.error("CipherUtils", "decrypt: bad base64", e);
            return null;
        }
    }

    private static byte[] run(int mode, byte[] input, String key) {
        if (input == null || key == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return cipher.doFinal(input);
        } catch (Exception e) {
            SoundLog.error("CipherUtils", "cipher failed", e);
            return null;
        }
    }
}

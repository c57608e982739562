/*
 * Produces a device identifier and stores it so later calls return the same value. getDeviceId
 * first tries the saved file. If that yields nothing, it joins the Android ID with the colon-free
 * MAC address, using a random UUID only when both are empty, then hashes the result with MD5 into
 * lowercase hex and writes it back. readDeviceID and saveDeviceID share one file location, chosen
 * by getDeviceIdFile from the external storage state.
 */
package com.miterix.ui.oifisdk.utils;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.miterix.ui.oifisdk.OifiUiSDK;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.util.UUID;

public class OifiuiDeviceIdGetter {

    private static final String DEVICES_FILE_NAME = "SoundNet.DEVICES";
    private static final String DEVICE_ID_DIR = ".system/cache/devices";

    public static String getDeviceId(Context context) {
        String savedId = readDeviceID(context);
        // The stored text is returned unchanged, so a previously saved ID wins over recomputing. A
        // missing file makes readDeviceID return null, and the method falls through to build a new
        // one.
        if (!TextUtils.isEmpty(savedId)) return savedId;
        String deviceId;
        try {
            deviceId = getAndroidId();
        } catch (Exception e) {
            // A failure here drops only the Android ID part; the MAC part can still supply input
            // to the hash.
            e.printStackTrace();
            deviceId = "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(deviceId);
        String macID;
        try {
            // Colons are removed so the input is plain hex, e.g. "0A:1B:2C" becomes "0A1B2C". Any
            // exception from getLocalMac leaves this part empty.
            macID = getLocalMac().replace(":","");
        } catch (Exception e) {
            macID = "";
        }
        sb.append(macID);
        if (sb.length() <= 0) {
            // The random value is used only when both parts are empty. It is saved below like any
            // other ID, so it is reused while the file exists.
            String randomID = UUID.randomUUID().toString();
            randomID = randomID.replace("-","");
            sb.append(randomID);
        }
        // MD5 yields 16 bytes, so the ID is 32 lowercase hex characters whatever the input length.
        deviceId = getMD5(sb.toString(), false);

        if (sb.length() > 0) {
            saveDeviceID(deviceId, context);
        }

        return deviceId;
    }

    /**
     *  从存储中读取已保存的设备ID
     */
    public static String readDeviceID(Context context) {
        if (context == null) {
            return null;
        }

        File deviceIdFile = getDeviceIdFile(context);
        StringBuilder sb = new StringBuilder();
        try {
            // FileNotFoundException is an IOException, so a run with no saved file ends in the
            // catch and returns null.
            FileInputStream fis = new FileInputStream(deviceIdFile);
            InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(isr);
            int ch;
            while ((ch = bufferedReader.read()) > -1) {
                sb.append((char)ch);
            }
            bufferedReader.close();
            isr.close();
            fis.close();
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    private static String getAndroidId() {
        // The Android ID is read through the SDK's stored Application rather than the caller's
        // context. With no application set, this part is empty.
        Application context = OifiUiSDK.getContext();
        if (context == null) {
            return "";
        }

        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    private static String getLocalMac() {
        NetworkInterface networkInterface;
        StringBuilder sb = new StringBuilder();
        try {
            // eth1 is checked before wlan0. If neither interface exists, the MAC part is empty.
            networkInterface = NetworkInterface.getByName("eth1");
            if(networkInterface == null){
                networkInterface = NetworkInterface.getByName("wlan0");
            }

            if (networkInterface == null) {
                return "";
            }

            byte[] addr = networkInterface.getHardwareAddress();
            for (byte b : addr) {
                // Each byte becomes two uppercase hex digits and a colon, e.g. bytes 0x0A, 0x1B
                // give "0A:1B:". The trailing colon is removed below.
                sb.append(String.format("%02X:", b));
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
        } catch (SocketException e) {
            e.printStackTrace();
            return "";
        }
        return sb.toString();
    }

    public static void saveDeviceID(String deviceID, Context context) {
        if (context == null) {
            return ;
        }

        File deviceIdFile = getDeviceIdFile(context);

        try {
            // Opening the stream replaces any earlier content, so the file holds only the latest
            // ID.
            FileOutputStream fos = new FileOutputStream(deviceIdFile);
            OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
            osw.write(deviceID);
            osw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    // MD5摘要
    public static String getMD5(String val, boolean upperCase) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input is hashed in that
            // encoding.
            byte[] byteArray = md5.digest(val.getBytes());
            return bytesToHex(byteArray, upperCase);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    // 字节数组转换为十六进制字符串
    public static String bytesToHex(byte[] bytes, boolean upperCase) {
        StringBuilder md5StrBuff = new StringBuilder();
        for(int i = 0; i < bytes.length; i++) {
            // Java bytes are signed; adding 256 maps e.g. -1 to 255, which prints as "ff".
            int value = bytes[i];
            // 转为无符号值
            if (value < 0) {
                value += 256;
            }
            // Integer.toHexString drops leading zeros, so values below 16 get a "0" prefix, e.g.
            // 10 becomes "0a" rather than "a".
            if (value < 16) {
                md5StrBuff.append("0");
            }
            md5StrBuff.append(Integer.toHexString(value));
        }
        if (upperCase) {
            return md5StrBuff.toString().toUpperCase();
        } else {
            return md5StrBuff.toString().toLowerCase();
        }
    }

    private static File getDeviceIdFile(Context context) {
        if (context == null) {
            return null;
        }

        File deviceIdFile;

        // When external storage is mounted the file lives there; otherwise it goes under
        // getFilesDir(). Both locations use the same relative directory and file name.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File cacheDir = new File(Environment.getExternalStorageDirectory(), DEVICE_ID_DIR);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            deviceIdFile =  new File(cacheDir, DEVICES_FILE_NAME);
        } else {
            File cacheDir = new File(context.getFilesDir(), DEVICE_ID_DIR);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            deviceIdFile = new File(cacheDir,DEVICES_FILE_NAME );
        }

        return deviceIdFile;
    }
}

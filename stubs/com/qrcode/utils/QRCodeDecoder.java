/*
 * Stand-in for the QR library's picture decoder (com.qrcode.utils.QRCodeDecoder): decoding is handed to
 * zxing core (RGBLuminanceSource + HybridBinarizer + QRCodeReader).
 */
package com.qrcode.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.RGBLuminanceSource;

import java.util.EnumMap;
import java.util.Map;

public final class QRCodeDecoder {
    /** Pictures are read at most about this many pixels on their longer side. */
    private static final int MAX_SIDE = 1200;

    private static final Map<DecodeHintType, Object> HINTS = new EnumMap<>(DecodeHintType.class);

    static {
        HINTS.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        HINTS.put(DecodeHintType.CHARACTER_SET, "UTF-8");
    }

    private QRCodeDecoder() {
    }

    /**
     * Decodes the QR code in a picture file. Runs on the caller's thread.
     *
     * @return the code's text, or null when the file is missing, unreadable or holds no code
     */
    public static String syncDecodeQRCode(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        Result result = decode(bitmap);
        return result == null ? null : result.getText();
    }

    /**
     * Decodes the QR code in a bitmap with zxing.
     *
     * @return zxing's result, or null when the bitmap holds no readable code
     */
    public static Result decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            return new QRCodeReader().decode(binaryBitmap, HINTS);
        } catch (ReaderException e) {
            return null;
        }
    }
}

/*
 * Stand-in for the QR library's capture handler (com.qrcode.CaptureHandler): a device stand-in. On the
 * main looper it takes a frame from the stand-in camera (com.zbar.lib.CameraManager) every
 * FRAME_INTERVAL ms while the camera is open, hands it to zxing (QRCodeDecoder.decode) and reports the
 * first code found with OnParseQrCodeListener.onParse. It then waits for R.id.restart_preview before
 * decoding again; quitSynchronously stops it.
 */
package com.qrcode;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.miterix.supersonic.R;
import com.qrcode.utils.QRCodeDecoder;
import com.qrcode.view.QrCodePreView;
import com.zbar.lib.CameraManager;

public final class CaptureHandler extends Handler {
    /** Message that decodes the next frame (R ids are never this small). */
    private static final int MSG_DECODE = 1;
    private static final long FRAME_INTERVAL = 200;

    private final OnParseQrCodeListener mListener;
    /** False after a code was found, until R.id.restart_preview. */
    private boolean mDecoding;
    private boolean mQuit;

    /**
     * Starts decoding the preview of the camera that qrCodePreView opened.
     */
    public CaptureHandler(QrCodePreView qrCodePreView, OnParseQrCodeListener listener) {
        super(Looper.getMainLooper());
        mListener = listener;
        restartDecoding();
    }

    @Override
    public void handleMessage(Message msg) {
        if (mQuit) {
            return;
        }
        if (msg.what == R.id.restart_preview) {
            restartDecoding();
        } else if (msg.what == MSG_DECODE) {
            decodeFrame();
        }
    }

    private void restartDecoding() {
        removeMessages(MSG_DECODE);
        mDecoding = true;
        sendEmptyMessage(MSG_DECODE);
    }

    private void decodeFrame() {
        if (!mDecoding) {
            return;
        }
        CameraManager camera = CameraManager.get();
        Bitmap frame = camera == null ? null : camera.takeFrame();
        Result result = frame == null ? null : QRCodeDecoder.decode(frame);
        if (result == null) {
            sendEmptyMessageDelayed(MSG_DECODE, FRAME_INTERVAL);
            return;
        }
        mDecoding = false;
        Object level = result.getResultMetadata() == null ? null
                : result.getResultMetadata().get(ResultMetadataType.ERROR_CORRECTION_LEVEL);
        mListener.onParse(result.getText(), level == null ? null : level.toString());
    }

    /**
     * Stops decoding; no result is reported after this returns.
     */
    public void quitSynchronously() {
        mQuit = true;
        removeMessages(MSG_DECODE);
        removeMessages(R.id.restart_preview);
    }
}

/*
 * Stand-in for the QR library's camera driver (com.zbar.lib.CameraManager): a device stand-in. There is
 * no camera; its "lens" is a picture that a run or a test puts in front of it with setScene(Bitmap).
 * While the driver is open every frame is that picture, cropped to its centre by the zoom. Flash and
 * zoom are kept as the camera's state. Decoding the frames is com.qrcode.CaptureHandler's work (zxing).
 */
package com.zbar.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.SurfaceHolder;

public final class CameraManager {
    /** Zoom steps above 0; the top step magnifies MAX_ZOOM_RATIO times. */
    private static final int MAX_ZOOM = 30;
    private static final float MAX_ZOOM_RATIO = 4f;

    private static CameraManager sCameraManager;

    private Bitmap mScene;
    /** The scene as cropped by the zoom; built again after the scene or the zoom changes. */
    private Bitmap mFrame;
    private boolean mOpen;
    private boolean mFlash;
    private int mZoom;

    private CameraManager() {
    }

    /**
     * Sets up the one camera manager; later calls keep it (and the picture in front of it).
     */
    public static synchronized void init(Context context) {
        if (sCameraManager == null) {
            sCameraManager = new CameraManager();
        }
    }

    /**
     * The camera manager, or null before init.
     */
    public static synchronized CameraManager get() {
        return sCameraManager;
    }

    /**
     * Opens the camera with its preview on the given surface: frames flow from now on.
     */
    public synchronized void openDriver(SurfaceHolder holder) {
        mOpen = true;
    }

    /**
     * Releases the camera: no more frames until it is opened again.
     */
    public synchronized void closeDriver() {
        mOpen = false;
    }

    public synchronized boolean isOpen() {
        return mOpen;
    }

    /**
     * Puts a picture in front of the lens (null takes it away).
     */
    public synchronized void setScene(Bitmap scene) {
        mScene = scene;
        mFrame = null;
    }

    /**
     * The frame the camera sees now, or null while it is closed or nothing is in front of it.
     */
    public synchronized Bitmap takeFrame() {
        if (!mOpen || mScene == null) {
            return null;
        }
        if (mFrame == null) {
            if (mZoom == 0) {
                mFrame = mScene;
            } else {
                float ratio = 1f + (MAX_ZOOM_RATIO - 1f) * mZoom / MAX_ZOOM;
                int width = Math.max(1, Math.round(mScene.getWidth() / ratio));
                int height = Math.max(1, Math.round(mScene.getHeight() / ratio));
                mFrame = Bitmap.createBitmap(mScene, (mScene.getWidth() - width) / 2,
                        (mScene.getHeight() - height) / 2, width, height);
            }
        }
        return mFrame;
    }

    public synchronized boolean getFlash() {
        return mFlash;
    }

    public synchronized void setFlash(boolean on) {
        mFlash = on;
    }

    public synchronized int getZoom() {
        return mZoom;
    }

    /**
     * Sets the zoom step, kept within 0..getMaxZoom().
     */
    public synchronized void setZoom(int zoom) {
        zoom = Math.max(0, Math.min(zoom, MAX_ZOOM));
        if (zoom != mZoom) {
            mZoom = zoom;
            mFrame = null;
        }
    }

    public int getMaxZoom() {
        return MAX_ZOOM;
    }
}

package com.miterix.supersonic.utils;

import android.view.ScaleGestureDetector;

import com.zbar.lib.CameraManager;

/**
 * Pinch zoom for the scan pages: a pinch changes the camera zoom from the step it had when the
 * pinch began. Spreading the fingers to twice their distance adds the whole zoom range; pinching
 * them in zooms out.
 */
public class CameraScaleUtils implements ScaleGestureDetector.OnScaleGestureListener {
    private final CameraManager mCameraManager;
    private int mStartZoom;
    private float mScale;

    public CameraScaleUtils(CameraManager cameraManager) {
        mCameraManager = cameraManager;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        mStartZoom = mCameraManager.getZoom();
        mScale = 1f;
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        mScale *= detector.getScaleFactor();
        mCameraManager.setZoom(mStartZoom + Math.round((mScale - 1f) * mCameraManager.getMaxZoom()));
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }
}

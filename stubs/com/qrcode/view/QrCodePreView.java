/*
 * Stand-in for the QR library's scanner view (com.qrcode.view.QrCodePreView): a device stand-in. It is a
 * SurfaceView whose holder it hands out; initCamera opens the stand-in camera
 * (com.zbar.lib.CameraManager). It shows what the camera sees (the picture put in front of it), the
 * scan frame, and a scan line that crosses the frame in the anim time.
 */
package com.qrcode.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zbar.lib.CameraManager;

public class QrCodePreView extends SurfaceView {
    /** Scan frame types: a square frame (the default) or a wide one. */
    public static final int FRAME_SQUARE = 0;
    public static final int FRAME_WIDE = 1;

    private static final int DEFAULT_ANIM_TIME = 2000;

    private int mScanFrameType = FRAME_SQUARE;
    private int mAnimTime = DEFAULT_ANIM_TIME;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Rect mSrc = new Rect();
    private final Rect mDst = new Rect();
    private final Rect mFrameRect = new Rect();

    public QrCodePreView(Context context) {
        this(context, null);
    }

    public QrCodePreView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QrCodePreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    public SurfaceHolder getSurfaceHolder() {
        return getHolder();
    }

    /**
     * Opens the camera with its preview on the holder.
     */
    public void initCamera(SurfaceHolder surfaceHolder) {
        CameraManager.init(getContext());
        CameraManager.get().openDriver(surfaceHolder);
        invalidate();
    }

    public void setScanFrameType(int scanFrameType) {
        mScanFrameType = scanFrameType;
        invalidate();
    }

    /**
     * @param animTime milliseconds the scan line takes to cross the frame
     */
    public void setAnimTime(int animTime) {
        mAnimTime = animTime;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        canvas.drawColor(Color.BLACK);
        CameraManager camera = CameraManager.get();
        if (camera == null || !camera.isOpen()) {
            return;
        }
        // The preview fills the view, cropped to keep its proportions.
        Bitmap frame = camera.takeFrame();
        if (frame != null) {
            float scale = Math.max((float) width / frame.getWidth(), (float) height / frame.getHeight());
            int srcWidth = Math.round(width / scale);
            int srcHeight = Math.round(height / scale);
            mSrc.set((frame.getWidth() - srcWidth) / 2, (frame.getHeight() - srcHeight) / 2,
                    (frame.getWidth() + srcWidth) / 2, (frame.getHeight() + srcHeight) / 2);
            mDst.set(0, 0, width, height);
            canvas.drawBitmap(frame, mSrc, mDst, mPaint);
        }

        int side = Math.min(width, height) * 2 / 3;
        int frameWidth = mScanFrameType == FRAME_SQUARE ? side : width * 4 / 5;
        int frameHeight = mScanFrameType == FRAME_SQUARE ? side : side / 2;
        mFrameRect.set((width - frameWidth) / 2, (height - frameHeight) / 2,
                (width + frameWidth) / 2, (height + frameHeight) / 2);

        // Dim everything outside the frame.
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0x60000000);
        canvas.drawRect(0, 0, width, mFrameRect.top, mPaint);
        canvas.drawRect(0, mFrameRect.bottom, width, height, mPaint);
        canvas.drawRect(0, mFrameRect.top, mFrameRect.left, mFrameRect.bottom, mPaint);
        canvas.drawRect(mFrameRect.right, mFrameRect.top, width, mFrameRect.bottom, mPaint);

        // Frame border and the scan line.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mPaint.setColor(Color.WHITE);
        canvas.drawRect(mFrameRect, mPaint);
        mPaint.setColor(Color.GREEN);
        long animTime = Math.max(1, mAnimTime);
        float progress = (SystemClock.uptimeMillis() % animTime) / (float) animTime;
        float lineY = mFrameRect.top + progress * mFrameRect.height();
        canvas.drawLine(mFrameRect.left, lineY, mFrameRect.right, lineY, mPaint);
        postInvalidateOnAnimation();
    }
}

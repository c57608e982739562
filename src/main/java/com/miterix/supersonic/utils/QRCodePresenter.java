/*
 * Drives a camera QR scanning screen and routes each decoded text to an action. startCamera posts
 * a permission check 200 ms later. A camera grant registers this object as the preview's surface
 * callback, opens the camera and creates the CaptureHandler. Each decode comes back through
 * onParse, which vibrates, hands the text to doResult and asks the handler to restart the preview
 * one second later so scanning goes on. stopCamera undoes all of this: it cancels the pending
 * check, quits the handler, closes the camera driver and closes any open dialog. analysisAblum
 * decodes an image from a Uri off the main thread and sends the result through doResult too.
 */
package com.miterix.supersonic.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.qrcode.CaptureHandler;
import com.qrcode.OnParseQrCodeListener;
import com.qrcode.utils.QRCodeDecoder;
import com.qrcode.view.QrCodePreView;
import com.miterix.supersonic.R;
import com.miterix.supersonic.activity.MainActivity;
import com.miterix.supersonic.activity.WebViewActivity;
import com.tbruyelle.rxpermissions2.Permission;
import com.tendcloud.tenddata.TCAgent;
import com.zbar.lib.CameraManager;

public class QRCodePresenter implements SurfaceHolder.Callback, OnParseQrCodeListener {
    private static final String TAG = "QRCodePresenter";

    /**
     * 指定使用哪个Activity
     */
    private Activity mContext;

    /**
     * Handler scan result
     */
    private CaptureHandler mCaptureHandler;
    private QrCodePreView mQrCodePreView;
    /**
     * True once this object is added as the preview's surface callback; surfaceDestroyed clears
     * it, so the next camera grant adds the callback again.
     */
    private boolean hasSurface;
    private Dialog mTipDialog;
    private AlertDialog mRefusePermDialog;
    // 重新开始预览扫描
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mCaptureHandler.sendEmptyMessage(R.id.restart_preview);
        }
    };

    private Handler mHandler = new Handler();
    /**
     * Posted by startCamera and removed by stopCamera, so a stop within the 200 ms delay skips the
     * permission check entirely.
     */
    private Runnable checkPermissionRunnable = new Runnable() {
        @Override
        public void run() {
            checkPermission();
        }
    };

    private boolean mIsFromShake = false;//标记是否从摇晃进入

    public QRCodePresenter(Activity activity, QrCodePreView qrCodePreView, boolean isFromShake) {
        // Sets up the CameraManager singleton before any other call; stopCamera relies on
        // CameraManager.get() being ready.
        CameraManager.init(activity);
        this.mContext = activity;
        this.mQrCodePreView = qrCodePreView;
        this.mIsFromShake = isFromShake;
    }

    public void checkPermission() {
        // Asks for four permissions, but only the camera grant starts scanning. The other grants,
        // and every cancel, are ignored here.
        MyPermissionChecker checker = new MyPermissionChecker(mContext,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        checker.setCallBack(new MyPermissionChecker.PermissionCallBack() {
            @Override
            public void onPermissionOk(Permission permission) {
                // The permission name is compared ignoring case, and a null permission is skipped.
                if (permission != null && permission.name.equalsIgnoreCase(Manifest.permission.CAMERA)) {
                    Logger.d("onPermissionOk " + hasSurface, TAG);
                    if (!hasSurface) {
                        mQrCodePreView.getSurfaceHolder().addCallback(QRCodePresenter.this);
                        hasSurface = true;
                    }
                    mQrCodePreView.initCamera(mQrCodePreView.getSurfaceHolder());
                    // An existing handler is kept, so a repeated camera grant opens the camera
                    // again without building a second handler.
                    if (mCaptureHandler == null) {
                        mCaptureHandler = new CaptureHandler(mQrCodePreView, QRCodePresenter.this);
                    }
                }
            }

            @Override
            public void onPermissionCancel(Permission permission, boolean neverAsk) {

            }
        });
        checker.checkPermission();
    }


    public void startCamera() {
        TCAgent.onEvent(mContext, "开始扫描");
        // Logs an analytics event, then defers the permission check by 200 ms rather than running
        // it at once.
        mHandler.postDelayed(checkPermissionRunnable, 200);
    }

    // 停止扫描
    public void stopCamera() {
        TCAgent.onEvent(mContext, "停止扫描");
        mHandler.removeCallbacks(checkPermissionRunnable);
        if (mCaptureHandler != null) {
            mCaptureHandler.removeCallbacks(mRunnable);
            mCaptureHandler.quitSynchronously();
            // Nulling the handler lets the next camera grant build a fresh one; until then
            // getHandler returns null and onParse schedules no restart.
            mCaptureHandler = null;
        }
        // The camera driver is closed even if no handler was ever created.
        CameraManager.get().closeDriver();

        if (mRefusePermDialog != null && mRefusePermDialog.isShowing()) {
            mRefusePermDialog.dismiss();
        }

        if (mTipDialog != null && mTipDialog.isShowing()) {
            mTipDialog.dismiss();
        }

    }

    /**
     * 处理扫描结果
     *
     * @param result 图片或扫描返回的结果
     */
    public void doResult(String result, boolean isFromAblum) {
        Log.d(TAG, "qrResult: " + result);
        TCAgent.onEvent(mContext, "扫描结果");
        // 根据二维码的结果跳转
        if (!TextUtils.isEmpty(result) && result.contains("http://t.qrlink.example/s/")) {
            // Every occurrence of the prefix is removed, and the prefix may sit anywhere in the
            // text because the test is contains. For example, the prefix followed by "abc" gives
            // the user id "abc".
            String userId = result.replace("http://t.qrlink.example/s/", "");
            if (mContext instanceof MainActivity) {
                ((MainActivity) mContext).setUserId(userId);
            }
        } else if (!TextUtils.isEmpty(result) && CommonUtils.isHttpUrl(result) && !CommonUtils.isOpenWechat(result) && !CommonUtils.isInstallThisApp(result)) {
            WebViewActivity.Companion.startFromShake(mContext, result, false, true,
                    WebViewActivity.getTYPE_QRCODE(), null, mIsFromShake);
        } else if (!TextUtils.isEmpty(result) && !CommonUtils.isOpenWechat(result) && !CommonUtils.isInstallThisApp(result)) {// 识别字符等信息结果
            // An earlier tip dialog is closed first, so at most one is on screen; stopCamera also
            // closes it.
            if (mTipDialog != null && mTipDialog.isShowing()) {
                mTipDialog.dismiss();
            }
            mTipDialog = new AlertDialog.Builder(mContext).setTitle(R.string.tip).setMessage(result)
                    .setIcon(R.mipmap.ic_launcher).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mTipDialog.dismiss();
                        }
                    }).create();
            mTipDialog.show();
        } else if (isFromAblum) {
            if (!CommonUtils.isOpenWechat(result) && !CommonUtils.isInstallThisApp(result)) {
                CommonUtils.showShortToast(mContext.getString(R.string.noqr));
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.d("surfaceCreated", TAG);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.d("surfaceDestroyed", TAG);
        // Only the flag is reset; the camera is closed by stopCamera, not here.
        hasSurface = false;
    }

    public QrCodePreView getQrCodePreView() {
        return mQrCodePreView;
    }

    public Handler getHandler() {
        // Returns null before the first camera grant and after stopCamera.
        return mCaptureHandler;
    }

    /**
     * 解析本地图片
     *
     * @param uri
     */
    public void analysisAblum(final Uri uri) {
        // The file is decoded on the shared thread pool; onPostExecute then runs doResult on the
        // main thread.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return QRCodeDecoder.syncDecodeQRCode(CommonUtils.getRealFilePath(uri));
            }

            @Override
            protected void onPostExecute(String result) {
                if (!TextUtils.isEmpty(result)) {
                    doResult(result, true);
                } else {
                    // With nothing decoded, a granted storage-write permission means the image
                    // simply held no code, so null goes through the album branch of doResult.
                    // Without that grant, a storage-permission toast is shown instead.
                    if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        doResult(null, true);
                    } else {
                        CommonUtils.showShortToast(R.string.permission_SDCard);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 设置扫码框的类型
     *
     * @param scanFrameType
     */
    public void setScanFrameType(int scanFrameType) {
        getQrCodePreView().setScanFrameType(scanFrameType);
    }

    /**
     * 设置扫码线的移动时间
     *
     * @param animTime
     */
    public void setAnimTime(int animTime) {
        getQrCodePreView().setAnimTime(animTime);
    }

    @Override
    public void onParse(String qrResult, String qrErrorLogByte) {
        // Vibrates for 200 ms when the vibrator service exists; a null service only skips the
        // vibration.
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(200);
        }
        Log.v("二维码扫描结果", qrResult + " ,mCaptureHandler: " + mCaptureHandler);
        doResult(qrResult, false);
        // A restart is scheduled only while the handler is alive; after stopCamera it is null and
        // scanning stays stopped.
        if (mCaptureHandler != null) {
            mCaptureHandler.postDelayed(mRunnable, 1000);
        }

    }
}
